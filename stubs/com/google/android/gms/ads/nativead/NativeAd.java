// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// a native ad; with no network none ever loads, so no instance exists.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
