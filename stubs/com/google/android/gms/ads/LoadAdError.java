// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// the error of a load; with no network every load ends in one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
