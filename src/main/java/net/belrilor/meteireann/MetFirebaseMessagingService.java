/*
 * Receives Firebase Cloud Messaging events: each refreshed registration token is saved in the
 * private "_" preferences under the key "fb", and each incoming message that carries a
 * notification part is shown as a local notification whose tap opens TabbedWarningsActivity.
 * Data-only messages are only logged and nothing is shown for them.
 */
package net.belrilor.meteireann;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MetFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sf = getSharedPreferences("_", MODE_PRIVATE);

        SharedPreferences.Editor editor = sf.edit();

        // apply() writes asynchronously; each new token overwrites the previous one under the same
        // key.
        editor.putString("fb", token).apply();

    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(",,,,,,", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(",,,,,,", "Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages carry no notification to show.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, TabbedWarningsActivity.class);
        // setFlags replaces any existing flags, so CLEAR_TOP is added after it; together the flags
        // make the tap start TabbedWarningsActivity in a fresh task with earlier activities
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get the same one-shot intent
        // without it; FLAG_ONE_SHOT lets the pending intent be sent once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel removes the notification once it is tapped; the message body is the only
        // text that varies between notifications.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Met Éireann")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before notify on each call, and its id comes from the same
            // string resource as the builder's, so the two always match.
            NotificationChannel channel = new NotificationChannel(channelId,  "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means a new message replaces any notification still showing instead of
        // stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
