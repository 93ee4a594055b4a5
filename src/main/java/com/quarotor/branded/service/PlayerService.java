/*
 * Subclasses decide what title, play and stop mean. onStartCommand posts the notification on every
 * start and then dispatches on the intent's action. startPlayer fills the shared mediaPlayer
 * field, releasePlayer frees and clears it, and onDestroy releases whatever is left.
 */
package com.quarotor.branded.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.quarotor.branded.R;

import java.io.IOException;

/**
 * A foreground player whose notification is the lock-screen player. Its Play and Stop actions
 * broadcast to the service's own receiver, which starts the service again with the action.
 */
public abstract class PlayerService extends Service {
    /**
     * These are the actions a start intent carries. The notification's buttons broadcast the
     * different BROADCAST_ strings, and the receiver turns those into a start with one of these.
     */
    public static final String ACTION_PLAYER_PLAY = "com.quarotor.y95country.ACTION_PLAYER_PLAY";
    public static final String ACTION_PLAYER_STOP = "com.quarotor.y95country.ACTION_PLAYER_STOP";

    protected MediaPlayer mediaPlayer;
    /**
     * The stream uses 1 and podcasts use 2, so both notifications can be shown at once.
     */
    private final int notificationId;
    private final Class<? extends BroadcastReceiver> receiver;

    protected PlayerService(int notificationId, Class<? extends BroadcastReceiver> receiver) {
        this.notificationId = notificationId;
        this.receiver = receiver;
    }

    protected abstract String title();

    protected abstract void play();

    protected abstract void stop();

    /**
     * Runs on every start: the notification is rebuilt from title() and posted again before the
     * action is handled. An intent with neither action only posts the notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so the service enters the foreground at once.
        startForeground(notificationId, new Notification.Builder(this, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_notification, getString(R.string.play), broadcast("com.quarotor.y95country.BROADCAST_PLAYER_PLAY"))
                .addAction(R.drawable.ic_notification, getString(R.string.stop), broadcast("com.quarotor.y95country.BROADCAST_PLAYER_STOP"))
                .build());
        if (ACTION_PLAYER_STOP.equals(intent.getAction())) {
            stop();
            // The notification stays, so that Play is still at hand.
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        else if (ACTION_PLAYER_PLAY.equals(intent.getAction())) {
            play();
        }
        // The system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    private PendingIntent broadcast(String action) {
        Intent intent = new Intent(action).setClass(this, receiver);
        // Both buttons use request code 0, yet they get separate PendingIntents because their
        // actions differ.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Starts playing the URL once it is prepared. */
    protected void startPlayer(String url) {
        // Any earlier player is overwritten, not released, so callers either release first or
        // check for null.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("PlayerService", "Cannot play " + url, e);
        }
    }

    protected void releasePlayer() {
        // Clearing the field lets play() see that no player exists and makes a second call
        // harmless.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
