/*
 * Builds the main screen: a drawer opened from the menu button, a three-page ViewPager driven by
 * the tab labels, a search box and the recording switch. A change to the switch, whether made by
 * the user or by switchFunction, reaches one listener that writes three preferences. Search text
 * flows from the TextWatcher to every ISearch that a fragment registers through addISearch and
 * later drops through removeISearch. On each creation the screen also asks for runtime permissions
 * and, when overlays are not allowed, opens the system screen that grants them.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.adapter.TabsAdapter;
import com.peltanor.callrecorder.autocallrecord.interfacee.IFragmentListener;
import com.peltanor.callrecorder.autocallrecord.interfacee.ISearch;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;

import java.util.ArrayList;

/**
 * Main screen: the Incoming, Outgoing and Favourites tabs, the search box that every list
 * registered as an ISearch follows, and the master recording switch.
 */
public class DrawerActivity extends AppCompatActivity implements IFragmentListener {

    /**
     * Static so other classes can reach the pager; it holds the view of the most recently created
     * instance.
     */
    public static ViewPager viewPager1;
    /**
     * Static so switchFunction can reach it without an instance; it is null until the first
     * onCreate runs.
     */
    private static SwitchCompat recordingSwitch;
    /**
     * The lists that receive search text: each fragment adds itself when attached and removes
     * itself when detached.
     */
    private final ArrayList<ISearch> iSearches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.menu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.nav_settings).setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, SettingActivity.class));
        });

        recordingSwitch = findViewById(R.id.switch_recording);
        // The saved state is restored before the listener is set, so showing it does not write the
        // preferences again.
        recordingSwitch.setChecked(PreferencesSettings.getAllCallPrefs(this));
        // The same master switch as Settings' "Record calls": incoming and outgoing follow it.
        recordingSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            PreferencesSettings.saveAllCallPrefs(this, b);
            PreferencesSettings.saveIncomingCallPrefs(this, b);
            PreferencesSettings.saveOutgoingCallPrefs(this, b);
        });

        // A tab's array index is its page position, used both to highlight the tab and to jump to
        // its page.
        TextView[] tabs = {findViewById(R.id.tab_incoming), findViewById(R.id.tab_outgoing), findViewById(R.id.tab_favourites)};
        viewPager1 = findViewById(R.id.viewPager);
        viewPager1.setAdapter(new TabsAdapter(getSupportFragmentManager(), tabs.length));
        viewPager1.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    // Exactly one label ends up selected, the one at the new position.
                    tabs[i].setSelected(i == position);
                }
                // TabsAdapter answers POSITION_NONE, so the pages are built anew from the database.
                viewPager1.getAdapter().notifyDataSetChanged();
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // A copy per iteration, because the lambda needs an effectively final value.
            int position = i;
            tabs[i].setOnClickListener(v -> viewPager1.setCurrentItem(position));
        }
        // onPageSelected does not run for the initial page, so the first tab is marked here.
        tabs[0].setSelected(true);

        EditText search = findViewById(R.id.et_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends the whole current text to each registered list; clearing
                // the box sends an empty string.
                for (ISearch iSearch : iSearches) {
                    iSearch.onTextQuery(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Uses request code 1 and runs on every creation of this screen.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS}, 1);
        // The popup shown during a call draws over other apps.
        if (!Settings.canDrawOverlays(this)) {
            // Opens the system page for this package so the user can allow drawing over other
            // apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Shows the master recording state that SettingActivity has just saved.
     */
    public static void switchFunction(boolean isOn) {
        if (recordingSwitch != null) {
            // setChecked calls the switch's listener only when the state changes. In that case all
            // three preferences are written with isOn; an unchanged state writes nothing.
            recordingSwitch.setChecked(isOn);
        }
    }

    @Override
    public void addISearch(ISearch iSearch) {
        iSearches.add(iSearch);
    }

    @Override
    public void removeISearch(ISearch iSearch) {
        // remove drops the first matching entry and ignores a list that was never added.
        iSearches.remove(iSearch);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen; it stays underneath RateUs.
        startActivity(new Intent(this, RateUs.class));
    }
}
