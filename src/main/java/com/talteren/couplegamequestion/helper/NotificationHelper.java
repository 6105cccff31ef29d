/*
 * Posts system notifications that open a caller-supplied Intent when tapped, either with a big
 * picture downloaded from a URL or as plain text. Both use the "notification" channel, which is
 * registered on Android O and later just before posting. Each kind has a fixed id, so a new call
 * replaces the earlier notification of the same kind. The picture download blocks the calling
 * thread until it finishes.
 */
package com.talteren.couplegamequestion.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.talteren.couplegamequestion.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

    /**
     * This context is used to build PendingIntents, decode the launcher icon and look up the
     * notification service.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Registers the channel whose id both builders pass. Registering the same id again does not
     * add a second channel, so running this before every notify is harmless.
     */
    private void createChannel(NotificationManager notificationManager) {

        String name = "notification";
        String descriptionText = "Notifications for download status";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("notification", name, importance);
        mChannel.setDescription(descriptionText);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Fetches and decodes the image at url, returning null if an IOException occurs or the stream
     * is not a decodable image. The connection is disconnected in finally whenever it was opened.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(is);
            is.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    public void showNotification(String title, String msg, String banner, Intent intent) {
        // The fixed id also serves as the PendingIntent request code. With FLAG_UPDATE_CURRENT, a
        // later call reuses the same PendingIntent and replaces its extras with those of the new
        // intent.
        int mNotificationId = 234;

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                mNotificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap;
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // The summary shows msg with its HTML tags stripped, while setContentText below passes msg
        // unchanged.
        style.setSummaryText(Html.fromHtml(msg).toString());
        // The bitmap may be null if the download failed.
        bitmap = downloadBitmap(banner);
        style.bigPicture(bitmap);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setStyle(style)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText(msg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel has to exist before a notification is posted to it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }

        // Posting under id 234 replaces any banner notification already shown.
        notificationManager.notify(mNotificationId, notification);
    }

    public void showSimpleNotification(String title, String msg, Intent intent) {
        // Using 235 instead of 234 keeps this notification and its PendingIntent apart from the
        // banner one, so both can be shown at once.
        int mNotificationId = 235;

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                mNotificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // This builder has the same settings as the banner version but no style, so no network
        // access is needed.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(msg);

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel has to exist before a notification is posted to it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }

        notificationManager.notify(mNotificationId, notification);
    }


}
