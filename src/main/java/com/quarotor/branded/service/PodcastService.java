/*
 * Looks up the episode in BrandedApplication on every start. play resumes the current player only
 * while the same Podcast object stays selected, and otherwise builds a new player.
 */
package com.quarotor.branded.service;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

/**
 * Plays the selected podcast; stop pauses it and play resumes it where it was.
 */
public class PodcastService extends PlayerService {
    /**
     * The episode that the current mediaPlayer was built for.
     */
    private Podcast podcast;

    public PodcastService() {
        super(2, NotificationPodcastPlayerBroadcastReceiver.class);
    }

    @Override
    protected String title() {
        // Throws NullPointerException when no podcast is selected.
        return BrandedApplication.getContext().getSelectedPodcast().getTitle();
    }

    @Override
    protected void play() {
        Podcast selected = BrandedApplication.getContext().getSelectedPodcast();
        // This is a reference comparison, so selecting another Podcast, even one with the same
        // URL, releases the player and starts from the beginning.
        if (mediaPlayer != null && selected == podcast) {
            mediaPlayer.start();
            return;
        }
        releasePlayer();
        podcast = selected;
        startPlayer(selected.getAudioUrl());
    }

    @Override
    protected void stop() {
        // Skips pause while the player is still preparing or is already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
