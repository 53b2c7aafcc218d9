// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
