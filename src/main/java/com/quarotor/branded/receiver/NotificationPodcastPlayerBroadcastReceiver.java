/*
 * Relays lock-screen play and stop taps on the podcast notification to PodcastService, but only
 * while the application has a selected podcast. Each handled tap starts the service with the
 * matching player action and logs two events: a podcast event ("pause" or "play") and a player
 * event (AUDIO_PAUSE or AUDIO_PLAYBACK). Both events take the selected podcast from the
 * application object. The broadcast action strings are the same ones the live stream receiver
 * listens for.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if( context != null && intent != null) {
            if( intent.getAction().equals("com.quarotor.y95country.BROADCAST_PLAYER_STOP")) {
                // With no selected podcast, the tap is dropped entirely: the service is not
                // started and nothing is logged.
                if(BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent serviceIntent = new Intent(context, PodcastService.class);
                    serviceIntent.setAction("com.quarotor.y95country.ACTION_PLAYER_STOP");
                    ContextCompat.startForegroundService(context, serviceIntent);
                    // The podcast event is logged with null as its third argument, while the
                    // player event carries "lock screen" as its source.
                    Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
            else if( intent.getAction().equals("com.quarotor.y95country.BROADCAST_PLAYER_PLAY")) {
                // The play path applies the same selected-podcast check as stop, so both paths
                // behave alike when nothing is selected.
                if(BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent serviceIntent = new Intent(context, PodcastService.class);
                    serviceIntent.setAction("com.quarotor.y95country.ACTION_PLAYER_PLAY");
                    ContextCompat.startForegroundService(context, serviceIntent);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
        }
    }
}
