/*
 * Receives Firebase Cloud Messaging messages and turns each data payload into a system
 * notification that opens StartActivity. onMessageReceived logs the sender and the payload, then
 * passes the string form of the data map to sendNotification. sendNotification reads a nested
 * 'notificacao' JSON object, copies four of its fields into the launch intent, builds the
 * notification, updates the launcher badge and posts it. Any parse or lookup failure inside
 * sendNotification is caught and printed, and that message produces no notification.
 */
package edu.garsatec.faeconnect.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.StartActivity;

import java.net.URLDecoder;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class ConnectFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Channel id used both when the channel is created and by the builder; on Android O and later
     * a notification posted to a channel that does not exist is not shown.
     */
    private static final String CHANNEL_ID = "NOTIFICATION";
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Called for every message, including ones with no data payload; an empty map gives a
        // string with no 'notificacao' key, so sendNotification throws internally and shows
        // nothing.
        sendNotification(remoteMessage.getData().toString());
    }


    private void sendNotification(String messageBody) {
        try {
            Log.d("NOTIFICACAO", messageBody);
            JSONObject jsonNotificationFull = new JSONObject(messageBody);
            JSONObject jsonNotification = jsonNotificationFull.getJSONObject("notificacao");
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("data", jsonNotification.getString("data"));
            intent.putExtra("type", jsonNotification.getString("type"));
            intent.putExtra("idNotificacao", jsonNotification.getString("idNotificacao"));
            intent.putExtra("perfil", jsonNotification.getString("perfil"));

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists only updates its name, so repeating this
                // on each message keeps the single channel.
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notificações", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Truncating the millisecond clock to int gives a request code that differs between
            // messages, so each notification gets its own PendingIntent with its own extras
            // instead of reusing an earlier one.
            int notificationId = (int) System.currentTimeMillis();
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(getApplicationContext(), notificationId /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Unread count; when it is absent the value stays 0, which clears the launcher badge
            // below instead of leaving an old number.
            int badge = 0;
            if (jsonNotification.has("countNaoLidas")) {
                badge = jsonNotification.getInt("countNaoLidas");
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle(URLDecoder.decode(jsonNotification.getString("titulo"), "UTF-8"))
                            .setContentText(URLDecoder.decode(jsonNotification.getString("descricao"), "UTF-8"))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setNumber(badge)
                            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);


            if(badge>0) {
                ShortcutBadger.applyCount(this, badge);
            }
            else{
                ShortcutBadger.removeCount(this);
            }

            mBuilder.setSmallIcon(R.drawable.ic_fae_white);
            mBuilder.setColor(ContextCompat.getColor(this, R.color.stream_refresh_color_3));
            mBuilder.setContentIntent(resultPendingIntent);

            // The notification id comes from idNotificacao, so a later message with the same id
            // replaces the earlier notification; a non-numeric id throws NumberFormatException,
            // which is caught below, and nothing is posted.
            mNotificationManager.notify(Integer.valueOf(jsonNotification.getString("idNotificacao")), mBuilder.build());

        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
