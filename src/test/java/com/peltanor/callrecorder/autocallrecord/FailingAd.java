package com.peltanor.callrecorder.autocallrecord;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.util.ReflectionHelpers;

/** A loaded interstitial that fails to show: the failure reaches its callback after show returns. */
class FailingAd extends InterstitialAd {

    private FullScreenContentCallback callback;

    /** Puts the ad in the screen's field, as a load that succeeded would. */
    static void loadInto(Object screen, String field) {
        ReflectionHelpers.setField(screen, field, new FailingAd());
    }

    @Override
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(3, "App not in foreground.")));
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }
}
