/*
 * Walks DrawerActivity through one long test. It starts with all three recording preferences off,
 * then checks the three-page pager and its tab buttons. It then checks that the recording switch
 * writes all three preferences and that the static switchFunction reverses them. The rest checks
 * the permissions and overlay-settings screen requested at startup, the settings navigation, and
 * the screen opened on back. Started intents are popped in the order the activity started them.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.peltanor.callrecorder.autocallrecord.activity.DrawerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.RateUs;
import com.peltanor.callrecorder.autocallrecord.activity.SettingActivity;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    @Test
    public void tabsRecordingSwitchPermissionsSettingsAndBack() {
        // What Settings' "Record calls" off leaves.
        PreferencesSettings.saveAllCallPrefs(RuntimeEnvironment.getApplication(), false);
        // With all three flags off, the recording switch should come up unchecked.
        PreferencesSettings.saveIncomingCallPrefs(RuntimeEnvironment.getApplication(), false);
        PreferencesSettings.saveOutgoingCallPrefs(RuntimeEnvironment.getApplication(), false);
        // setup() runs create, start and resume, so the startup permission request and overlay
        // intent have already happened before the assertions below.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // viewPager1 is a static field, so it is read from the class rather than the instance.
        assertEquals(3, DrawerActivity.viewPager1.getAdapter().getCount());
        int[] tabs = {R.id.tab_incoming, R.id.tab_outgoing, R.id.tab_favourites};
        // Clicking from the last tab back to the first makes every click move the pager, so each
        // assertion checks a real page change.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(i, DrawerActivity.viewPager1.getCurrentItem());
        }

        SwitchCompat recording = activity.findViewById(R.id.switch_recording);
        assertFalse(recording.isChecked());
        // One click on the master switch turns on the all, incoming and outgoing preferences
        // together.
        recording.performClick();
        assertTrue(PreferencesSettings.getAllCallPrefs(activity));
        assertTrue(PreferencesSettings.getIncomingCallPrefs(activity));
        assertTrue(PreferencesSettings.getOutgoingCallPrefs(activity));
        // What SettingActivity calls after saving the master switch.
        DrawerActivity.switchFunction(false);
        // switchFunction(false) unchecks the live switch and clears the incoming preference as
        // well.
        assertFalse(recording.isChecked());
        assertFalse(PreferencesSettings.getIncomingCallPrefs(activity));

        // containsAll accepts a request that includes extra permissions or lists them in another
        // order.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)));
        // The overlay-settings intent is the first started activity, so it must be popped before
        // the settings click's intent can be read.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());

        activity.findViewById(R.id.nav_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Back from the drawer starts RateUs.
        activity.onBackPressed();
        assertEquals(RateUs.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
