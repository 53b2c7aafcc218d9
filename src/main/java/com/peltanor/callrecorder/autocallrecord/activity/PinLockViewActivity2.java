/*
 * Lets the user set a four-digit PIN in two passes: the first complete entry is held in memory,
 * and the second entry must equal it. On a match, the MyPreferences file is cleared and rewritten
 * with pin_code. The separate pinlocker file then gets its flag set to true, DrawerActivity is
 * started, and this screen finishes. If the interstitial loaded in onCreate is ready, it is shown
 * first and the save runs from its callbacks. A banner ad fills adaptive_banner, and the back
 * button leaves for DrawerActivity without saving anything.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PinLockViewActivity2 extends AppCompatActivity {

    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    /**
     * Editor over MyPreferences, opened once in onCreate and reused by both save paths in
     * onComplete.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    private TextView tv;
    /**
     * First-pass PIN; null until the first four-digit entry is taken, and it is not reset after a
     * mismatch, so every later entry is compared with it.
     */
    String pinEntered;
    /**
     * Preloaded interstitial, or null when none is ready; the null check one second after a
     * matching confirmation decides whether the save waits on the ad.
     */
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the fullscreen flag keeps the status bar visible on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin_lock_view2);
        ShowFbNativeAd showFbNativeAd=new ShowFbNativeAd(PinLockViewActivity2.this);
        // Loading starts here so that an ad can be ready by the time the PIN is confirmed; the
        // result arrives asynchronously in mInterstitialAd.
        loadIntestitialAd();

        FrameLayout adaptiveAdView=findViewById(R.id.adaptive_banner);
        AdView bannerView = new AdView(PinLockViewActivity2.this);
        // Width comes from ShowFbNativeAd.adaptiveBannerAdWidth, and the height is fixed at 80 dp.
        AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);
        bannerView.setAdUnitId(getString(R.string.main_adaptive_banner));
        bannerView.setAdSize(adSize);
        adaptiveAdView.addView(bannerView);
        adaptiveAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        tv=findViewById(R.id.tv);
        mPinLockView = findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        sharedPreferences=getSharedPreferences("MyPreferences",MODE_PRIVATE);
        editor=sharedPreferences.edit();

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots =  findViewById(R.id.indicator_dots);
        // With a length of 4, the view reports a complete PIN at four digits, which matches the
        // length check in onComplete.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(ContextCompat.getColor(this, R.color.black));

        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mPinLockView.setDeleteButtonDrawable(ContextCompat.getDrawable(this,R.drawable.cancel_black));
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(ContextCompat.getColor(this, R.color.black));

        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION);
    }

    /**
     * Requests an interstitial; on success it keeps the ad with a default callback that drops the
     * reference once shown, and on failure it leaves null so the no-ad save path is taken.
     */
    private void loadIntestitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(PinLockViewActivity2.this, getString(R.string.main_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                mInterstitialAd = interstitialAd;
                // Default callback, replaced in onComplete when the ad is shown for a confirmed
                // PIN.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // An interstitial can be shown only once, so the reference is dropped as
                        // soon as it appears.
                        mInterstitialAd = null;
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Drives the two-pass flow; all of its work is deferred through Handler delays on the main
     * thread.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (pin.length() == 0) {
                Toast.makeText(PinLockViewActivity2.this, "yess", Toast.LENGTH_SHORT).show();
            }
            // Only a full four-digit PIN moves the flow on; shorter values end here.
            if (pin.length() == 4) {

                // Input is switched off on the view before the delayed reset clears the digits.
                mPinLockView.setActivated(false);
                mPinLockView.setClickable(false);
                mPinLockView.setEnabled(false);
                // Clears the dots 700 ms after completion, so the user sees the last digit fill
                // before the pad empties.
                new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                sharedPreferences.getString("pin_code", "");
                getSharedPreferences("pinlocker", MODE_PRIVATE).getBoolean("pinlocker", false);
                // A null pinEntered means this is the first entry. After 900 ms it is kept only in
                // memory for the confirmation pass, and the old pin_code stays until a new one is
                // saved.
                if (pinEntered == null) {

                    // The 900 ms delay stores the first PIN after the 700 ms reset. For example,
                    // with 1234 completed at t=0, the dots clear at 700 ms, and at 900 ms
                    // pinEntered becomes "1234" and the prompt changes.
                    new Handler().postDelayed(() -> {
                        pinEntered = pin;
                        // This second reset fires 1600 ms after the first completion.
                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                        Toast.makeText(PinLockViewActivity2.this, "Confirm your pin", Toast.LENGTH_SHORT).show();
                        tv.setText("Re Enter your PIN");
                    }, 900);


                } else {
                    // On a matching confirmation, the interstitial is shown after 1000 ms if one
                    // is loaded, and the PIN is saved once that ad is dismissed or fails to show.
                    if (pinEntered.equals(pin)) {

                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                        // Runs 1000 ms after the match, once the 700 ms reset has cleared the pad.
                        new Handler().postDelayed(() -> {
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(PinLockViewActivity2.this);
                                // Set after show() and replacing the default from
                                // loadIntestitialAd, so the PIN is saved only from these
                                // callbacks.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // commit() writes synchronously, so the old values are
                                        // cleared and pin_code is stored before the next screen
                                        // starts.
                                        editor.clear().putString("pin_code", pin);
                                        // clear() is applied before the puts in the same commit,
                                        // so every other key in MyPreferences is dropped and only
                                        // pin_code remains.
                                        editor.remove("Attempts").commit();
                                        editor.commit();
                                        Toast.makeText(PinLockViewActivity2.this, "Successfully Set", Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(PinLockViewActivity2.this, DrawerActivity.class);
                                        // The literal "pin" is passed to
                                        // PreferencesSettings.saveLogin.
                                        PreferencesSettings.saveLogin(PinLockViewActivity2.this,"pin");
                                        startActivity(i);
                                        finish();
                                        // The flag lives in its own "pinlocker" file and is
                                        // written with apply, which is asynchronous.
                                        getSharedPreferences("pinlocker", MODE_PRIVATE).edit().putBoolean("pinlocker", true).apply();
                                        // A fresh interstitial is requested, and true goes to
                                        // saveIntestitial; the no-ad path stores false instead.
                                        loadIntestitialAd();
                                        PreferencesSettings.saveIntestitial(PinLockViewActivity2.this, true);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // An ad that cannot show is dropped, and the PIN is saved
                                        // as on dismissal.
                                        mInterstitialAd = null;
                                        onAdDismissedFullScreenContent();
                                    }
                                });
                            } else {
                                // Without a loaded ad, the PIN is saved at once, whatever an
                                // earlier save stored in the interstitial flag.
                                // The old values are cleared only now that the new PIN is saved.
                                editor.clear().putString("pin_code", pin);
                                editor.remove("Attempts").commit();
                                editor.commit();
                                Toast.makeText(PinLockViewActivity2.this, "Successfully Set", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(PinLockViewActivity2.this, DrawerActivity.class);
                                PreferencesSettings.saveLogin(PinLockViewActivity2.this, "pin");
                                startActivity(i);
                                finish();
                                getSharedPreferences("pinlocker", MODE_PRIVATE).edit().putBoolean("pinlocker", true).apply();
                                PreferencesSettings.saveIntestitial(PinLockViewActivity2.this, false);

                            }
                        }, 1000);


                    } else {

                        // On a mismatch only the pad is cleared; pinEntered keeps the first PIN,
                        // so the user retries the confirmation against it.
                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                        Toast.makeText(PinLockViewActivity2.this, "Wrong Password", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        }

        // No action is needed when the pad is emptied.
        @Override
        public void onEmpty() {

        }

        // Called on each digit change; the intermediate digits take no part in the flow.
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

            mPinLockView.getPinLength();


        }
    };
    /**
     * Goes to DrawerActivity and finishes; a first-pass PIN held in pinEntered is discarded with
     * the activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(PinLockViewActivity2.this, DrawerActivity.class));
        finish();
    }
}
