/*
 * Sets up or checks a four-digit PIN, depending on the "pinlocker" flag in the "pinlocker"
 * preferences. With the flag set, an entry is compared with "pin_code" in "MyPreferences", and a
 * match opens DrawerActivity. Without the flag, the first entry is held in pinEntered and the
 * second must equal it. The PIN is then saved, the flag is set, "pin" is recorded as the login
 * type, and DrawerActivity opens. A banner fills the adaptive slot, and an interstitial requested
 * in onCreate may be shown first, in which case the save waits for the ad to end.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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

public class PinLockViewActivity1 extends AppCompatActivity {


    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    public static final String TAG = "PinLockView";

    /**
     * The "MyPreferences" file, which holds "pin_code" and the "Attempts" entry. editor is its one
     * shared editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * First entry during setup. It is null until that entry is accepted, and it is kept after a
     * mismatch so later entries are compared with it.
     */
    String pinEntered;
    private TextView tv;


    /**
     * Null until a load succeeds, and cleared when an ad shows, which sends confirmation down the
     * no-ad branch.
     */
    private InterstitialAd mInterstitialAd;








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // keep status bar visible

        setContentView(R.layout.activity_pin_lock_view);

        ShowFbNativeAd showFbNativeAd = new ShowFbNativeAd(PinLockViewActivity1.this);

        // Requested early so an ad may be ready when the PIN is confirmed.
        loadIntestitialAd();

        FrameLayout container = findViewById(R.id.adaptive_banner);
        AdView adView = new AdView(this);

        // Adaptive width from the helper, with a fixed height of 80 dp.
        AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);

        adView.setAdUnitId(getString(R.string.main_adaptive_banner));
        adView.setAdSize(adSize);
        container.addView(adView);

        container.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        this.tv = findViewById(R.id.tv);




        mPinLockView = findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);

        // The listener reads and writes the PIN through this file and this editor.
        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        // With length 4, onComplete fires after the fourth digit, which is the length the check in
        // onComplete expects.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(ContextCompat.getColor(this, R.color.black));
        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mPinLockView.setDeleteButtonDrawable(ContextCompat.getDrawable(this, R.drawable.cancel_black));

        CardView back = findViewById(R.id.back);

        // The back card uses the same handling as the system back button.
        back.setOnClickListener(v -> {

            onBackPressed();
        });
    }



    /**
     * Handles a finished entry. onEmpty and onPinChange do nothing.
     */
    private final PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (pin.length() == 4) {
                // The pad is disabled while this entry is handled, and the dots are cleared 700 ms
                // later.
                mPinLockView.setActivated(false);
                mPinLockView.setClickable(false);
                mPinLockView.setEnabled(false);


                new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                // Read before the local sharedPreferences below shadows the field, so pin_code
                // comes from "MyPreferences", not from "pinlocker".
                final String pin_code = sharedPreferences.getString("pin_code", "");

                SharedPreferences sharedPreferences = getSharedPreferences("pinlocker", Context.MODE_PRIVATE);
                // A value of false, including when the key was never written, means no PIN has
                // been set yet, so setup mode runs.
                boolean spinlocker = sharedPreferences.getBoolean("pinlocker", false);


                if (true == spinlocker) {
                    if (pin_code.equals(pin)) {
                        Toast.makeText(PinLockViewActivity1.this, "Password Matched", Toast.LENGTH_SHORT).show();

                        // A correct PIN clears the stored Attempts entry.
                        editor.remove("Attempts").commit();

                        Intent intent = new Intent(PinLockViewActivity1.this, DrawerActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 900);
                        Toast.makeText(PinLockViewActivity1.this, "Password Wrong", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Example: during setup the user types 1234. After 900 ms every
                    // "MyPreferences" entry is cleared, pinEntered becomes "1234", and the prompt
                    // asks to re-enter. Typing 1234 again reaches the save step, while 5678 shows
                    // "Wrong Password" and the next entry is still compared with "1234".
                    if (pinEntered == null) {
                        new Handler().postDelayed(() -> {
                            editor.clear().commit();
                            pinEntered = pin;
                            new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                            Toast.makeText(PinLockViewActivity1.this, "Confirm your pin", Toast.LENGTH_SHORT).show();
                            tv.setText("Re Enter your PIN");
                        }, 900);
                    } else if (pinEntered.equals(pin)) {
                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);

                        Handler handler = new Handler();

                        // Runs 900 ms after a matching second entry. Only the two branches below
                        // save. With no ad loaded and getIntestitial returning true, this step
                        // saves nothing.
                        Runnable runnable = () -> {


                            if (mInterstitialAd != null) {

                                mInterstitialAd.show(PinLockViewActivity1.this);
                                // This callback replaces the one set in loadIntestitialAd. The PIN
                                // is saved once the ad is dismissed or fails to show.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {


                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // An ad that cannot show is dropped, and the PIN is saved
                                        // as on dismissal.
                                        mInterstitialAd = null;
                                        onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        mInterstitialAd = null;

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        // The first commit writes both the new pin_code and the
                                        // removal of Attempts.
                                        editor.putString("pin_code", pin);
                                        editor.remove("Attempts").commit();
                                        editor.commit();

                                        Toast.makeText(PinLockViewActivity1.this, "Successfully Set", Toast.LENGTH_SHORT).show();

                                        Intent intent = new Intent(PinLockViewActivity1.this, DrawerActivity.class);

                                        PreferencesSettings.saveLogin(PinLockViewActivity1.this, "pin");

                                        startActivity(intent);
                                        finish();

                                        // Setting the flag makes later visits check the PIN
                                        // instead of setting one.
                                        SharedPreferences.Editor onOf = getSharedPreferences("pinlocker", Context.MODE_PRIVATE).edit();
                                        onOf.putBoolean("pinlocker", true).apply();

                                        // A new ad is requested once the PIN is saved.
                                        loadIntestitialAd();

                                        // The ad path passes true to saveIntestitial1, and the
                                        // no-ad path below passes false.
                                        PreferencesSettings.saveIntestitial1(PinLockViewActivity1.this,true);


                                    }
                                });

                            } else if (!PreferencesSettings.getIntestitial(PinLockViewActivity1.this)) {
                                // Reached only when no ad is loaded and getIntestitial returns
                                // false. It saves the PIN the same way as the dismissal path.
                                editor.putString("pin_code", pin);
                                editor.remove("Attempts").commit();
                                editor.commit();

                                Toast.makeText(PinLockViewActivity1.this, "Successfully Set", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(PinLockViewActivity1.this, DrawerActivity.class);

                                PreferencesSettings.saveLogin(PinLockViewActivity1.this, "pin");

                                startActivity(intent);
                                finish();

                                SharedPreferences.Editor onOf = getSharedPreferences("pinlocker", Context.MODE_PRIVATE).edit();
                                onOf.putBoolean("pinlocker", true).apply();


                                PreferencesSettings.saveIntestitial1(PinLockViewActivity1.this,false);

                            }


                        };
                        handler.postDelayed(runnable, 900);


                    } else {
                        new Handler().postDelayed(() -> mPinLockView.resetPinLockView(), 700);
                        Toast.makeText(PinLockViewActivity1.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

        }
    };




    private void loadIntestitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.main_interstitial), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;

                // Clearing the field once the ad shows keeps it from being shown twice.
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

                // A failed load leaves the field null, so at confirmation the getIntestitial flag
                // decides whether the PIN is saved.
                mInterstitialAd = null;
            }
        });
    }



    @Override
    public void onBackPressed() {

        // Default back handling, so this screen closes without opening DrawerActivity, unlike the
        // pattern screen.
        super.onBackPressed();

    }
}
