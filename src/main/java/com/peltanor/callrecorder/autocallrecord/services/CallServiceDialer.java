package com.peltanor.callrecorder.autocallrecord.services;

import android.telecom.Call;
import android.telecom.InCallService;

/**
 * Telecom calls onCallAdded once for each call added while bound.
 */
public class CallServiceDialer extends InCallService {
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        // A call without a handle, such as a conference call, has no number to read.
        if (call.getDetails().getHandle() != null) {
            call.getDetails().getHandle().getSchemeSpecificPart();
        }
    }
}
