/*
 * Keeps one process-wide instance, assigned in onCreate, through which the services read the
 * selected podcast and the chat-screen flag. onCreate also registers the notification channel that
 * the player notifications name and initialises the shared ImageLoader, so both exist before the
 * process's other components run.
 */
package com.quarotor.branded;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarotor.branded.model.Podcast;

/**
 * The app's process-wide state: whether the chat screen is showing and which podcast is selected.
 * It sets up the notification channel and the image loader that pushes and players use.
 */
public class BrandedApplication extends Application {
    /**
     * Null until onCreate runs, and assigned once per process.
     */
    private static BrandedApplication instance;

    private boolean onChatScreen;
    private Podcast selectedPodcast;

    /**
     * Returns the object the system created, so state set through it is seen by every caller.
     */
    public static BrandedApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The same id string is written out again in PlayerService's Notification.Builder, and the
        // two must stay equal.
        NotificationChannel channel = new NotificationChannel("branded_notification_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isOnChatScreen() {
        return onChatScreen;
    }

    public void setOnChatScreen(boolean onChatScreen) {
        this.onChatScreen = onChatScreen;
    }

    public Podcast getSelectedPodcast() {
        return selectedPodcast;
    }

    public void setSelectedPodcast(Podcast selectedPodcast) {
        this.selectedPodcast = selectedPodcast;
    }
}
