/*
 * Stand-in for the support library's NotificationCompat, which no reachable registry serves. Parse's
 * ParsePushBroadcastReceiver builds its own notification with these types; ParseReceiver overrides
 * that path, so nothing here is called, but the JVM loads the styles to verify Parse's class.
 */
package android.support.v4.app;

public final class NotificationCompat {
    private NotificationCompat() {}

    public abstract static class Style {}

    /**
     * Empty in this stub, whereas the support library's BigTextStyle has bigText,
     * setBigContentTitle and setSummaryText.
     */
    public static class BigTextStyle extends Style {}
}
