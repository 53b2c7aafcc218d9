/*
 * Starts the app only when the install came from a listed installer; otherwise a dialog that back
 * cannot dismiss offers either closing the task or opening the app's store page. On the normal
 * path the description text types out and fades in, and an adaptive banner loads into the bottom
 * frame. After 6000 ms a non-cancelable agreement dialog with a native ad and a privacy link
 * appears. Tapping agree routes to a lock screen picked from the saved login preference, after an
 * interstitial when one is loaded. The interstitial field is filled by loads started in onStart
 * and emptied once an ad shows or fails.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;
import com.peltanor.callrecorder.autocallrecord.util.TypeWriter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    //admob ads
    private InterstitialAd mInterstitialAdADMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built on every launch but shown only when the installer check fails.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appcheckerrdialog);
        // Not cancelable, so back and outside taps do not dismiss it; only the close icon or the
        // accept button act on it.
        dialog.setCancelable(false);

        // Fails when no installer is recorded or when it is not one of the listed packages.
        if (!verifyInstallerId(this)) {

            Button btn = dialog.findViewById(R.id.accept);
            ImageView close = dialog.findViewById(R.id.close);

            // finishAffinity closes this activity and the ones below it with the same affinity,
            // ending the app's task.
            close.setOnClickListener(view -> finishAffinity());

            btn.setOnClickListener(view -> {
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord")));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord")));
                }

            });

            // Widens the dialog window to the screen width, while its height follows its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } else {
            //initializing views

            TypeWriter textView = findViewById(R.id.title);
            // The fade runs 6000 ms, matching the delay before the agreement dialog, while the
            // text types at 160 ms per character.
            Animation anim = new AlphaAnimation(0, 1);
            anim.setDuration(6000);
            textView.startAnimation(anim);
            textView.setCharacterDelay(160);
            textView.animateText(getString(R.string.description));

            // Created now so the agree handler can capture it; its view is set and it is shown
            // only in the delayed block.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            //native ad helper
            ShowFbNativeAd showFbNativeAd = new ShowFbNativeAd(this);

            //admob adaptive banner code
            AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(showFbNativeAd.adaptiveBannerAdWidth(), 250);


            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.splash_adaptive_banner));
            adView.setAdSize(adSize);

            // A failed banner load is only logged, and the bottom frame stays empty.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d("error", loadAdError.toString());
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            FrameLayout splashBottomAd = findViewById(R.id.bottomAd);
            splashBottomAd.addView(adView);


            // This Handler binds to the current thread's looper, so the block runs on the UI
            // thread 6000 ms later, even if the user has left by then.
            new Handler().postDelayed(() -> {

                // Inflated without a parent because the dialog supplies one through setView.
                View view = getLayoutInflater().inflate(R.layout.user_agreement, null, false);

                TextView agree = view.findViewById(R.id.agree);
                TextView privacyActivity = view.findViewById(R.id.detailed_privacy);

                LinearLayout admob_native_ad = view.findViewById(R.id.ad_unified_layout);

                // Loads a native ad into the dialog's ad container with the splash unit id.
                showFbNativeAd.showAdMobNativeAd(view.findViewById(R.id.ad_view), admob_native_ad, getString(R.string.splash_native_advance));

                privacyActivity.setOnClickListener(view1 -> {
                    Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                    intent.putExtra("privacy_policy_url", "http://legal.example/");
                    startActivity(intent);
                });

                // If an interstitial is ready, it is shown and navigation waits for its dismissal or
                // its failure to show. Otherwise navigation follows after 2000 ms.
                agree.setOnClickListener(v -> {

                    alertDialog.dismiss();
                    if (mInterstitialAdADMob != null) {
                        // The callback set next replaces the one attached on load, so navigation
                        // follows this display.
                        mInterstitialAdADMob.show(SplashActivity.this);
                        mInterstitialAdADMob.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Waits 2000 ms after the ad closes before routing.
                                new Handler().postDelayed(() -> {
                                    alertDialog.dismiss();
                                    // The login preference picks the screen: "pattern" opens
                                    // PatternLockActivity1, "pin" opens PinLockViewActivity1, and
                                    // any other value opens LockerActivity.
                                    if (PreferencesSettings.getLogin(SplashActivity.this).equals("pattern")) {
                                        Intent patternIntent = new Intent(SplashActivity.this, PatternLockActivity1.class);
                                        startActivity(patternIntent);
                                    } else if (PreferencesSettings.getLogin(SplashActivity.this).equals("pin")) {
                                        Intent pinIntent = new Intent(SplashActivity.this, PinLockViewActivity1.class);
                                        startActivity(pinIntent);
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, LockerActivity.class);
                                        startActivity(intent);
                                    }

                                }, 2000);

                                // Starts loading a replacement so a later show has an ad.
                                loadAdMobInterstitialAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once displayed, so a second tap on agree takes the no-ad
                                // path instead of showing this ad again.
                                mInterstitialAdADMob = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // An ad that cannot show is dropped, and navigation goes on as on
                                // dismissal.
                                mInterstitialAdADMob = null;
                                onAdDismissedFullScreenContent();
                            }

                        });
                    } else {
                        // No interstitial is ready, so the same routing runs after 2000 ms.
                        new Handler().postDelayed(() -> {
                            alertDialog.dismiss();
                            if (PreferencesSettings.getLogin(SplashActivity.this).equals("pattern")) {
                                Intent patternIntent = new Intent(SplashActivity.this, PatternLockActivity1.class);
                                startActivity(patternIntent);
                            } else if (PreferencesSettings.getLogin(SplashActivity.this).equals("pin")) {
                                Intent pinIntent = new Intent(SplashActivity.this, PinLockViewActivity1.class);
                                startActivity(pinIntent);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, LockerActivity.class);
                                startActivity(intent);
                            }
                        }, 2000);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.setView(view, 0, 0, 0, 0);
                // The delayed block may run after the activity has begun finishing, and showing a
                // dialog then can fail with a bad window token.
                if (!isFinishing()) {
                    alertDialog.show();

                }
            }, 6000);

        }
    }

    /**
     * Requests an interstitial asynchronously and stores it in the field when it arrives, so each
     * call can replace a stored ad with a newer one. The attached callback clears the field once
     * the ad shows, and a load failure clears it too.
     */
    private void loadAdMobInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.splash_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAdADMob = interstitialAd;


                mInterstitialAdADMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        mInterstitialAdADMob = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAdADMob = null;
            }
        });

    }

    /**
     * Reads the installer package recorded for this app and accepts it only when it is non-null
     * and in the list. An install with no recorded installer gives null and fails the check.
     */
    boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been installed by one of the valid installers
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so every start requests a fresh interstitial.
        loadAdMobInterstitialAd();
    }

}
