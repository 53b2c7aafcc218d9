// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
