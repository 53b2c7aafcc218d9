/*
 * Checks SplashActivity when no installer is recorded for the app: a dialog blocks the start, its
 * accept button opens the store page for the app, and its close button finishes the activity.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.peltanor.callrecorder.autocallrecord.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // No installer is set, so the licence check fails and only the blocking dialog is shown.
    @Test
    public void startOutsideTheStoreShowsTheInstallerDialog() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog returns the last dialog shown; none other may open after it in setup for
        // this to be the blocking one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.accept).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package id is written out here, unlike RateUs, which uses getPackageName(), so a
        // change of application id needs this string changed too.
        assertEquals("https://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord",
                store.getDataString());

        dialog.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
