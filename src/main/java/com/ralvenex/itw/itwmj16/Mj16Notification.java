/*
 * Posts a single notification when a broadcast arrives: it opens this app's activity and shows
 * text from the "notificationtext" extra or the app description. The code ensures the notification
 * channel exists on API 26 and above and picks PendingIntent flags by API level. It uses a
 * standard title and text or a custom RemoteViews layout, then replaces any earlier notification
 * by cancelling all and posting under id 0. Any exception is caught and printed, so a failure
 * never reaches the broadcast sender.
 */
package com.ralvenex.itw.itwmj16;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class Mj16Notification extends BroadcastReceiver {

    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Resources resources = context.getResources();
                String id = resources.getString(R.string.app_notification);
                String name = resources.getString(R.string.app_name);

                // Creating a channel that already exists does not create a second one, so this can
                // run on every broadcast.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(resources.getString(R.string.app_desc));
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(0xFFEAB742);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder = new NotificationCompat.Builder(context, id);
                else builder = new NotificationCompat.Builder(context);

                Intent notificationIntent = new Intent(context, Mj16App.class);
                PendingIntent pendingIntent;

                // From API 31 a mutability flag is required, so FLAG_IMMUTABLE is used. API 23 to
                // 30 adds FLAG_ONE_SHOT, and older versions update an existing matching intent.
                // The fixed request code 100 makes repeat broadcasts match the same PendingIntent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                String description = intent.getStringExtra("notificationtext");
                // A missing or empty text falls back to the app description.
                if(description == null || description.isEmpty()) description = resources.getString(R.string.app_desc);

                builder.setAutoCancel(true);
                builder.setColor(0xFFEAB742);
                builder.setContentIntent(pendingIntent);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                boolean isSimple = intent.getBooleanExtra("notificationtype", false);
                // The custom layout is used only when "notificationtype" is false and the API
                // level is below 31. Otherwise the standard title and text are set.
                if(isSimple || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setContentTitle(name);
                    builder.setContentText(description);
                } else {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
                    remoteViews.setTextViewText(R.id.title, name);
                    remoteViews.setTextViewText(R.id.message, description);
                    builder.setContent(remoteViews);
                }
                builder.setSmallIcon(R.mipmap.itw);

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Cancelling all before posting under fixed id 0 leaves at most one of the app's
                // notifications showing.
                notificationManager.cancelAll();
                notificationManager.notify(0, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
