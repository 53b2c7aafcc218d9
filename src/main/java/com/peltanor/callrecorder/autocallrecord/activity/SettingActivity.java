/*
 * Drives a settings screen that loads stored recording preferences into three switches and four
 * filter radios, writes each user change straight back through PreferencesSettings, and hosts a
 * banner ad. The master switch gates the incoming and outgoing switches. Turning it off clears
 * both and makes them unclickable, while mainSwitchOn wires their listeners so that unchecking the
 * last checked one also unchecks the master. Choosing the selected-contacts or ignored-contacts
 * radio first records the current choice as a previous-state string, then opens a list screen for
 * a result. onActivityResult either keeps the new choice or restores the recorded one, and the pin
 * and pattern radios follow the stored login type on every resume and pause.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {

    /**
     * Master switch whose checked state decides whether the incoming and outgoing switches can be
     * clicked and whether they stay on.
     */
    private SwitchCompat sw_All;
    private SwitchCompat sw_incoming, sw_outgoing;
    /**
     * Four filter radios; each click listener checks its own radio and unchecks the other three,
     * both on screen and in storage.
     */
    public RadioButton rb_ACalls, rb_SEL, rb_UnSEL,rb_UNK;
    public RadioButton rb_pin,rb_pattern;

    /**
     * Click toggles for rb_ACalls, rb_SEL, rb_UnSEL and rb_UNK, in that order. Each listener flips
     * its own flag between 0 and 1 on every click, and both branches save the same radio choice.
     * The value therefore only decides whether the extra setClickable calls run and, for the list
     * radios, whether the list screen opens before or after the saves.
     */
    public int flag=0;

    public int flag1=0;

    public int flag2=0;
    public int flag3=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_setting);

        // Drops FLAG_FULLSCREEN so the status bar shows on this screen even if the window arrives
        // with fullscreen set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sw_All = findViewById(R.id.switch_enable_Allcall);
        sw_incoming = findViewById(R.id.switch_enable_incoming);
        sw_outgoing = findViewById(R.id.switch_enable_outgoing);

        rb_pin=findViewById(R.id.radiobtn_pin);
        rb_pattern=findViewById(R.id.radiobtn_pattern);

        rb_ACalls = findViewById(R.id.radiobtn_allCalls);
        rb_SEL = findViewById(R.id.radiobtn_selectedcalls);
        rb_UnSEL = findViewById(R.id.radiobtn_ignoreContact);
        rb_UNK = findViewById(R.id.radiobtn_unknownContact);

        // Switches and filter radios start from stored values; the pin and pattern radios are set
        // later, in onResume through settingPinOrPattern.
        sw_All.setChecked(PreferencesSettings.getAllCallPrefs(this));
        sw_outgoing.setChecked(PreferencesSettings.getOutgoingCallPrefs(this));
        sw_incoming.setChecked(PreferencesSettings.getIncomingCallPrefs(this));
        rb_ACalls.setChecked(PreferencesSettings.getRadioAllPrefs(this));
        rb_SEL.setChecked(PreferencesSettings.getRadioSELECTEDCallPrefs(this));
        rb_UnSEL.setChecked(PreferencesSettings.getRadioUNSELECTEDCallPrefs(this));
        rb_UNK.setChecked(PreferencesSettings.getRadioUNKNOWNCallPrefs(this));




        ShowFbNativeAd showFbNativeAd=new ShowFbNativeAd(this);
        FrameLayout adaptiveBanner=findViewById(R.id.adaptive_banner);

        AdView adView=new AdView(this);
        // Width comes from adaptiveBannerAdWidth() and height is fixed at 80. The frame is made
        // visible before the request loads, so it is shown whether or not an ad arrives.
        AdSize adSize=new AdSize(showFbNativeAd.adaptiveBannerAdWidth(),80);
        adView.setAdUnitId(getString(R.string.main_adaptive_banner));
        adView.setAdSize(adSize);
        adaptiveBanner.addView(adView);
        adaptiveBanner.setVisibility(View.VISIBLE);

        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Applies the stored master state once at startup. When it is on, the child switches get
        // their listeners from mainSwitchOn. When it is off, both children are forced off, locked
        // and stored as false, so a leftover true cannot outlive a disabled master. No child
        // listeners exist yet in that case, so these setChecked calls save nothing themselves.
        if (sw_All.isChecked()){
            sw_outgoing.setClickable(true);
            sw_incoming.setClickable(true);
            mainSwitchOn();
        }
        else {
            sw_outgoing.setClickable(false);
            sw_incoming.setClickable(false);
            sw_outgoing.setChecked(false);
            sw_incoming.setChecked(false);
            PreferencesSettings.saveOutgoingCallPrefs(this, false);
            PreferencesSettings.saveIncomingCallPrefs(this, false);
        }


        // Registered after the startup pass, so the setChecked calls above do not fire it. The on
        // branch checks both children, re-attaches their listeners and calls
        // DrawerActivity.switchFunction(true). The off branch clears and locks both children. The
        // listener reads sw_All.isChecked(), which matches the new state b.
        sw_All.setOnCheckedChangeListener((compoundButton, b) -> {
            if (sw_All.isChecked()) {
                PreferencesSettings.saveAllCallPrefs(this, true);
                sw_outgoing.setChecked(true);
                sw_incoming.setChecked(true);
                sw_outgoing.setClickable(true);
                sw_incoming.setClickable(true);
                PreferencesSettings.saveOutgoingCallPrefs(this, true);
                PreferencesSettings.saveIncomingCallPrefs(this, true);
                mainSwitchOn();
                DrawerActivity.switchFunction(true);
            }
            else {
                PreferencesSettings.saveAllCallPrefs(this, false);
                // If mainSwitchOn ran earlier, unchecking the children here fires their listeners.
                // Those listeners call sw_All.setChecked(false) on a switch that is already off,
                // which raises no further change event.
                sw_outgoing.setChecked(false);
                sw_incoming.setChecked(false);
                sw_outgoing.setClickable(false);
                sw_incoming.setClickable(false);
                PreferencesSettings.saveOutgoingCallPrefs(this, false);
                PreferencesSettings.saveIncomingCallPrefs(this, false);
                DrawerActivity.switchFunction(false);

            }
        });


        radioButtons();
    }

    /**
     * Any stored login value other than "pin" selects the pattern radio, so the two radios always
     * end up in opposite states.
     */
    private void settingPinOrPattern(){
        if (PreferencesSettings.getLogin(this).equals("pin")){
            rb_pin.setChecked(true);
            rb_pattern.setChecked(false);
        }
        else {
            rb_pin.setChecked(false);
            rb_pattern.setChecked(true);
        }
    }

    private void radioButtons() {


        // Picking all calls stores that flag as true and the other three as false, leaving exactly
        // one of the four stored radio flags true. The other listeners write the same one-true
        // pattern for their own option.
        rb_ACalls.setOnClickListener(view -> {

            if (flag==0){

                rb_SEL.setClickable(true);
                rb_UnSEL.setClickable(true);
                rb_UNK.setClickable(true);
                PreferencesSettings.saveRadioAllCallPrefs(this, true);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);

                rb_SEL.setChecked(false);
                rb_UnSEL.setChecked(false);
                rb_UNK.setChecked(false);
                rb_ACalls.setChecked(true);

                flag=1;
            }
            else {
                flag=0;
                PreferencesSettings.saveRadioAllCallPrefs(this, true);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);
                rb_ACalls.setChecked(true);
                rb_SEL.setChecked(false);
                rb_UnSEL.setChecked(false);
                rb_UNK.setChecked(false);

            }


        });
        rb_SEL.setOnClickListener(view -> {

            if (flag1==0){

                // Remember the current choice so it can be restored if no contact gets selected
                if(PreferencesSettings.getRadioAllPrefs(this)) {
                    PreferencesSettings.savePrevoiusState(this, "all");
                }
                else if (PreferencesSettings.getRadioUNSELECTEDCallPrefs(this)){
                    PreferencesSettings.savePrevoiusState(this, "uns");

                }
                else {
                    PreferencesSettings.savePrevoiusState(this, "unk");
                }


                Intent sel = new Intent(this, SelectedListActivity.class);
                // Request code 1 routes the answer to the selected-contacts branch of
                // onActivityResult. The new choice is saved just below, before that result can
                // arrive, and is only rolled back there.
                startActivityForResult(sel, 1);

                rb_ACalls.setClickable(true);
                rb_UnSEL.setClickable(true);
                rb_UNK.setClickable(true);

                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, true);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);
                rb_ACalls.setChecked(false);
                rb_UnSEL.setChecked(false);
                rb_UNK.setChecked(false);
                rb_SEL.setChecked(true);

                flag1=1;
            }

            else {
                // Same as the first-click branch except that the flag resets and the list screen
                // opens after the saves; the saves still land before any result returns.
                if(PreferencesSettings.getRadioAllPrefs(this)) {
                    PreferencesSettings.savePrevoiusState(this, "all");
                }
                else if (PreferencesSettings.getRadioUNSELECTEDCallPrefs(this)){
                    PreferencesSettings.savePrevoiusState(this, "uns");

                }
                else {
                    PreferencesSettings.savePrevoiusState(this, "unk");
                }
                flag1=0;
                rb_SEL.setChecked(true);
                rb_ACalls.setChecked(false);
                rb_UnSEL.setChecked(false);
                rb_UNK.setChecked(false);
                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, true);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);
                Intent sel = new Intent(this, SelectedListActivity.class);
                startActivityForResult(sel, 1);
            }

        });
        rb_UnSEL.setOnClickListener(view -> {

            if (flag2==0){

                if(PreferencesSettings.getRadioAllPrefs(this)) {
                    PreferencesSettings.savePrevoiusState(this, "all");
                }
                else if (PreferencesSettings.getRadioSELECTEDCallPrefs(this)){
                    PreferencesSettings.savePrevoiusState(this, "sel");

                }
                else {
                    PreferencesSettings.savePrevoiusState(this, "unk");
                }



                Intent uns = new Intent(this, IgnoreListActivity.class);
                // Request code 2 sends the ignore-list answer to the second branch of
                // onActivityResult.
                startActivityForResult(uns, 2);

                rb_ACalls.setClickable(true);
                rb_SEL.setClickable(true);
                rb_UNK.setClickable(true);

                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, true);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);

                rb_ACalls.setChecked(false);
                rb_SEL.setChecked(false);
                rb_UNK.setChecked(false);
                rb_UnSEL.setChecked(true);

                flag2=1;
            }

            else {
                if(PreferencesSettings.getRadioAllPrefs(this)) {
                    PreferencesSettings.savePrevoiusState(this, "all");
                }
                else if (PreferencesSettings.getRadioSELECTEDCallPrefs(this)){
                    PreferencesSettings.savePrevoiusState(this, "sel");

                }
                else {
                    PreferencesSettings.savePrevoiusState(this, "unk");
                }
                flag2=0;
                rb_UnSEL.setChecked(true);
                rb_ACalls.setChecked(false);
                rb_SEL.setChecked(false);
                rb_UNK.setChecked(false);
                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, true);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, false);
                Intent uns = new Intent(this, IgnoreListActivity.class);
                startActivityForResult(uns, 2);
            }
        });

        rb_UNK.setOnClickListener(view -> {

            // Unknown contacts needs no list screen, so no previous state is recorded and the
            // choice takes effect at once.
            if (flag3==0){

                rb_ACalls.setClickable(true);
                rb_SEL.setClickable(true);
                rb_UnSEL.setClickable(true);

                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, true);

                rb_ACalls.setChecked(false);
                rb_SEL.setChecked(false);
                rb_UnSEL.setChecked(false);
                rb_UNK.setChecked(true);

                flag3=1;
            }

            else {
                flag3=0;
                rb_UNK.setChecked(true);
                PreferencesSettings.saveRadioAllCallPrefs(this, false);
                PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, true);

                rb_ACalls.setChecked(false);
                rb_SEL.setChecked(false);
                rb_UnSEL.setChecked(false);
            }
        });
    }

    /**
     * Each call replaces the listeners on both child switches, so calling it again on every
     * master-on leaves one listener per switch. Checking one child makes the other clickable.
     * Unchecking one while the other is also off turns the master off and stores false. The
     * master's own listener then runs its off branch, so both children end unchecked and locked
     * and DrawerActivity is told false.
     */
    private void mainSwitchOn() {
        sw_outgoing.setOnCheckedChangeListener((compoundButton, b) -> {
            if (sw_outgoing.isChecked()) {
                PreferencesSettings.saveOutgoingCallPrefs(this, true);
                sw_incoming.setClickable(true);
            } else {
                PreferencesSettings.saveOutgoingCallPrefs(this, false);
                if (!sw_incoming.isChecked()) {
                    sw_All.setChecked(false);
                    PreferencesSettings.saveAllCallPrefs(this, false);
                }
            }
        });

        sw_incoming.setOnCheckedChangeListener((compoundButton, b) -> {
            if (sw_incoming.isChecked()) {
                PreferencesSettings.saveIncomingCallPrefs(this, true);
                sw_outgoing.setClickable(true);
            } else {
                PreferencesSettings.saveIncomingCallPrefs(this, false);
                if (!sw_outgoing.isChecked()) {
                    sw_All.setChecked(false);
                    PreferencesSettings.saveAllCallPrefs(this, false);
                }
            }
        });
}




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each list screen returns a boolean extra, result for code 1 and result2 for code 2, and
        // it defaults to true when absent. True shows a toast asking for at least one contact and
        // restores the choice recorded before the screen opened. Results other than RESULT_OK,
        // such as a back press, leave the newly saved choice in place.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Boolean result = data.getBooleanExtra("result", true);
                if (result) {
                    Toast.makeText(this, "Please add at least one contact", Toast.LENGTH_SHORT).show();

                    // Restoring touches only the two affected radios and flags. That is enough
                    // because the listener left exactly one stored flag true: for example, with
                    // "uns" recorded, selected goes false and ignored goes true again.
                    if (PreferencesSettings.getPrevoiusState(this).equals("all")){
                        rb_ACalls.setChecked(true);
                        rb_SEL.setChecked(false);
                        PreferencesSettings.saveRadioAllCallPrefs(this, true);
                        PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                    }
                    else if (PreferencesSettings.getPrevoiusState(this).equals("uns")) {
                        rb_UnSEL.setChecked(true);
                        rb_SEL.setChecked(false);
                        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, true);
                        PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);

                    }
                    else {
                        rb_UNK.setChecked(true);
                        rb_SEL.setChecked(false);
                        PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, true);
                        PreferencesSettings.saveRadioSELECTEDCallPrefs(this, false);
                    }

                } else {
                    // A false result confirms the selected-contacts choice on screen and in
                    // storage.
                    rb_ACalls.setChecked(false);
                    rb_SEL.setChecked(true);
                    PreferencesSettings.saveRadioAllCallPrefs(this, false);
                    PreferencesSettings.saveRadioSELECTEDCallPrefs(this, true);
                }
            }
        }
        else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                boolean result2 = data.getBooleanExtra("result2", true);

                if (result2) {
                    Toast.makeText(this, "Please add at least one contact", Toast.LENGTH_SHORT).show();

                    // Mirrors the code 1 restore, with sel instead of uns among the recorded
                    // states.
                    if (PreferencesSettings.getPrevoiusState(this).equals("all")){
                        rb_ACalls.setChecked(true);
                        rb_UnSEL.setChecked(false);
                        PreferencesSettings.saveRadioAllCallPrefs(this, true);
                        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                    }
                    else if (PreferencesSettings.getPrevoiusState(this).equals("sel")) {
                        rb_SEL.setChecked(true);
                        rb_UnSEL.setChecked(false);
                        PreferencesSettings.saveRadioSELECTEDCallPrefs(this, true);
                        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);

                    }
                    else {
                        rb_UNK.setChecked(true);
                        rb_UnSEL.setChecked(false);
                        PreferencesSettings.saveRadioUNKNOWNCallPrefs(this, true);
                        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, false);
                    }
                } else {
                    // A false result confirms the ignored-contacts choice on screen and in
                    // storage.
                    rb_ACalls.setChecked(false);
                    rb_UnSEL.setChecked(true);
                    PreferencesSettings.saveRadioAllCallPrefs(this, false);
                    PreferencesSettings.saveRadioUNSELECTEDCallPrefs(this, true);

                }
            }
        }
    }

    /**
     * Methods taking a single View match the signature Android uses for layout onClick handlers.
     * Both lock-screen handlers finish this screen after starting the next one, so back does not
     * return here.
     */
    public void movietoPinActivity(View view){
        startActivity(new Intent(this,PinLockViewActivity2.class));
        finish();
    }
    public void movietoPattenActivity(View view){
        startActivity(new Intent(this,PatternLockActivity2.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored login type each time the screen comes to the foreground.
        settingPinOrPattern();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs again on pause so the two radios match storage whenever the screen leaves the
        // foreground.
        settingPinOrPattern();
    }
    public void back1(View view) {
        // Starts DrawerActivity without finishing, unlike the lock-screen handlers, so this screen
        // stays on the back stack.
        startActivity(new Intent(this,DrawerActivity.class));
    }
}
