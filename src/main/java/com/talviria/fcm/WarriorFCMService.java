/*
 * Shows a local notification that opens a given activity when tapped, and passes each refreshed
 * Firebase Cloud Messaging token to WarriorFirebaseMessage for upload. sendNotification creates
 * the "gp" channel on Android 8 and later before posting. Every post uses notification id 0, so
 * each new notification replaces the one still showing.
 */
package com.talviria.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

public class WarriorFCMService extends FirebaseMessagingService {
    private static String TAG = "Warrior WarriorFCMService";

    protected void sendNotification(String pTitle, String pContent, Class pActivityClass, int pIconId) {
        Intent intent = new Intent(this, pActivityClass);
        // If the target activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT: the tap intent can fire once, and every notification
        // shares this one PendingIntent slot. Android 12 and later also require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "gp" must match the channel created below; on Android 8 and later a
        // notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "gp")
                .setSmallIcon(pIconId)
                .setContentTitle(pTitle)
                .setContentText(pContent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("gp", "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists keeps the existing channel, so running
            // this on every post does not add channels.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each call overwrite the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String pToken) {
        Log.d(TAG, "refresh token : " + pToken);
        // Firebase calls onNewToken whenever the registration token changes; the upload is handed
        // to HttpThread instead of being sent here.
        WarriorFirebaseMessage.getInstance().sendToken2Server(pToken);
    }
}
