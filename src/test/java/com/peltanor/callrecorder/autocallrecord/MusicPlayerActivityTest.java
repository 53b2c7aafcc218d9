/*
 * Plays a fake one-minute recording in MusicPlayerActivity. ShadowMediaPlayer serves the
 * registered media info, so no audio file is needed. The main-looper clock is stepped to check the
 * position text, the pause/play button visibility, the skip buttons, the share intent, the
 * end-of-track state, leaving and player release. The second test checks that back still finishes
 * when a loaded interstitial fails to show. The playRecording helper builds the same intent for
 * both tests.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltanor.callrecorder.autocallrecord.activity.MusicPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

    /**
     * Used both in the playback path and as the expected last segment of the shared URI.
     */
    private static final String RECORDING = "REC_020509 PM.mp3";
    private MusicPlayerActivity activity;

    @Test
    public void playsPausesSkipsSharesAndGoesBack() throws ReflectiveOperationException {
        // Called before the activity is built, ahead of the share check that reads the URI through
        // CallListsTest.sharedFile.
        CallListsTest.forgetFileProviderRoots();
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, playRecording()).setup();
        activity = controller.get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // Idling runs the posted start-up work. The duration text "1:00" comes from the 60000 ms
        // media info.
        looper.idle();
        assertEquals("Ann", text(R.id.contact_name));
        assertEquals("1:00", text(R.id.tv_duration));
        // The shadow player advances with the looper clock, so ten idle seconds show as "0:10".
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals("0:10", text(R.id.tv_position));

        activity.findViewById(R.id.pause).performClick();
        assertPlaying(false);
        // While paused, five seconds pass and the position stays at "0:10".
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("0:10", text(R.id.tv_position));
        // Forward moves the position 5 s ahead, from 0:10 to 0:15, and backward moves it 5 s back
        // to 0:10. The text updates on the click itself.
        activity.findViewById(R.id.forword).performClick();
        assertEquals("0:15", text(R.id.tv_position));
        looper.idle();
        activity.findViewById(R.id.backword).performClick();
        assertEquals("0:10", text(R.id.tv_position));

        activity.findViewById(R.id.play).performClick();
        assertPlaying(true);
        // Once playing resumes, two seconds move the position from 0:10 to 0:12.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("0:12", text(R.id.tv_position));

        // Called directly with a null view, and the started share intent is popped next.
        activity.shareAudio(null);
        assertEquals(RECORDING, CallListsTest.sharedFile(shadowOf(activity).getNextStartedActivity()).getLastPathSegment());

        // At the end of the track the position is no longer polled, and the rewound one shows.
        looper.idleFor(Duration.ofMinutes(1));
        // A minute after 0:12 runs past the 60-second track, so the player shows as paused.
        assertPlaying(false);
        // ZERO means no task is left queued on the main looper.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals("0:00", text(R.id.tv_position));

        // No interstitial ever loads, so back leaves at once.
        activity.backTo(null);
        assertTrue(activity.isFinishing());
        // The private player is read before destroy, so that its state can be checked afterwards.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // Driving the full lifecycle to destroy should leave the player in END, the state that
        // follows release.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backLeavesWhenALoadedAdFailsToShow() {
        activity = Robolectric.buildActivity(MusicPlayerActivity.class, playRecording()).setup().get();
        FailingAd.loadInto(activity, "mInterstitialAd");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Opens a one-minute recording of Ann, as a list row does. */
    private static Intent playRecording() {
        Application app = RuntimeEnvironment.getApplication();
        // The file need not exist, because the shadow player answers for this data source with the
        // registered media info.
        String path = new File(app.getExternalFilesDir(null), "Phone Call Recorder/incoming/17z12z2026/" + RECORDING).getPath();
        // MediaInfo(60000, 0) gives a 60000 ms duration and a preparation delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new Intent(app, MusicPlayerActivity.class).putExtra("path", path)
                .putExtra("contact_name", "Ann").putExtra("contact_number", "111");
    }

    private void assertPlaying(boolean playing) {
        // While playing, the pause button shows and the play button is gone, and the reverse holds
        // while paused.
        assertEquals(playing ? View.VISIBLE : View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(playing ? View.GONE : View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
