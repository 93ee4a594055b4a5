/*
 * Drives ParseReceiver under Robolectric. Each push broadcasts a Parse payload to this package and
 * idles the main looper. The tests then inspect posted notifications, recorded broadcasts and
 * activity starts, and the lines that the FirebaseAnalytics stub logs.
 */
package com.quarotor.branded.parsepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParseReceiverTest {
    private static final String RECEIVE = "com.parse.push.intent.RECEIVE";
    private final BrandedApplication app = (BrandedApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Delivers a Parse broadcast to this package as the host would. */
    private void push(String action, String data) {
        // Clears earlier notifications so individual() can only find this push's notification.
        // Broadcasts and started activities recorded by the shadow are not cleared.
        manager.cancelAll();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        // onReceive runs on the main looper, so the looper must be idled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification posted beside the group summary, or null. */
    private Notification individual() {
        // Returns the first notification that is not the summary, which is enough because push
        // leaves at most one.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() != ParseReceiver.NOTIFICATION_ID) return posted.getNotification();
        }
        return null;
    }

    private String individualExtra(String key) {
        return individual().extras.getString(key);
    }

    @Test
    public void pushPostsNotificationAndGroupSummary() {
        push(RECEIVE, "{'title':'News','alert':'Hello'}");

        assertNotNull(shadowOf(manager).getNotification(ParseReceiver.NOTIFICATION_ID));
        assertEquals("branded_notification_channel", individual().getChannelId());
        assertEquals("News", individualExtra(Notification.EXTRA_TITLE));
        // The alert lands in the big-text extra, and with no sound key the defaults are vibration
        // only.
        assertEquals("Hello", individualExtra(Notification.EXTRA_BIG_TEXT));
        assertEquals(Notification.DEFAULT_VIBRATE, individual().defaults);
        // Tapping sends an OPEN broadcast back to this package, the path that the tap tests below
        // drive directly.
        Intent open = shadowOf(individual().contentIntent).getSavedIntent();
        assertEquals("com.parse.push.intent.OPEN", open.getAction());
        assertEquals(app.getPackageName(), open.getPackage());
    }

    @Test
    public void missingAlertPostsNothingAndMissingTitleUsesAppName() {
        push(RECEIVE, "{'title':'News'}");
        assertEquals(0, manager.getActiveNotifications().length);

        push(RECEIVE, "{'alert':'Hello'}");
        assertEquals(app.getString(R.string.app_name), individualExtra(Notification.EXTRA_TITLE));
    }

    @Test
    public void soundFollowsPayloadUnlessPushSoundsAreOff() {
        push(RECEIVE, "{'alert':'a','sound':'push-sound.wav'}");
        assertEquals("android.resource://com.quarotor.branded/2131820544", individual().sound.toString());
        // Ties the literal id above to the push_sound resource, so a build that renumbers
        // resources fails here with a clear cause.
        assertEquals("push_sound", app.getResources().getResourceEntryName(2131820544));

        push(RECEIVE, "{'alert':'a','sound':'other.wav'}");
        assertEquals(Notification.DEFAULT_ALL, individual().defaults);

        // commit writes synchronously, so the preference is in place before the next push.
        // Robolectric gives each test a fresh application.
        app.getSharedPreferences("com.quarotor.branded", 0).edit().putBoolean("PushSounds", false).commit();
        push(RECEIVE, "{'alert':'a','sound':'push-sound.wav'}");
        assertEquals(Notification.DEFAULT_VIBRATE, individual().defaults);
        assertNull(individual().sound);
    }

    /** Waits for the image loader's callback to post; returns the style. */
    private String pushWithPicture(String url) throws Exception {
        push(RECEIVE, "{'alert':'Look','media-url':'" + url + "'}");
        // Polls up to 100 times at 50 ms, about five seconds, idling the looper each time so the
        // loader's posted callback runs. It stops as soon as a notification appears, which
        // cancelAll in push makes reliable.
        for (int i = 0; i < 100 && individual() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The template extra holds the style's class name. If nothing was posted in time, this
        // throws and the test fails.
        return individualExtra(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void pushWithPictureShowsItOrFallsBackToText() throws Exception {
        assertEquals(Notification.BigPictureStyle.class.getName(), pushWithPicture("drawable://" + R.drawable.ic_notification));
        assertNotNull(individual().extras.get(Notification.EXTRA_PICTURE));

        // A file that does not exist fails to load, and the notification still posts with the
        // big-text style.
        assertEquals(Notification.BigTextStyle.class.getName(), pushWithPicture(Uri.fromFile(new File("missing.png")).toString()));
    }

    @Test
    public void chatPushGoesToOpenChatScreenInsteadOfNotification() {
        String data = "{'alert':'Hi','url':'app://chat/Morning%20Show'}";
        app.setOnChatScreen(true);
        push(RECEIVE, data);

        assertEquals(0, manager.getActiveNotifications().length);
        // Index 0 is the test's own push broadcast, and index 1 is the one the receiver sent.
        Intent message = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(ParseReceiver.ACTION_RESP_MESSAGE, message.getAction());
        // The show name arrives decoded, with %20 turned into a space.
        assertEquals("Morning Show", message.getStringExtra("deepLinkShowName"));

        app.setOnChatScreen(false);
        push(RECEIVE, data);
        assertEquals("Hi", individualExtra(Notification.EXTRA_TEXT));
    }

    private static List<String> analyticsEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).toList();
    }

    @Test
    public void tapLogsEventsAndOpensMainActivity() {
        String alert = "x".repeat(120);
        String data = "{'alert':'" + alert + "','url':'app://chat/show','pushStatusId':'p1'}";
        push("com.parse.push.intent.OPEN", data);

        // The message is cut to its first 97 characters, and the parameters appear sorted by name
        // because the stub sorts them. The chat URL adds a live_chat entry after the tap event.
        assertEquals(List.of("push_notification_tap {alert_id=p1, message=" + alert.substring(0, 97)
                + ", source=push_notification, url=app://chat/show}", "live_chat {action=entry, origin=message push}"), analyticsEvents());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no activity task, so NEW_TASK is required, and the payload is passed on
        // unchanged.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertEquals(data, started.getStringExtra("com.parse.Data"));
    }

    @Test
    public void tapOnOtherUrlLogsNoChatEntryNorAlertId() {
        push("com.parse.push.intent.OPEN", "{'alert':'Hi','url':'https://example.org','pushStatusId':''}");

        assertEquals(List.of("push_notification_tap {message=Hi, source=push_notification, url=https://example.org}"), analyticsEvents());
    }
}
