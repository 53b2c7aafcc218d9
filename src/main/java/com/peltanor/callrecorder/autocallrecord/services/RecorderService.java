/*
 * Each start raises the voice-call volume, enters the foreground, ends any recording still held,
 * and builds a new MediaRecorder. It tries audio sources, output formats and encoders in a fixed
 * order, moving to the next option when a setter throws. The intent's "state" extra picks an
 * incoming or outgoing folder through CommonMethods.getCommonPath, and CommonMethods.getFileTime
 * names the file. onDestroy frees the recorder and leaves the foreground.
 */
package com.peltanor.callrecorder.autocallrecord.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.util.CommonMethods;

import java.io.IOException;

/**
 * Started service that records one call per start into a dated folder. recorder holds the active
 * MediaRecorder until onDestroy, or the next start, stops and releases it.
 */
public class RecorderService extends Service {

    private static final String TAG = "RecordingService";
    private MediaRecorder recorder;
    /**
     * Folder of the recording file; as a field it keeps its value from one start to the next.
     */
    private String path;

    public RecorderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first so the service is in the foreground before any recorder work; below Android O
        // it does nothing.
        notificationForRecording();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Sets the voice-call stream to its maximum level; flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        audioManager.setParameters("noise_suppression=auto;");

        // A start while a call is recorded ends that recording before the next one opens the
        // microphone.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "stop " + e);
            }
            recorder.release();
        }
        // A fresh recorder for each start, since the previous one was released just above and
        // cannot be reused.
        recorder = new MediaRecorder();
        recorder.reset();
        String state = intent.getStringExtra("state");

        String time = null;
        // If getFileTime throws, time stays null and the file is named REC_null.mp3.
        try {
            time = new CommonMethods().getFileTime();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d(TAG, "time Exception " + e);
        }

        // Only the exact strings "incoming" and "outgoing" choose a folder; a null or other state
        // leaves path unchanged, so the file goes to the previous start's folder, or to a path
        // beginning with "null" on the first start.
        if (state != null && state.equals("incoming")) {
            path = new CommonMethods().getCommonPath(this, "incoming");
        }

        if (state != null && state.equals("outgoing")) {
            path = new CommonMethods().getCommonPath(this, "outgoing");
        }


        String filePath = "";

        // From Android Q on, VOICE_RECOGNITION with AMR_NB format and encoding is tried first;
        // before Q it is MIC with 3GPP and AAC. Both branches build the name the same way, e.g.
        // path + "/REC_030709 PM.mp3" on Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filePath = path + "/REC_" + time + ".mp3";
            try {
                Log.d(TAG, "this is the start for recording  ");
                // Each fallback source is tried only when the call before it throws; if all three
                // throw, the recorder has no audio source.
                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);

            } catch (Exception e) {

                e.printStackTrace();
                Log.d(TAG, "setAudioSource Exception  10   " + e);

                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "setAudioSource Exception2  10   " + e1);
                    try {
                        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    } catch (RuntimeException e2) {

                        e1.printStackTrace();
                        Log.d(TAG, "setAudioSource Exception2  10   " + e2);

                    }
                }
            }

            // MediaRecorder needs the order source, output format, encoder, output file, prepare,
            // start, and the blocks here keep that order.
            try {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "setOutputFormat Exception 10   " + e);
                try {
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "setOutputFormat Exception2  10   " + e);
                }
            }

            try {
                // AMR_NB encoding pairs with the AMR_NB container tried above; the DEFAULT
                // fallback lets the platform pick an encoder.
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "setAudioEncoder Exception 10   " + e);
                try {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "setAudioEncoder Exception2 10   " + e);
                }
            }
        } else {
            // Same naming as the Q branch, but getFileTime puts dashes in the time here, e.g.
            // "REC_03-07-09 PM.mp3".
            filePath = path + "/REC_" + time + ".mp3";
            try {
                Log.d(TAG, "this is the start for recording  ");
                // Before Q the plain microphone comes first, then VOICE_COMMUNICATION, then
                // DEFAULT.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            } catch (Exception e) {

                e.printStackTrace();
                Log.d(TAG, "AudioSource.MIC " + e);

                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "AudioSource.VOICE_COMMUNICATION " + e1);

                    try {
                        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    } catch (Exception e2) {

                        e1.printStackTrace();
                        Log.d(TAG, "AudioSource.DEFAULT " + e2);

                    }
                }
            }

            try {
                // THREE_GPP is tried before AMR_NB and DEFAULT; the encoder chain below likewise
                // goes AAC, AMR_NB, DEFAULT.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "OutputFormat.THREE_GPP         " + e);
                try {
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "OutputFormat.AMR_NB        " + e1);
                    try {
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    } catch (Exception e2) {

                        e1.printStackTrace();
                        Log.d(TAG, "OutputFormat.DEFAULT   " + e2);
                    }
                }
            }

            try {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "AudioEncoder.AAC   " + e);

                try {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                } catch (Exception e1) {

                    e1.printStackTrace();
                    Log.d(TAG, "AudioEncoder.AMR_NB   " + e1);
                    try {
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    } catch (Exception e2) {

                        e1.printStackTrace();
                        Log.d(TAG, "AudioEncoder.DEFAULT " + e2);
                    }
                }
            }
        }

        // If prepare fails, start throws IllegalStateException, which the next block catches; it then
        // stops the service, so nothing stays in the foreground claiming to record.
        try {
            // setOutputFile must follow setOutputFormat and precede prepare; filePath is never
            // empty here because both branches assign it.
            recorder.setOutputFile(filePath);
            recorder.prepare();

        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            Log.d(TAG, "start and prepare: " + e);
        }

        try {
            recorder.start();   // Recording is now started

        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.d(TAG, "start " + e);
            stopSelf();
        }
        // Asks the system to recreate the service after it is killed, with this start's intent
        // again, so the restart still knows the call's direction.
        return START_REDELIVER_INTENT;

    }

    /**
     * Returning null means no client can bind; the service is driven only by start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creating a channel with an existing id does not duplicate it, and reusing notification id 1
     * on later starts replaces the notification instead of adding another.
     */
    private void notificationForRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Phone Call Recorder Active";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle(channelName)
                    .setSmallIcon(R.drawable.auto_recorder_con)
                    .setContentText("")
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onStartCommand never ran, recorder is null and the NullPointerException is caught
        // here, which skips the steps after it. stop also throws if recording never started; the
        // recorder is then still reset and released.
        try {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "stop " + e);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            stopSelf();
            // Passing true also removes the recording notification.
            stopForeground(true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.d(TAG, "onDestroy: " + e);
        }
    }
}
