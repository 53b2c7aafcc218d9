// Stand-in for the PinLockView library (com.andrognito.pinlockview), written for this project:
// a keypad of plain Buttons (1-9, 0) and a delete key.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {

    private final List<Button> digitButtons = new ArrayList<>();
    private final ImageButton deleteButton;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;
    private int pinLength = 4;
    private String pin = "";

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        deleteButton = new ImageButton(context);
        deleteButton.setOnClickListener(v -> deleteDigit());
        LinearLayout row = null;
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            View key;
            if (i == 9) {
                key = new Space(context);
            } else if (i == 11) {
                key = deleteButton;
            } else {
                String digit = i == 10 ? "0" : String.valueOf(i + 1);
                Button button = new Button(context);
                button.setText(digit);
                button.setOnClickListener(v -> addDigit(digit));
                digitButtons.add(button);
                key = button;
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) return;
        pin += digit;
        updateDots();
        listener.onPinChange(pin.length(), pin);
        // On the last digit this stub calls onPinChange and then onComplete, and with no null
        // check on the listener; the library calls only onComplete there and skips callbacks when
        // no listener is set.
        if (pin.length() == pinLength) listener.onComplete(pin);
    }

    private void deleteDigit() {
        if (pin.isEmpty()) return;
        pin = pin.substring(0, pin.length() - 1);
        updateDots();
        if (pin.isEmpty()) listener.onEmpty();
        else listener.onPinChange(pin.length(), pin);
    }

    private void updateDots() {
        if (indicatorDots != null) indicatorDots.show(pinLength, pin.length());
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        updateDots();
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        updateDots();
    }

    public int getPinLength() {
        return pinLength;
    }

    public void setTextColor(int color) {
        for (Button button : digitButtons) button.setTextColor(color);
    }

    public void setDeleteButtonDrawable(Drawable drawable) {
        deleteButton.setImageDrawable(drawable);
    }

    public void resetPinLockView() {
        pin = "";
        updateDots();
    }
}
