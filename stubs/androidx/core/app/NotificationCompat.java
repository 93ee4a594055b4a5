/*
 * Stand-in for androidx.core's NotificationCompat, which no reachable registry serves: only the
 * members this app calls, each handing on to android.app.Notification.Builder and its styles.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public final class NotificationCompat {
    public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;
    public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

    private NotificationCompat() {}

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setColor(int argb) { builder.setColor(argb); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }
        public Builder setGroupSummary(boolean isGroupSummary) { builder.setGroupSummary(isGroupSummary); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        /**
         * A null style throws NullPointerException in this stub, whereas androidx's setStyle
         * accepts null and clears the style.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }
        public Notification build() { return builder.build(); }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) { this.style = style; }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() { super(new Notification.BigTextStyle()); }

        public BigTextStyle bigText(CharSequence text) { ((Notification.BigTextStyle) style).bigText(text); return this; }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() { super(new Notification.BigPictureStyle()); }

        public BigPictureStyle bigPicture(Bitmap picture) { ((Notification.BigPictureStyle) style).bigPicture(picture); return this; }
        public BigPictureStyle bigLargeIcon(Bitmap icon) { ((Notification.BigPictureStyle) style).bigLargeIcon(icon); return this; }
    }
}
