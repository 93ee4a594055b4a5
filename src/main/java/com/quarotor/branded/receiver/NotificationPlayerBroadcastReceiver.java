/*
 * Relays lock-screen play and stop taps on the live stream notification to StreamService and logs
 * each one. A stop broadcast starts the service with its stop action and logs "pause". A play
 * broadcast starts it with its play action and logs "play". Any other action is ignored.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if( context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.y95country.BROADCAST_PLAYER_STOP")) {
                Intent serviceIntent = new Intent(context, StreamService.class);
                serviceIntent.setAction("com.quarotor.y95country.ACTION_PLAYER_STOP");
                // On Android O and later, a service started this way is expected to call
                // startForeground soon after starting.
                ContextCompat.startForegroundService(context, serviceIntent);
                // Every analytics event from this receiver gives "lock screen" as its source.
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
            }
            else if (intent.getAction().equals("com.quarotor.y95country.BROADCAST_PLAYER_PLAY")) {
                Intent serviceIntent = new Intent(context, StreamService.class);
                serviceIntent.setAction("com.quarotor.y95country.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, serviceIntent);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
            }
        }
    }
}
