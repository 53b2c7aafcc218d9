/*
 * Drives SettingActivity by clicking its views and checks that each click shows both on screen and
 * in PreferencesSettings. The master switch turns all three switches off and on together. The four
 * filter radios act as one group. Choosing the selected or ignore filter opens a list screen for a
 * result, and an empty list coming back puts back the choice made before it and shows a toast.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.peltanor.callrecorder.autocallrecord.activity.IgnoreListActivity;
import com.peltanor.callrecorder.autocallrecord.activity.SelectedListActivity;
import com.peltanor.callrecorder.autocallrecord.activity.SettingActivity;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Must stay in the same order as the saved array in assertChoice: all, selected, ignore,
     * unknown.
     */
    private static final int[] RADIOS = {R.id.radiobtn_allCalls, R.id.radiobtn_selectedcalls,
            R.id.radiobtn_ignoreContact, R.id.radiobtn_unknownContact};

    @Test
    public void masterSwitchTurnsBothDirectionsOffAndOn() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The first click is expected to turn everything off, so the switches must start on in a
        // new activity.
        activity.findViewById(R.id.switch_enable_Allcall).performClick();
        assertSwitches(activity, false);
        activity.findViewById(R.id.switch_enable_Allcall).performClick();
        assertSwitches(activity, true);
    }

    @Test
    public void filterKeepsOneChoiceAndAnEmptyListReverts() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.radiobtn_unknownContact).performClick();
        assertChoice(activity, R.id.radiobtn_unknownContact);
        activity.findViewById(R.id.radiobtn_allCalls).performClick();
        assertChoice(activity, R.id.radiobtn_allCalls);

        activity.findViewById(R.id.radiobtn_selectedcalls).performClick();
        assertChoice(activity, R.id.radiobtn_selectedcalls);
        // The earlier choice was all calls, so the empty list returns to all calls.
        returnEmptyList(activity, SelectedListActivity.class, 1, "result");
        assertChoice(activity, R.id.radiobtn_allCalls);

        // Unknown is chosen first so the revert below shows that the previous choice comes back,
        // not always all calls.
        activity.findViewById(R.id.radiobtn_unknownContact).performClick();
        activity.findViewById(R.id.radiobtn_ignoreContact).performClick();
        assertChoice(activity, R.id.radiobtn_ignoreContact);
        // Ignore list has request code 2 and extra "result2"; the empty list puts back unknown,
        // the choice made before ignore.
        returnEmptyList(activity, IgnoreListActivity.class, 2, "result2");
        assertChoice(activity, R.id.radiobtn_unknownContact);
    }

    private static void assertSwitches(Activity activity, boolean on) {
        for (int id : new int[]{R.id.switch_enable_Allcall, R.id.switch_enable_incoming, R.id.switch_enable_outgoing}) {
            assertEquals(on, ((CompoundButton) activity.findViewById(id)).isChecked());
        }
        assertEquals(on, PreferencesSettings.getAllCallPrefs(activity));
        assertEquals(on, PreferencesSettings.getIncomingCallPrefs(activity));
        assertEquals(on, PreferencesSettings.getOutgoingCallPrefs(activity));
    }

    /** Exactly the given radio is checked, on screen and in the saved preferences. */
    private static void assertChoice(Activity activity, int chosen) {
        // Same order as RADIOS, so saved[i] belongs to RADIOS[i].
        boolean[] saved = {PreferencesSettings.getRadioAllPrefs(activity), PreferencesSettings.getRadioSELECTEDCallPrefs(activity),
                PreferencesSettings.getRadioUNSELECTEDCallPrefs(activity), PreferencesSettings.getRadioUNKNOWNCallPrefs(activity)};
        for (int i = 0; i < RADIOS.length; i++) {
            // Only the chosen radio may be checked; every other one must be unchecked, both on
            // screen and saved.
            assertEquals(RADIOS[i] == chosen, ((CompoundButton) activity.findViewById(RADIOS[i])).isChecked());
            assertEquals(RADIOS[i] == chosen, saved[i]);
        }
    }

    /** The list screen opened for the given request code comes back reporting an empty list. */
    private static void returnEmptyList(Activity activity, Class<?> list, int requestCode, String extra) {
        // Taking the launch from the queue means each call expects a new list screen opened since
        // the last one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(list.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The list screen signals an empty list with a boolean extra set to true under the given
        // name, "result" or "result2".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(extra, true));
        assertEquals("Please add at least one contact", ShadowToast.getTextOfLatestToast());
    }
}
