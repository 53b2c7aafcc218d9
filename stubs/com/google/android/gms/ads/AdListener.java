// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// banner and native load callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
