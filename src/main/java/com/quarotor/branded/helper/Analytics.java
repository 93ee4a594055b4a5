/*
 * Turns three kinds of player and podcast events into name and value pairs, drops the null values
 * and hands each set to FirebaseAnalytics as one event. A single shared instance serves every
 * caller.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

/**
 * Logs the players' events to Firebase Analytics, one event a call.
 */
public class Analytics {
    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static final Analytics INSTANCE = new Analytics();

    /**
     * The context is ignored, and every caller gets the same instance.
     */
    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String origin, Context context) {
        logEvent(context, "streaming_player", "action", action, "origin", origin);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String detail, Context context) {
        // A null podcast throws NullPointerException before anything is logged.
        logEvent(context, "podcast", "action", action, "podcast", podcast.getTitle(), "detail", detail);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String origin, Podcast podcast, Context context) {
        // event.name() logs the constant as written, AUDIO_PLAYBACK or AUDIO_PAUSE.
        logEvent(context, "podcast_player", "event", event.name(), "origin", origin, "podcast", podcast.getTitle());
    }

    /** Takes parameters as name, value pairs; a null value is left out. */
    private void logEvent(Context context, String event, String... params) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. For
        // example, ("action", "play", "origin", null) gives a bundle with only action=play.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                bundle.putString(params[i], params[i + 1]);
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
