// Stand-in for the PinLockView library (com.andrognito.pinlockview), written for this project:
// the callbacks of PinLockView.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
