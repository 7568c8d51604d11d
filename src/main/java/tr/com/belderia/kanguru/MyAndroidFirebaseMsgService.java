/*
 * Turns each incoming Firebase message that carries a notification payload into a system
 * notification, which reopens MainActivity when tapped.
 */
package tr.com.belderia.kanguru;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without a notification part, such as data-only messages, are ignored, and only
        // the body text is shown.
        if (remoteMessage.getNotification() != null)
            showNotification(remoteMessage.getNotification().getBody());
    }

    private void showNotification(String message) {

        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity, and FLAG_ONE_SHOT lets
        // the pending intent fire only once.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.kanguru_logo)
                .setContentTitle(getResources().getString(R.string.app_name_long))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
