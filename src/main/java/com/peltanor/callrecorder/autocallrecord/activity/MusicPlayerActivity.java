/*
 * Plays one call recording whose location comes in the launching intent. It offers play and pause
 * buttons, 5-second skips, a seek bar, and labels for elapsed and total time. onCreate sets up the
 * views and ads and starts async preparation, and playback begins on its own once the player
 * reports it is prepared. A handler poll copies the player position into the seek bar, and the
 * seek bar listener turns each change into the elapsed-time label, so the label has no timer of
 * its own. Leaving the screen pauses playback and stops the poll, and destroy releases the player.
 * Back may first show a loaded interstitial ad and leaves only after it closes.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class MusicPlayerActivity extends AppCompatActivity {

    private TextView playerPosition, playerDuration;
    private RelativeLayout play, pause;
    private SeekBar seekBar;
    private Runnable runnable;
    /**
     * Created with no looper argument while the activity is built, so it is bound to the main
     * thread's looper; the poll therefore runs on the UI thread and may touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Created in onCreate and released in onDestroy; the listeners and lifecycle methods call it
     * without a null check.
     */
    private MediaPlayer mediaPlayer;
    String name;
    String number;
    /**
     * Parsed as a Uri for playback and wrapped as a File for sharing, so a plain file path serves
     * both uses.
     */
    String path;
    String time;
    String date;
    /**
     * Holds a loaded interstitial that has not yet been shown; it is null while loading, after a
     * failed load, and once an ad has been shown.
     */
    private InterstitialAd mInterstitialAd;

    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        // Clears the full-screen flag so the status bar stays visible on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerPosition = findViewById(R.id.tv_position);
        playerDuration = findViewById(R.id.tv_duration);
        play = findViewById(R.id.play);
        pause = findViewById(R.id.pause);
        seekBar = findViewById(R.id.seekBar);
        ImageView backward = findViewById(R.id.backword);
        ImageView forward = findViewById(R.id.forword);
        TextView contact_name = findViewById(R.id.contact_name);
        TextView contact_number = findViewById(R.id.contact_number);

        // The interstitial is requested here, and onBackPressed shows it only if this load has
        // completed by the time back is pressed.
        loadAdMobInterstitialAd();
        ShowFbNativeAd showFbNativeAd=new ShowFbNativeAd(this);
        FrameLayout frameLayout = findViewById(R.id.adaptive_banner);
        AdView adView = new AdView(this);
        // The banner width comes from ShowFbNativeAd, and the height is fixed at 80 dp.
        AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);
        adView.setAdUnitId(getString(R.string.main_adaptive_banner));
        adView.setAdSize(adSize);
        frameLayout.addView(adView);
        frameLayout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A missing extra leaves its field null; the labels then show empty text, and sharing
        // stops at requireNonNull.
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("contact_name");
        number = getIntent().getStringExtra("contact_number");
        date = getIntent().getStringExtra("date");
        time = getIntent().getStringExtra("time");

        contact_name.setText(name);
        contact_number.setText(number);

        mediaPlayer = new MediaPlayer();
        try {
            // If path is null, no data source is set. prepareAsync then throws in the idle state,
            // and the screen says so and closes, since nothing could be played.
            if (path != null)
                mediaPlayer.setDataSource(this, Uri.parse(path));
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, "Recording not found", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Sets the total-time label and the seek bar range in milliseconds, so seek bar progress
        // and player positions share one unit, then starts playback and the poll with no user
        // action. runnable is read from the field when this listener runs, not when it is
        // registered.
        mediaPlayer.setOnPreparedListener(mp -> {
            long duration = mediaPlayer.getDuration();
            playerDuration.setText(convertDuration(duration));
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            handler.postDelayed(runnable, 0);
        });

        // Polls the playback position every 500 ms. Pausing, leaving the screen and the end of
        // the track remove it with removeCallbacks.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Setting progress from code fires onProgressChanged with fromUser false, which
                // refreshes the elapsed label without seeking.
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        };

        // Resumes from the current position and restarts the poll; pause below does the reverse,
        // and the two buttons swap visibility so that only the fitting one shows.
        play.setOnClickListener(v -> {
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            mediaPlayer.start();
            handler.postDelayed(runnable, 0);
        });

        pause.setOnClickListener(v -> {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            handler.removeCallbacks(runnable);
        });

        backward.setOnClickListener(view -> {
            // Skips back 5 s, so 12,000 ms seeks to 7,000 ms. Within the first 5 s, where p is
            // zero or less, the press does nothing rather than seeking to the start. The label is
            // set here because while paused no poll runs to update it.
            long p = mediaPlayer.getCurrentPosition();
            p = p - 5000;
            if (p > 0) {
                playerPosition.setText(convertDuration(p));
                mediaPlayer.seekTo((int) p);
            }
        });

        forward.setOnClickListener(view -> {
            long n = mediaPlayer.getCurrentPosition();
            // Skips ahead 5 s only when a full step remains: at 58,000 ms of a 60,000 ms track the
            // press does nothing.
            if (mediaPlayer.getCurrentPosition() + 5000 < mediaPlayer.getDuration()) {
                n = n + 5000;
                playerPosition.setText(convertDuration(n));
                mediaPlayer.seekTo(Math.toIntExact(n));
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; if progress set by the poll also seeked,
                // every poll would seek to where playback already is.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
                // For both user and poll changes the label is read from the player position, not
                // from progress.
                playerPosition.setText(convertDuration(mediaPlayer.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Shows the play button again and rewinds, so the next play starts from the beginning.
        // The poll is stopped, so the bar and the time are set back once; the seek may not have
        // landed yet, so the time is not read from the player.
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(runnable);
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            mediaPlayer.seekTo(0);
            seekBar.setProgress(0);
            playerPosition.setText(convertDuration(0));
        });

    }

    /**
     * Formats milliseconds as [h:]m:ss, with hours shown only when above zero and minutes not
     * padded. For example, 65,000 gives 1:05, and 3,725,000 gives 1 hour, 125,000 ms left, so 2
     * minutes and 5 seconds, written 1:2:05.
     */
    private String convertDuration(long duration) {
        String out;
        int hours;
        hours = (int) (duration / 3600000);
        int minutes = (int) (duration % 3600000) / 60000;
        int seconds = (int) ((duration % 3600000) % 60000 / 1000);
        out = (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
        return out;
    }

    /**
     * Opens the share chooser with the recording attached as a FileProvider content Uri, read
     * access granted to the receiver, and fixed text and subject. path must name a file under a
     * location served by the provider with authority packageName.provider, or getUriForFile
     * throws; a null path throws at requireNonNull before that.
     */
    public void shareAudio(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Automatically record any phone call you want and choose which calls you want to save, share or ignore.\nTry this best way to record your phone calls.\n\nhttps://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone Call Recorder");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String authority = getApplicationContext().getPackageName() + ".provider";
        Objects.requireNonNull(path);
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, authority, new File(path)));
        startActivity(Intent.createChooser(sendIntent, "Share Sound File"));
    }

    /**
     * Loads one interstitial; on success it is stored with a callback that clears the field once
     * the ad shows, and on failure the field is set to null so back leaves at once.
     */
    private void loadAdMobInterstitialAd() {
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
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    public void backTo(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Shows the ad and replaces the callback set at load time, so leaving waits until the ad
        // is dismissed or fails to show.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Calls the superclass directly so leaving does not go back through this
                    // override and try to show an ad again.
                    MusicPlayerActivity.super.onBackPressed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that cannot show is dropped, and back goes on as on dismissal.
                    mInterstitialAd = null;
                    onAdDismissedFullScreenContent();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback, stops the poll and shows the play button whenever the screen is paused,
        // so the user resumes with play on return.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        handler.removeCallbacks(runnable);
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll is removed before release, since a later poll would call getCurrentPosition on
        // a released player.
        handler.removeCallbacks(runnable);
        mediaPlayer.release();
    }
}
