package com.peltanor.callrecorder.autocallrecord.notificationfcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.peltanor.callrecorder.autocallrecord.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotification extends FirebaseMessagingService {

    /**
     * Shows each received message as a notification on channel "1". Creating the channel on every
     * message does no harm, because Android keeps an existing channel with the same id and its
     * settings. A data-only message has no notification part, and nothing is shown for it.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();

        NotificationChannel notificationChannel = new NotificationChannel("1","Phone Call Recorder", NotificationManager.IMPORTANCE_HIGH);

        getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

        Notification.Builder notification = new Notification.Builder(this,"1");
        notification.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher);

        // The fixed id 2 means a newer message replaces the previous notification instead of
        // adding another.
        NotificationManagerCompat.from(this).notify(2,notification.build());


        super.onMessageReceived(remoteMessage);
    }
}
