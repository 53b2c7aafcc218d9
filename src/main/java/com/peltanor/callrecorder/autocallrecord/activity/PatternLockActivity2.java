/*
 * Lets the user set an unlock pattern by drawing it twice. The first drawing is kept as a string,
 * and each later drawing is compared with it. A match writes the pattern to Paper storage, records
 * "pattern" as the login type through PreferencesSettings, and opens DrawerActivity. onCreate
 * fills a banner slot and requests an interstitial. When an interstitial is ready at the
 * confirming drawing, the check runs only after the ad ends, and a new ad is requested then. Back,
 * whether from the system or from moveback1, opens DrawerActivity instead of returning.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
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

import io.paperdb.Paper;

import java.util.List;

public class PatternLockActivity2 extends AppCompatActivity {



    private PatternLockView mpatternLockView;
    private TextView setPattern;
    /**
     * Paper key under which the confirmed pattern string is written.
     */
    private String save_pattern_key = "pattern_code";
    /**
     * String form of the first drawing, and every later drawing is compared with it. It stays
     * empty until the first drawing completes.
     */
    private String final_pattern = "";
    /**
     * Counts first drawings. It only rises while below 1, so it stays at 1 and a mismatch never
     * replaces the reference drawing.
     */
    private int count = 0;






    /**
     * Null until a load succeeds, and set back to null when an ad shows, so each loaded ad is
     * shown at most once.
     */
    private InterstitialAd mInterstitialAd;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern2);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ShowFbNativeAd showFbNativeAd = new ShowFbNativeAd(PatternLockActivity2.this);

        FrameLayout container = findViewById(R.id.adaptive_banner);
        AdView adView = new AdView(this);

        // The width comes from the helper's adaptive width, and the height is fixed at 80 dp.
        AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);

        adView.setAdUnitId(getString(R.string.main_adaptive_banner));
        adView.setAdSize(adSize);
        container.addView(adView);

        container.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Requested at startup so an ad may be ready by the second drawing.
        loadIntestitialAd();



        // Paper must be initialised before Paper.book() is used, both here and when the pattern is
        // saved.
        Paper.init(this);
        String pattern = Paper.book().read(save_pattern_key);



        mpatternLockView = findViewById(R.id.patter_lock_view);

        this.setPattern = findViewById(R.id.text);






        mpatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {

                // Example: the user draws a shape, so its string goes into final_pattern and count
                // becomes 1. A second drawing of the same shape matches and is saved. A different
                // shape shows the mismatch toast, and the third drawing is still compared with the
                // first.
                if (count < 1) {
                    final_pattern = PatternLockUtils.patternToString( mpatternLockView, pattern);
                    if (count == 0) {
                        Toast.makeText(PatternLockActivity2.this, "Draw Again", Toast.LENGTH_SHORT).show();
                    }
                    count++;
                } else {

                    // When an ad is loaded, the save or mismatch decision waits until the ad is
                    // dismissed or fails to show.
                    if (mInterstitialAd != null) {

                        mInterstitialAd.show(PatternLockActivity2.this);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {


                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // An ad that cannot show is dropped, and the drawing is checked
                                // as on dismissal.
                                mInterstitialAd = null;
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Once the field is cleared here, a later drawing takes the no-ad
                                // path unless the reload after dismissal has finished.
                                mInterstitialAd = null;

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // pattern is the drawing captured by this onComplete call, so the
                                // check uses the confirming drawing even though it runs after the
                                // ad.
                                if (PatternLockUtils.patternToString( mpatternLockView, pattern).equals(final_pattern)) {

                                    Paper.book().write(save_pattern_key, final_pattern);
                                    Toast.makeText(PatternLockActivity2.this, "Pattern Saved", Toast.LENGTH_SHORT).show();

                                    // A match opens DrawerActivity, as on the no-ad path.
                                    Intent intent = new Intent(PatternLockActivity2.this, DrawerActivity.class);

                                    // Records "pattern" as the login type before DrawerActivity
                                    // starts.
                                    PreferencesSettings.saveLogin(PatternLockActivity2.this, "pattern");

                                    startActivity(intent);
                                    finish();


                                } else {
                                    Toast.makeText(getApplicationContext(), "Not Match, Draw Again", Toast.LENGTH_SHORT).show();

                                }

                                // Runs after both a match and a mismatch, so a retry after a
                                // mismatch may show another ad.
                                loadIntestitialAd();

                            }
                        });

                    } else if (PatternLockUtils.patternToString( mpatternLockView, pattern).equals(final_pattern)) {

                        Paper.book().write(save_pattern_key, final_pattern);
                        Toast.makeText(PatternLockActivity2.this, "Pattern Saved", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(PatternLockActivity2.this, DrawerActivity.class);

                        PreferencesSettings.saveLogin(PatternLockActivity2.this, "pattern");

                        startActivity(intent);
                        finish();



                    } else {
                        Toast.makeText(getApplicationContext(), "Not Match, Draw Again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCleared() {

            }
        });
    }
    /**
     * Click handler that goes through the overridden onBackPressed, so it also opens
     * DrawerActivity.
     */
    public void moveback1(View view) {

        onBackPressed();
    }





    //    load intestitial AD
    private void loadIntestitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The loaded ad is stored in mInterstitialAd. The callback set here is replaced by the one
        // set when the ad is shown in onComplete.
        InterstitialAd.load(PatternLockActivity2.this, getString(R.string.main_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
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
                        // Dropping the ad once it has shown keeps it from being shown again.
                        mInterstitialAd = null;

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // With no ad, the confirming drawing is checked at once.
                mInterstitialAd = null;

            }
        });
    }





    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It starts DrawerActivity and finishes this
        // one.
        Intent intent = new Intent(PatternLockActivity2.this, DrawerActivity.class);
        startActivity(intent);
        finish();
    }
}
