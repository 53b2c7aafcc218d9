/*
 * Accessibility service that, once connected, subscribes to view-click and view-focus events with
 * spoken feedback; its event and interrupt callbacks are empty, so the subscription does nothing
 * of its own.
 */
package com.peltanor.callrecorder.autocallrecord.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

public class CallAccessibilityService extends AccessibilityService {


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED |
                AccessibilityEvent.TYPE_VIEW_FOCUSED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        // Events of one type are delivered to this service at most once every 100 ms.
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

}
