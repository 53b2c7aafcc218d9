/*
 * Sets up or checks a pattern lock stored as a string under one Paper key. If nothing is stored,
 * or the stored value is the text "null", the setup layout asks for a pattern twice. The first
 * drawing is kept in final_pattern and each later drawing is compared with it, and a match writes
 * it, records "pattern" through PreferencesSettings.saveLogin and opens DrawerActivity. Otherwise
 * the unlock layout compares each drawing with the stored string and opens DrawerActivity on a
 * match. An interstitial ad is loaded in both cases, but only the setup confirmation shows it,
 * before comparing.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.paperdb.Paper;

import java.util.List;

public class PatternLockActivity1 extends AppCompatActivity {
    /**
     * Points to the setup or unlock view, whichever layout onCreate chose; the listeners convert
     * drawings to strings against it.
     */
    private PatternLockView mpatternLockView;

    /**
     * Key of the stored pattern in Paper's default book; setup writes it and onCreate reads it.
     */
    private final String save_pattern_key = "pattern_code";
    /**
     * In setup, the first drawing that confirmations are compared with; in unlock, the latest
     * drawing.
     */
    private String final_pattern = "";
    /**
     * Counts recorded setup drawings; it goes from 0 to 1 on the first drawing and stays there, so
     * every later drawing is treated as a confirmation.
     */
    private int count = 0;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowFbNativeAd showFbNativeAd=new ShowFbNativeAd(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paper must be initialised with a context before book() is read; the read yields null
        // when the key was never written.
        Paper.init(this);
        String save_pattern = Paper.book().read(save_pattern_key);

        loadIntestitialAd();
        if (save_pattern == null || save_pattern.equals("null")) {
            setContentView(R.layout.activity_pattern);
            NativeAdLayout native_adview2 = findViewById(R.id.native_banner_ad_container);
            final NativeBannerAd mNativeBannerAd = new NativeBannerAd(this, getString(R.string.facebook_main_native_banner));
            FrameLayout frameLayout = findViewById(R.id.adaptive_banner);
            AdView adView = new AdView(this);
            AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);
            adView.setAdUnitId(getString(R.string.main_adaptive_banner));
            adView.setAdSize(adSize);
            frameLayout.addView(adView);
            frameLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            mpatternLockView = findViewById(R.id.patter_lock_view);
            mpatternLockView.addPatternLockListener(new PatternLockViewListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onProgress(List<PatternLockView.Dot> list) {

                }

                @Override
                public void onComplete(List<PatternLockView.Dot> list) {
                    // First drawing: store it and ask for a repeat. If A is drawn and then B, Not
                    // Match shows and the next drawing is still compared with A, since count never
                    // returns to 0.
                    if (count < 1) {
                        final_pattern = PatternLockUtils.patternToString(mpatternLockView, list);
                        if (count == 0) {
                            Toast.makeText(PatternLockActivity1.this, "Draw Again", Toast.LENGTH_SHORT).show();
                        }
                        count++;
                    } else {

                        // With an ad loaded, the comparison waits until the ad is dismissed or
                        // fails to show.
                        // Without one, it runs immediately in the else branch.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(PatternLockActivity1.this);
                            // Replaces the callback set at load time; this one also clears the
                            // field when the ad shows, so later confirmations show no ad until the
                            // reload below completes.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Converts the drawing from this onComplete call only now,
                                    // after the ad, and compares it with the first drawing.
                                    String second_pattern = PatternLockUtils.patternToString(mpatternLockView, list);
                                    if (second_pattern.equals(final_pattern)) {
                                        // Stores the first drawing, which equals the confirmation
                                        // since they matched.
                                        Paper.book().write(save_pattern_key, final_pattern);
                                        Toast.makeText(PatternLockActivity1.this, "Pattern Saved", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(PatternLockActivity1.this, DrawerActivity.class);
                                        PreferencesSettings.saveLogin(PatternLockActivity1.this, "pattern");
                                        startActivity(intent);
                                        // Finishing removes this screen, so back from
                                        // DrawerActivity does not return to pattern setup.
                                        finishAfterTransition();
                                    } else {
                                        Toast.makeText(PatternLockActivity1.this.getApplicationContext(), "Not Match, Draw Again", Toast.LENGTH_SHORT).show();
                                    }
                                    // Requests a new ad after each ad-gated attempt, match or not,
                                    // so a later confirmation can show one again.
                                    loadIntestitialAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // An ad that cannot show is dropped, and the drawing is
                                    // compared as on dismissal.
                                    mInterstitialAd = null;
                                    onAdDismissedFullScreenContent();
                                }
                            });
                        } else {
                            // Same comparison and save as on ad dismissal, run at once.
                            String second_pattern = PatternLockUtils.patternToString(mpatternLockView, list);
                            if (second_pattern.equals(final_pattern)) {
                                Paper.book().write(save_pattern_key, final_pattern);
                                Toast.makeText(PatternLockActivity1.this, "Pattern Saved", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PatternLockActivity1.this, DrawerActivity.class);
                                PreferencesSettings.saveLogin(PatternLockActivity1.this, "pattern");
                                startActivity(intent);
                                finishAfterTransition();
                            } else {
                                Toast.makeText(PatternLockActivity1.this.getApplicationContext(), "Not Match, Draw Again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onCleared() {
                }
            });

            CardView back = findViewById(R.id.back);
            back.setOnClickListener(view -> onBackPressed());
        } else {
            setContentView(R.layout.pattern_screen);
            FrameLayout frameLayout = findViewById(R.id.adaptive_banner1);
            AdView adView = new AdView(this);
            AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);
            adView.setAdUnitId(getString(R.string.main_adaptive_banner));
            adView.setAdSize(adSize);
            frameLayout.addView(adView);
            frameLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            mpatternLockView = findViewById(R.id.patter_unlock_view);
            mpatternLockView.addPatternLockListener(new PatternLockViewListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onProgress(List<PatternLockView.Dot> list) {
                }

                @Override
                public void onComplete(List<PatternLockView.Dot> list) {
                    // Each drawing overwrites final_pattern and is compared with the stored string
                    // read in onCreate; a mismatch only shows a toast.
                    final_pattern = PatternLockUtils.patternToString(mpatternLockView, list);
                    if (final_pattern.equals(save_pattern)) {
                        Toast.makeText(PatternLockActivity1.this, "Auth Successful", Toast.LENGTH_SHORT).show();
                        // Unlock opens DrawerActivity without calling saveLogin, unlike setup.
                        startActivity(new Intent(PatternLockActivity1.this, DrawerActivity.class));
                        finishAfterTransition();
                    } else {
                        Toast.makeText(PatternLockActivity1.this, "Auth Failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCleared() {
                }
            });
        }
    }

    /**
     * Loads one interstitial into mInterstitialAd; its load-time callback clears the field once
     * the ad shows, and a failed load leaves it null, so confirmations skip the ad.
     */
    private void loadIntestitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.main_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
