/*
 * Reveals text gradually by reposting one Runnable on a main-thread Handler. animateText resets
 * the state and schedules the first step, and each run shows one more character until the whole
 * text is on screen.
 */
package com.peltanor.callrecorder.autocallrecord.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types out its text one character at a time.
 */
public class TypeWriter extends AppCompatTextView {

    private CharSequence mText;
    private int mIndex;
    /**
     * Pause before each character, in milliseconds.
     */
    private long mDelay = 150;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // For "abc" the runs show "a", "ab", then "abc"; with mIndex at 3, no further post is
            // made.
            setText(mText.subSequence(0, ++mIndex));
            if (mIndex < mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        // Drops any pending step, so a second call restarts the animation rather than running two
        // at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        // Applies from the next scheduled character onward.
        mDelay = millis;
    }
}
