/*
 * Checks the app's system-facing services under Robolectric. It checks that the manifest declares
 * the call-screening, in-call and accessibility services under their actions with their bind
 * permissions. It also checks that screening lets a call through and keeps its number in the
 * static InCall.num, that the in-call service accepts a call with no handle through the Telecom
 * binder, and that FCM messages with a notification part become posted notifications. Each test
 * builds its own service with Robolectric.buildService; the screening test clears InCall.num again
 * at its end.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;

import org.robolectric.RuntimeEnvironment;

import com.android.internal.telecom.IInCallService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltanor.callrecorder.autocallrecord.notificationfcm.PushNotification;
import com.peltanor.callrecorder.autocallrecord.recording.InCall;
import com.peltanor.callrecorder.autocallrecord.services.CallAccessibilityService;
import com.peltanor.callrecorder.autocallrecord.services.CallServiceDialer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    // The system binds each one by its action, and only if it is guarded by the bind permission.
    @Test
    public void systemFindsTheCallServices() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row holds an intent action, the class expected to answer it and the permission
        // expected to guard it.
        String[][] services = {
                {CallScreeningService.SERVICE_INTERFACE, InCall.class.getName(), Manifest.permission.BIND_SCREENING_SERVICE},
                {InCallService.SERVICE_INTERFACE, CallServiceDialer.class.getName(), Manifest.permission.BIND_INCALL_SERVICE},
                {AccessibilityService.SERVICE_INTERFACE, CallAccessibilityService.class.getName(), Manifest.permission.BIND_ACCESSIBILITY_SERVICE}};
        for (String[] s : services) {
            // setPackage limits the query to this app, so services of other packages can't match.
            Intent intent = new Intent(s[0]).setPackage(context.getPackageName());
            // The query reads the app's manifest; an IndexOutOfBoundsException here means no
            // service is declared for that action.
            ServiceInfo info = context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
            assertEquals(s[1] + " " + s[2], info.name + " " + info.permission);
        }
    }

    @Test
    public void screenedCallIsLetThroughAndItsNumberKept() {
        InCall screening = Robolectric.buildService(InCall.class).create().get();
        // The handle "tel:5550001" is expected to reach InCall.num as "5550001", without the
        // scheme.
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:5550001")).build());
        assertEquals("5550001", InCall.num);
        ShadowCallScreeningService shadow = Shadow.extract(screening);
        // The shadow keeps the last respondToCall input; getDisallowCall false means the call is
        // let through.
        assertFalse(shadow.getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        // Cleared so later tests don't see this number.
        InCall.num = null;
    }

    // Telecom binds the dialer and adds a call with no handle, such as a conference call.
    @Test
    public void dialerTakesACallWithoutANumber() throws RemoteException {
        CallServiceDialer dialer = Robolectric.buildService(CallServiceDialer.class).create().get();
        // Bound with the in-call action, as Telecom binds it; asInterface gives the binder as
        // IInCallService so the test can call it as Telecom does.
        IInCallService telecom = IInCallService.Stub.asInterface(dialer.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // Must come before addCall: InCallService sets up its call list when it is given an
        // adapter.
        telecom.setInCallAdapter(null);
        telecom.addCall(new ParcelableCall.ParcelableCallBuilder().setId("1").setState(Call.STATE_ACTIVE)
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList()).createParcelableCall());
        // InCallService handles binder calls on the main thread, so the looper must run before the
        // call shows up.
        ShadowLooper.idleMainLooper();
        assertEquals(1, dialer.getCalls().size());
    }

    @Test
    public void pushMessageBecomesANotification() {
        PushNotification service = Robolectric.buildService(PushNotification.class).create().get();
        // A data-only message has no notification part, so nothing is shown for it.
        Bundle data = new Bundle();
        data.putString("title", "News");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // "gcm.n.e" = "1" marks the bundle as a notification message; its title and body come from
        // the gcm.n.title and gcm.n.body keys.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "News");
        bundle.putString("gcm.n.body", "A new version is out");
        service.onMessageReceived(new RemoteMessage(bundle));

        // get(0) is this message's notification, since the data-only message posted none.
        Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("News", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("A new version is out", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
