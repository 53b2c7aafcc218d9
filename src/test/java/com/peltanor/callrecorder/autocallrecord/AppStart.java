/*
 * Prints a plain-text view of the first screen. The Robolectric test starts SplashActivity through
 * its lifecycle, walks the window's view tree, then walks the latest dialog's tree if one is still
 * showing.
 */
package com.peltanor.callrecorder.autocallrecord;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltanor.callrecorder.autocallrecord.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches SplashActivity under Robolectric, as the launcher would, and prints what
 * the screen and any dialog on it show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // setupActivity runs create, start and resume, so the screen is printed as it looks once
        // shown.
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Button is tested before TextView because a Button is a TextView. Among other views, a
        // TextView is printed only when it has text, and an image view only when it is clickable.
        if (view instanceof Button) {
            System.out.println(indent + "[button " + id + "] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println(indent + "[image button " + id + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
