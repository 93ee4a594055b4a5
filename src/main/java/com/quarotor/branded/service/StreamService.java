/*
 * Plays one fixed stream URL from resources. Stop releases the player, so the next play reconnects
 * rather than resuming.
 */
package com.quarotor.branded.service;

import com.quarotor.branded.R;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

/**
 * Plays the station's live stream; stop ends it.
 */
public class StreamService extends PlayerService {
    public StreamService() {
        super(1, NotificationPlayerBroadcastReceiver.class);
    }

    @Override
    protected String title() {
        return getString(R.string.app_name);
    }

    @Override
    protected void play() {
        // Ignores Play while a player exists, so repeated taps never open a second connection.
        if (mediaPlayer == null) {
            startPlayer(getString(R.string.stream_url));
        }
    }

    @Override
    protected void stop() {
        releasePlayer();
    }
}
