// Stand-in for androidx.core (NotificationCompat): a Builder that hands each call on to the
// platform's android.app.Notification.Builder, with the channel id on API 26+.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Setters pass straight to the platform builder with no version checks, unlike NotificationCompat,
 * which stores values until build.
 */
public final class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder platform;

        @SuppressWarnings("deprecation")
        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platform = new Notification.Builder(context, channelId);
            } else {
                platform = new Notification.Builder(context);
            }
        }

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            platform = new Notification.Builder(context);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Below API 21 this fails; NotificationCompat skips the color there.
         */
        public Builder setColor(int argb) {
            platform.setColor(argb);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            platform.setSound(sound);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setContent(RemoteViews views) {
            platform.setContent(views);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }
}
