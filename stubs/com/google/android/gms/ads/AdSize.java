// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    /** Nothing is ever shown, so the size is not kept. */
    public AdSize(int width, int height) {
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
