/*
 * Shows a rate-us screen, with a native ad that ShowFbNativeAd fills into ad_view inside
 * ad_unified_layout. The View-taking methods open the app's store page, close the task's
 * activities, or route back. Back opens DrawerActivity without finishing this screen.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class RateUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ShowFbNativeAd showFbNativeAd=new ShowFbNativeAd(RateUs.this);
        LinearLayout linearLayout=findViewById(R.id.ad_unified_layout);
        NativeAdView nativeAdView=findViewById(R.id.ad_view);


        // The ad unit id comes from the main_native_advance string resource.
        showFbNativeAd.showAdMobNativeAd(nativeAdView, linearLayout, this.getString(R.string.main_native_advance));
    }


    /**
     * finishAffinity also finishes the activities below this one in the task that share its
     * affinity.
     */
    public void exit(View view) {
        finish();
        finishAffinity();
    }

    /**
     * ACTION_VIEW on the store web URL lets the system pick a handler, such as the store app or a
     * browser.
     */
    public void rate(View view) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord"));
        startActivity(intent);
    }

    public void backSpaceExit(View view) {
        // Delegates to onBackPressed, so this also opens DrawerActivity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // This screen is not finished here, so it stays on the back stack beneath DrawerActivity.
        startActivity(new Intent(RateUs.this, DrawerActivity.class));
    }
}
