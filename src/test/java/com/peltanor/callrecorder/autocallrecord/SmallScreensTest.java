/*
 * Small checks on four screens built with Robolectric. RateUs must open the store listing and go
 * back to DrawerActivity, and its native-ad area must end up hidden once queued work has run.
 * BrowserActivity must load the URL from its "privacy_policy_url" extra into its WebView, and
 * PopupActivity must show its text.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltanor.callrecorder.autocallrecord.activity.BrowserActivity;
import com.peltanor.callrecorder.autocallrecord.activity.DrawerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.PopupActivity;
import com.peltanor.callrecorder.autocallrecord.activity.RateUs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void rateUsOpensTheStorePageAndBackOpensTheMainScreen() {
        RateUs activity = Robolectric.buildActivity(RateUs.class).setup().get();
        // Called as its click handler would be, but with a null view, so rate must not use that
        // argument.
        activity.rate(null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // For example ".../details?id=" followed by this app's package name, built from
        // getPackageName().
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), store.getData());

        // Back must start DrawerActivity rather than only finish.
        activity.onBackPressed();
        assertEquals(DrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeAdLayoutHidesWhenNoAdFills() {
        RateUs activity = Robolectric.buildActivity(RateUs.class).setup().get();
        // Runs the queued main-looper tasks first; the ad area is only checked after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_unified_layout).getVisibility());
    }

    @Test
    public void browserLoadsTheGivenUrl() {
        String url = "https://example.com/privacy";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("privacy_policy_url", url);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The WebView shadow records the last URL passed to loadUrl.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void popupShowsItsLayout() {
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout the activity set.
        assertEquals("Call recording is on", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
