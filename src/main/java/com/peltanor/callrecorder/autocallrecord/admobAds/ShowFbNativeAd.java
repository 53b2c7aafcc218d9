package com.peltanor.callrecorder.autocallrecord.admobAds;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Ad helpers shared by the screens: the banner width and the native ad.
 */
public class ShowFbNativeAd {

    private final Activity activity;

    public ShowFbNativeAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * The screen width in dp, which the adaptive banners take as their width.
     */
    public int adaptiveBannerAdWidth() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Requests a native ad; the layout shows only when one fills, and is hidden otherwise.
     */
    public void showAdMobNativeAd(NativeAdView nativeAdView, LinearLayout layout, String adUnitId) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    nativeAdView.setNativeAd(nativeAd);
                    layout.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        layout.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
