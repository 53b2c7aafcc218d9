/*
 * Tests the app's lock screens. LockerActivity routes to the PIN or pattern screen. The first-time
 * screens set a lock on two matching entries and check it once one exists, and the change screens
 * replace it. Each lock is also set with a loaded interstitial that fails to show. PINs are typed
 * by finding keypad buttons by their labels, and patterns are drawn with synthetic touch events on
 * dot centres. The PIN is read from "MyPreferences"/"pin_code", the pattern from the Paper key
 * "pattern_code", and PreferencesSettings.getLogin reports which kind is active.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltanor.callrecorder.autocallrecord.activity.DrawerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.LockerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.PatternLockActivity1;
import com.peltanor.callrecorder.autocallrecord.activity.PatternLockActivity2;
import com.peltanor.callrecorder.autocallrecord.activity.PinLockViewActivity1;
import com.peltanor.callrecorder.autocallrecord.activity.PinLockViewActivity2;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    private Context app;

    @Before
    public void clearPattern() {
        app = RuntimeEnvironment.getApplication();
        // Paper keeps its books in statics, so a pattern from an earlier test would survive
        Paper.init(app);
        // With no stored pattern, PatternLockActivity1 starts in its set mode.
        Paper.book().delete("pattern_code");
    }

    @Test
    public void lockerOpensTheChosenLockScreen() {
        // Each button starts a different screen, and assertOpened pops them in the order they were
        // clicked.
        LockerActivity locker = Robolectric.setupActivity(LockerActivity.class);
        locker.findViewById(R.id.pin).performClick();
        assertOpened(locker, PinLockViewActivity1.class);
        locker.findViewById(R.id.pattern).performClick();
        assertOpened(locker, PatternLockActivity1.class);
    }

    @Test
    public void pinIsSetTwiceThenChecked() {
        PinLockViewActivity1 set = Robolectric.setupActivity(PinLockViewActivity1.class);
        // "1111" followed by "2222" is a mismatch, which shows the "Wrong Password" toast.
        enterPin(set, "1111");
        enterPin(set, "2222");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        // the mismatch keeps the first entry, so re-entering it still sets it
        enterPin(set, "1111");
        assertOpened(set, DrawerActivity.class);
        // A successful set stores the PIN as a string and records "pin" as the login kind.
        assertEquals("1111", app.getSharedPreferences("MyPreferences", 0).getString("pin_code", null));
        assertEquals("pin", PreferencesSettings.getLogin(app));

        // A new instance, now that a PIN is stored, acts as a checker, so a wrong entry gives
        // "Password Wrong" and the right one opens the drawer.
        PinLockViewActivity1 check = Robolectric.setupActivity(PinLockViewActivity1.class);
        enterPin(check, "1234");
        assertEquals("Password Wrong", ShadowToast.getTextOfLatestToast());
        enterPin(check, "1111");
        assertEquals("Password Matched", ShadowToast.getTextOfLatestToast());
        assertOpened(check, DrawerActivity.class);
    }

    @Test
    public void patternIsSetTwiceThenChecked() {
        PatternLockActivity1 set = Robolectric.setupActivity(PatternLockActivity1.class);
        // Dots 0, 1, 2 and 5 run across the top row and then down to the middle-right dot. They
        // are stored as the concatenated ids "0125".
        draw(set.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
        draw(set.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
        assertOpened(set, DrawerActivity.class);
        assertEquals("0125", Paper.book().read("pattern_code"));
        assertEquals("pattern", PreferencesSettings.getLogin(app));

        PatternLockActivity1 check = Robolectric.setupActivity(PatternLockActivity1.class);
        // The diagonal 0-4-8 does not match the stored pattern, so the check fails.
        draw(check.findViewById(R.id.patter_unlock_view), 0, 4, 8);
        assertEquals("Auth Failed", ShadowToast.getTextOfLatestToast());
        draw(check.findViewById(R.id.patter_unlock_view), 0, 1, 2, 5);
        assertEquals("Auth Successful", ShadowToast.getTextOfLatestToast());
        assertOpened(check, DrawerActivity.class);
    }

    @Test
    public void settingsChangePin() {
        // No PIN has been stored in this test, so the change screen only needs the two matching
        // entries.
        PinLockViewActivity2 change = Robolectric.setupActivity(PinLockViewActivity2.class);
        enterPin(change, "4321");
        enterPin(change, "4321");
        assertOpened(change, DrawerActivity.class);
        assertEquals("4321", app.getSharedPreferences("MyPreferences", 0).getString("pin_code", null));
        assertEquals("pin", PreferencesSettings.getLogin(app));

        // A change left after one entry keeps the old PIN.
        PinLockViewActivity2 left = Robolectric.setupActivity(PinLockViewActivity2.class);
        // Leaving after one entry still opens the drawer, and the later check shows that 4321
        // still matches.
        enterPin(left, "9999");
        left.onBackPressed();
        assertOpened(left, DrawerActivity.class);
        PinLockViewActivity1 check = Robolectric.setupActivity(PinLockViewActivity1.class);
        enterPin(check, "4321");
        assertEquals("Password Matched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangePattern() {
        PatternLockActivity2 change = Robolectric.setupActivity(PatternLockActivity2.class);
        draw(change.findViewById(R.id.patter_lock_view), 6, 3, 0, 1);
        draw(change.findViewById(R.id.patter_lock_view), 6, 3, 0, 1);
        assertOpened(change, DrawerActivity.class);
        assertEquals("6301", Paper.book().read("pattern_code"));
        assertEquals("pattern", PreferencesSettings.getLogin(app));
    }

    // A loaded interstitial that fails to show still lets each lock be set, and once one has gone
    // through the ad path, the change screen still saves a PIN when no ad is loaded.
    @Test
    public void locksAreSavedWhenALoadedAdFailsToShow() {
        // The first entry is made with no ad loaded, and the fake ad is put in place only before
        // the confirming entry.
        PinLockViewActivity1 set = Robolectric.setupActivity(PinLockViewActivity1.class);
        enterPin(set, "1111");
        FailingAd.loadInto(set, "mInterstitialAd");
        enterPin(set, "1111");
        assertOpened(set, DrawerActivity.class);
        assertEquals("1111", app.getSharedPreferences("MyPreferences", 0).getString("pin_code", null));

        PinLockViewActivity2 change = Robolectric.setupActivity(PinLockViewActivity2.class);
        enterPin(change, "2222");
        FailingAd.loadInto(change, "mInterstitialAd");
        enterPin(change, "2222");
        // The change screen finishes rather than being checked for a DrawerActivity start.
        assertTrue(change.isFinishing());
        assertEquals("2222", app.getSharedPreferences("MyPreferences", 0).getString("pin_code", null));
        // A new change screen with no ad loaded, after the ad path has run, must still save the
        // new PIN.
        PinLockViewActivity2 again = Robolectric.setupActivity(PinLockViewActivity2.class);
        enterPin(again, "3333");
        enterPin(again, "3333");
        assertEquals("3333", app.getSharedPreferences("MyPreferences", 0).getString("pin_code", null));

        PatternLockActivity1 pattern = Robolectric.setupActivity(PatternLockActivity1.class);
        draw(pattern.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
        FailingAd.loadInto(pattern, "mInterstitialAd");
        draw(pattern.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
        assertOpened(pattern, DrawerActivity.class);
        assertEquals("0125", Paper.book().read("pattern_code"));

        PatternLockActivity2 changePattern = Robolectric.setupActivity(PatternLockActivity2.class);
        draw(changePattern.findViewById(R.id.patter_lock_view), 6, 3, 0, 1);
        FailingAd.loadInto(changePattern, "mInterstitialAd");
        draw(changePattern.findViewById(R.id.patter_lock_view), 6, 3, 0, 1);
        assertTrue(changePattern.isFinishing());
        assertEquals("6301", Paper.book().read("pattern_code"));
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // Each call consumes one started intent, so the calls must follow the order in which the
        // screens were started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Taps the keypad's digit buttons, then lets the screen's delayed steps run. */
    private static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            findButton(activity.findViewById(R.id.pin_lock_view), String.valueOf(digit)).performClick();
        }
        // Advances the paused main-looper clock by two seconds, which runs anything the screen
        // posted with a delay within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Button findButton(View view, String text) {
        // Depth-first search that returns the first Button whose text equals the label, or null.
        // The keypad must therefore show every digit as a button label.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags a finger across the given dots (id = row * 3 + column) of a laid-out pattern view. */
    private static void draw(View view, int... dots) {
        // Idles first so that pending layout completes, and the width check guards against every
        // touch landing at 0,0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("pattern view not laid out", view.getWidth() > 0);
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE on each later dot, and UP on
        // the last dot, whose index is clamped by Math.min.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The dot centres sit at sixths of the view. For example, dot 5 is column 2, row 1, so
            // x = width * 5/6 and y = height * 3/6.
            float x = view.getWidth() * (2 * (dot % 3) + 1) / 6f, y = view.getHeight() * (2 * (dot / 3) + 1) / 6f;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Idles again so that work the view posts after the UP event runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
