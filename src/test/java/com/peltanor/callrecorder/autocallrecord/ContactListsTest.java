/*
 * Drives the selected-list and ignore-list contact screens under Robolectric. The tests tap the
 * add button, answer the resulting pick intent with a contact URI from TestContacts, and then
 * check the RecyclerView rows, the toasts, and the JSON that each screen stores in
 * SharedPreferences. The selected list is also checked for duplicate, numberless and delete cases,
 * and both screens report a result on back. The pick helper does the tap, result and looper idle
 * in that order, and the saved helper reads the stored string back.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.activity.IgnoreListActivity;
import com.peltanor.callrecorder.autocallrecord.activity.SelectedListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    @Before
    public void registerContacts() {
        // Runs before every test, so the contact URIs handed to pick are registered before any
        // screen handles a picker result.
        TestContacts.register();
    }

    @Test
    public void selectedListAddsRejectsAndDeletes() {
        SelectedListActivity activity = Robolectric.setupActivity(SelectedListActivity.class);
        pick(activity, TestContacts.ANN);
        RecyclerView list = activity.findViewById(R.id.rvContacts);
        assertEquals("5550001", ((TextView) list.getChildAt(0).findViewById(R.id.contact_number)).getText().toString());
        // The selected list persists to file "USER" under key "Set" as a JSON array of name/number
        // objects.
        assertEquals("[{\"name\":\"Ann\",\"number\":\"5550001\"}]", saved(activity, "USER", "Set"));

        // BOB yields a numberless-contact toast, and picking ANN a second time is refused as a
        // duplicate, so the adapter still holds one row.
        pick(activity, TestContacts.BOB);
        assertEquals("No Number Found", ShadowToast.getTextOfLatestToast());
        pick(activity, TestContacts.ANN);
        assertEquals("Number Already Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());

        // Deleting the only row empties both the adapter and the stored value, which becomes "[]"
        // rather than null.
        list.getChildAt(0).findViewById(R.id.delete_imageView).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("[]", saved(activity, "USER", "Set"));

        // Back returns the empty list even when a loaded interstitial fails to show.
        FailingAd.loadInto(activity, "mInterstitialAdADMob");
        activity.onBackPressed();
        // The failing ad posts its failure to the main looper, so idling is needed before the
        // finish and the "result" extra can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(true, shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void ignoreListAddsAndReportsEmptyOnBack() {
        // A fresh ignore list with nothing added still finishes with RESULT_OK and a true
        // "result2" extra.
        IgnoreListActivity empty = Robolectric.setupActivity(IgnoreListActivity.class);
        empty.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertEquals(true, shadowOf(empty).getResultIntent().getBooleanExtra("result2", false));

        IgnoreListActivity activity = Robolectric.setupActivity(IgnoreListActivity.class);
        pick(activity, TestContacts.ANN);
        RecyclerView list = activity.findViewById(R.id.rvContacts);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        // The ignore list stores under file "USER2" and key "Setting", apart from the selected
        // list's storage.
        assertEquals("[{\"name\":\"Ann\",\"number\":\"5550001\"}]", saved(activity, "USER2", "Setting"));
    }

    /** Taps "add contact" and answers the contact picker with the given contact. */
    private static void pick(Activity activity, Uri contact) {
        activity.findViewById(R.id.add_contacts).performClick();
        // Pops the intent the click started for a result. Each pick consumes exactly one started
        // intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Delivers RESULT_OK with the contact URI as the data to the screen's result handler, then
        // idles so that the posted UI work runs before any assertions.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String saved(Activity activity, String file, String key) {
        // Mode 0 is MODE_PRIVATE, and the null default makes a missing key distinguishable from a
        // stored empty list.
        return activity.getSharedPreferences(file, 0).getString(key, null);
    }
}
