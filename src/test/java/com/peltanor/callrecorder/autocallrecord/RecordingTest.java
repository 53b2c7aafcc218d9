/*
 * Drives the call-recording path end to end under Robolectric. Each test sends phone-state
 * broadcasts (ringing, off-hook, idle) to a fresh PhoneStateReceiver, then reads what it left
 * behind: services started or stopped on the application shadow, overlay windows, rows in
 * DatabaseManager and the MediaRecorder inside RecorderService. TestContacts is registered before
 * each test, so ANN resolves to the name Ann and STRANGER to no name. InCall.num is static state
 * shared with the call-screening service, and tearDown clears it between tests. Switches and
 * filter lists are written through PreferencesSettings and SharedPreferences, and records()
 * reports whether one whole call started the recorder.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.peltanor.callrecorder.autocallrecord.recording.InCall;
import com.peltanor.callrecorder.autocallrecord.recording.PhoneStateReceiver;
import com.peltanor.callrecorder.autocallrecord.services.RecorderService;
import com.peltanor.callrecorder.autocallrecord.util.CommonMethods;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * ANN is the one number the phone lookup in TestContacts answers with a name; STRANGER gets an
     * empty lookup and so counts as an unknown caller.
     */
    private static final String ANN = TestContacts.ANN_NUMBER;
    private static final String STRANGER = "5550002";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The caller names asserted below come from this provider, so it must be in place before
        // the first broadcast.
        TestContacts.register();
    }

    @After
    public void tearDown() {
        // InCall.num is static and outlives this test object, so a number set in one test would
        // otherwise reach the receiver in the next.
        InCall.num = null;
    }

    @Test
    public void incomingCallIsRecordedAndLoggedWithPopupDuringTheCall() {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, ANN);
        // Off-hook carries no number, and each broadcast goes to a new receiver, so the name Ann
        // asserted below must come from the ringing broadcast through state kept outside the
        // receiver instance.
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(1, popups());
        assertRecordedUnder("incoming");
        assertEquals("Ann", ((CallDetailsInComing) new DatabaseManager(app).getIncomingCalls().get(0)).getName());

        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, popups());
        // Idle must stop RecorderService, read from the shadow's queue of stopped services.
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A second whole call from STRANGER; its row is then read at index 0, so the newest
        // incoming call is expected first in the list.
        assertTrue(records(true, STRANGER));
        assertEquals("private number", ((CallDetailsInComing) new DatabaseManager(app).getIncomingCalls().get(0)).getName());
    }

    // With no number in the broadcast, the number kept by call screening is used.
    @Test
    public void outgoingCallIsRecordedUnderTheScreenedNumber() {
        // Set as InCall.onScreenCall would set it for a screened call (see ServicesTest).
        InCall.num = ANN;
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertRecordedUnder("outgoing");
        CallDetailOutgoing call = (CallDetailOutgoing) new DatabaseManager(app).getOutgoingCalls().get(0);
        // Name and number are compared as one string so a failure shows both.
        assertEquals("Ann " + ANN, call.getName() + " " + call.getNum());
        // Ends the call so the started service is stopped before the test finishes.
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void switchesTurnRecordingOff() {
        // With the master switch off neither direction records; each direction switch then turns
        // off only its own direction while the other still records.
        PreferencesSettings.saveAllCallPrefs(app, false);
        assertFalse(records(true, ANN));
        PreferencesSettings.saveAllCallPrefs(app, true);
        PreferencesSettings.saveIncomingCallPrefs(app, false);
        assertFalse(records(true, ANN));
        assertTrue(records(false, ANN));
        PreferencesSettings.saveIncomingCallPrefs(app, true);
        PreferencesSettings.saveOutgoingCallPrefs(app, false);
        assertFalse(records(false, ANN));
        assertTrue(records(true, ANN));
    }

    @Test
    public void callFilterListsChooseTheNumbers() {
        // Selected list on: only numbers in the list under prefs "USER", key "Set" are recorded.
        // The listed "555 00 01" has spaces, yet a call from "5550001" is recorded, so the match
        // ignores them at least here.
        PreferencesSettings.saveRadioSELECTEDCallPrefs(app, true);
        saveList("USER", "Set", "555 00 01");
        assertOnlyRecorded(ANN, STRANGER);

        PreferencesSettings.saveRadioSELECTEDCallPrefs(app, false);
        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(app, true);
        // Ignore list on: ANN is listed, so calls from ANN are skipped and STRANGER is still
        // recorded.
        saveList("USER2", "Setting", ANN);
        assertOnlyRecorded(STRANGER, ANN);

        // unknown callers only: Ann has a contact name
        PreferencesSettings.saveRadioUNSELECTEDCallPrefs(app, false);
        PreferencesSettings.saveRadioUNKNOWNCallPrefs(app, true);
        assertOnlyRecorded(STRANGER, ANN);
    }

    /**
     * Each check runs one incoming and one outgoing call, so both directions must obey the filter.
     */
    private void assertOnlyRecorded(String recorded, String skipped) {
        for (boolean incoming : new boolean[]{true, false}) {
            assertTrue(records(incoming, recorded));
            assertFalse(records(incoming, skipped));
        }
    }

    private void saveList(String prefs, String key, String number) {
        // The list is stored as a one-element JSON array of contactsModel, the form Gson writes
        // for a list.
        String json = new Gson().toJson(Collections.singletonList(new contactsModel("Listed", number)));
        // apply() updates the in-memory preferences at once, so the next broadcast already reads
        // the new list.
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }

    /** One whole call; true if it started the recorder. */
    private boolean records(boolean incoming, String number) {
        // Only an incoming call rings first; an outgoing call goes straight to off-hook with its
        // number in the same extra.
        if (incoming) {
            broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
        }
        // For an incoming call the number already came with ringing, so off-hook carries none.
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, incoming ? null : number);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
        // getNextStartedService removes the start it returns from the queue, so each call sees
        // only the start it made; null means the recorder was not started.
        return shadowOf(app).getNextStartedService() != null;
    }

    // Each broadcast goes to a new receiver, as the system sends them.
    private void broadcast(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        new PhoneStateReceiver().onReceive(app, intent);
        // Runs the tasks queued on the main looper, so whatever the receiver posted has run before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private int popups() {
        // The shadow window manager lists the views added to it; here those are the call popups.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().size();
    }

    /** Runs the service the receiver started and checks it records in the foreground to its dated folder until stopped. */
    private void assertRecordedUnder(String direction) {
        // The start the receiver queued; its "state" extra names the direction, which is also the
        // folder name.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(direction, start.getStringExtra("state"));
        ServiceController<RecorderService> service =
                Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // recorder is a private field read by reflection, so renaming it breaks this check.
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
        File file = new File(shadowOf(recorder).getOutputPath());
        // Expected folder, for example <external files>/Phone Call Recorder/incoming/<date from
        // CommonMethods.getDate()>.
        File folder = new File(app.getExternalFilesDir(null), "Phone Call Recorder/" + direction + "/" + new CommonMethods().getDate());
        assertEquals(folder, file.getParentFile());
        assertTrue(folder.isDirectory());
        // For example REC_x.mp3: the name must start with REC_ and end with .mp3.
        assertTrue(file.getName().matches("REC_.+\\.mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // A second start, as for a call taken while this one goes on, ends this recording first.
        service.startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // The field is read again because the second start replaced the released recorder with a
        // new one.
        recorder = ReflectionHelpers.getField(service.get(), "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Destroying the service must release the recorder that is still running.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
