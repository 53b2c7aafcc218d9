/*
 * Saves the number of each screened call in a static field for PhoneStateReceiver to fall back on,
 * then allows the call with a default response.
 */
package com.peltanor.callrecorder.autocallrecord.recording;

import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class InCall extends CallScreeningService {

    public static String num;
    private android.telecom.Call.Details mDetails;

    @Override
    public void onScreenCall(@NonNull Call.Details details) {
        try {
            // For a tel: handle such as "tel:5551234" this yields "5551234"; if the handle is null
            // the exception is caught and num keeps the number from the previous call.
            num = details.getHandle().getSchemeSpecificPart();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The default response lets the call through without waiting for the screening timeout.
        respondToCall(details, new CallResponse.Builder().build());
    }
}
