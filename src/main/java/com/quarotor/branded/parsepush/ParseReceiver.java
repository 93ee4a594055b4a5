/*
 * Turns Parse push payloads into grouped Android notifications and handles taps on them. When a
 * push arrives, onPushReceive reads the JSON under the "com.parse.Data" extra. A chat push that
 * arrives while the chat screen is showing becomes a local broadcast instead of a notification.
 * Any other push goes to generateNotification, after an optional image download when "media-url"
 * is present. Each notification re-broadcasts ACTION_PUSH_OPEN with the original extras, so a tap
 * comes back through onPushOpen, which logs analytics and opens MainActivity.
 */
package com.quarotor.branded.parsepush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver{
    /**
     * Action of the broadcast sent in place of a notification when a chat push arrives while the
     * chat screen is showing.
     */
    public static final String ACTION_RESP_MESSAGE = "com.quarotor.intent.action.MESSAGE_RECEIVED";
    /**
     * Group shared by the summary and every individual notification, so the system bundles them
     * together.
     */
    public static final String NOTIFICATION_GROUP_KEY = "com.quarotor.y95country.NOTIFICATION_GROUP";
    /**
     * Fixed id for the group summary, so each new summary replaces the previous one instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 888888;

    public ParseReceiver() {}

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Without the Parse data extra, nothing is logged and no activity is started; a JSON parse
        // failure also skips the launch, because the launch is inside the try block.
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("com.parse.Data") != null) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("com.parse.Data"));
                String action = jsonObject.optString("url");
                String message = jsonObject.optString("alert");
                String pushStatusId = jsonObject.optString("pushStatusId");
                if( action != null && message != null ) {
                    Bundle bundle = new Bundle();
                    // Both values are passed through Utility.truncate with a limit of 97 before
                    // logging.
                    bundle.putString("message", Utility.truncate(message, 97));
                    bundle.putString("url", Utility.truncate(action, 97));
                    bundle.putString("source", "push_notification");
                    // The alert id is added only when the payload carries a non-empty
                    // "pushStatusId".
                    if (pushStatusId != null && !pushStatusId.isEmpty()) {
                        bundle.putString("alert_id", pushStatusId);
                    }
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                    analytics.logEvent("push_notification_tap", bundle);

                    // A tap on a chat push also counts as a live chat entry, with "message push"
                    // as the origin.
                    if (action.startsWith("app://chat")) {
                        Bundle chatBundle = new Bundle();
                        chatBundle.putString("action", "entry");
                        chatBundle.putString("origin", "message push");
                        FirebaseAnalytics.getInstance(context).logEvent("live_chat", chatBundle);
                    }
                }

                System.out.println("OPENING PUSH NOTIFICATION AND GOING TO MAIN ACTIVITY");
                Intent i = new Intent(context, MainActivity.class);
                // Copying the extras passes "com.parse.Data" on to MainActivity, so it can act on
                // the payload.
                if( intent.getExtras() != null) {
                    i.putExtras(intent.getExtras());
                }
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context; CLEAR_TOP reuses an existing MainActivity and removes any activities
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getExtras() == null || intent.getStringExtra("com.parse.Data") == null)  return;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(intent.getStringExtra("com.parse.Data"));

            System.out.println("PUSH RECEIVED");

            // Whether the chat screen is showing is read from the application object at the moment
            // the push arrives.
            final boolean isOnChatScreen = BrandedApplication.getContext().isOnChatScreen();
            String action = jsonObject.optString("url");
            if (isOnChatScreen && action != null && action.startsWith("app://chat")) {
                Intent respIntent = new Intent();
                respIntent.setAction(ACTION_RESP_MESSAGE);
                respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                String[] split = action.split("app://");
                String query = split[1];
                split = query.split("/");
                if (split.length > 1 && !split[1].isEmpty()) {
                    try {
                        respIntent.putExtra("deepLinkShowName", URLDecoder.decode(split[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // In this branch no system notification is posted; the broadcast is the only
                // signal.
                context.sendBroadcast(respIntent);
            }
            else {
                // A missing "title" falls back to the app name later on, but a missing "alert"
                // means no notification is posted on any path.
                final String title = jsonObject.has("title") ? jsonObject.getString("title") : null;
                final String message = jsonObject.has("alert") ? jsonObject.getString("alert") : null;

                final boolean shouldPlaySound;
                final boolean playSystemSound;
                // Sound cases: "push-sound.wav" selects the bundled raw sound, any other value
                // selects the system defaults, and no "sound" key means vibrate only.
                if (jsonObject.has("sound")) {
                    shouldPlaySound = true;
                    playSystemSound = !jsonObject.getString("sound").equals("push-sound.wav");
                }
                else {
                    shouldPlaySound = false;
                    playSystemSound = true;
                }

                // The image loads asynchronously, so the notification is built in the listener
                // callback from the captured final values.
                if (jsonObject.has("media-url")) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .cacheOnDisk(true)
                            .build();

                    String iconImageUrl = jsonObject.getString("media-url");
                    ImageLoader.getInstance().loadImage(iconImageUrl, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A null bitmap falls back to the text-only style instead of dropping
                            // the notification.
                            if (loadedImage != null && message != null)
                                generateNotification(context, intent, title, message, loadedImage, shouldPlaySound, playSystemSound);
                            else if (message != null)
                                generateNotification(context, intent, title, message, null, shouldPlaySound, playSystemSound);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The loader reports a failed image here, never as a null bitmap above.
                            onLoadingComplete(imageUri, view, null);
                        }
                    });
                }
                else if (message != null) {
                    generateNotification(context, intent, title, message, null, shouldPlaySound, playSystemSound);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two notifications with the same text, style, sound and tap action: a group summary
     * and an individual entry. The tap action is a PendingIntent that broadcasts ACTION_PUSH_OPEN
     * to this package, which ParsePushBroadcastReceiver routes to onPushOpen.
     */
    private void generateNotification(final Context context, final Intent intent, final String title, final String message, final Bitmap iconImage, final boolean shouldPlaySound, final boolean playSystemSound) {
        Random random = new Random();

        Intent notificationOpenIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
        // The extras are never null here, because onPushReceive returns early when they are
        // missing.
        notificationOpenIntent.putExtras(intent.getExtras());
        notificationOpenIntent.setPackage(context.getPackageName());
        // The request code falls in 999..9997. FLAG_UPDATE_CURRENT overwrites the extras of an
        // existing PendingIntent only when it shares the same request code.
        PendingIntent pendingNotificationOpenIntent = PendingIntent.getBroadcast(context, random.nextInt(8999) + 999, notificationOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String notificationTitle;
        if(title == null)
            notificationTitle = context.getResources().getString(R.string.app_name);
        else
            notificationTitle = title;

        NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setContentIntent(pendingNotificationOpenIntent)
                .setAutoCancel(true);

        NotificationCompat.Builder individualNotificationBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setContentIntent(pendingNotificationOpenIntent)
                .setAutoCancel(true)
                .setGroup(NOTIFICATION_GROUP_KEY);

        // With an image, the expanded view shows it as a big picture, and bigLargeIcon(null) hides
        // the duplicate large icon in that view.
        if (iconImage != null) {
            summaryNotificationBuilder.setLargeIcon(iconImage);
            summaryNotificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(iconImage).bigLargeIcon(null));

            individualNotificationBuilder.setLargeIcon(iconImage);
            individualNotificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(iconImage).bigLargeIcon(null));
        }
        else {
            summaryNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            individualNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        // A missing "PushSounds" preference counts as sounds enabled; the false default passed to
        // getBoolean is never reached.
        SharedPreferences prefs = context.getSharedPreferences("com.quarotor.branded", Context.MODE_PRIVATE);
        boolean pushSounds = true;
        if (prefs.contains("PushSounds")) {
            pushSounds = prefs.getBoolean("PushSounds", false);
        }
        // Turning push sounds off forces vibrate-only, whatever the payload asks for.
        if (!pushSounds) {
            summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            individualNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        else {
            // A custom sound is set through a resource Uri built from the package name and the raw
            // resource id.
            if (shouldPlaySound && !playSystemSound) {
                summaryNotificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
                individualNotificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
            }
            else if (shouldPlaySound && playSystemSound){
                summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                individualNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            }
            else {
                summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                individualNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        }

        // Uniquely identify the individual notifications
        int individualNotificationId = random.nextInt(8999) + 1000;

        // On Android N+, also post the group summary notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The summary is posted only on N and later, where grouped notifications with a
            // summary are shown as a bundle.
            notificationManager.notify(NOTIFICATION_ID, summaryNotificationBuilder.build());
        }

        // The individual id falls in 1000..9998, so successive pushes usually add new entries
        // instead of replacing earlier ones.
        notificationManager.notify(individualNotificationId, individualNotificationBuilder.build());
    }
}
