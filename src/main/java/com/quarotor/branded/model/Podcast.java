/*
 * An immutable title and audio URL. PodcastService compares instances by reference, so an equal
 * new Podcast counts as a different episode.
 */
package com.quarotor.branded.model;

/**
 * A podcast episode that can be selected and played.
 */
public class Podcast {
    private final String title;
    private final String audioUrl;

    public Podcast(String title, String audioUrl) {
        this.title = title;
        this.audioUrl = audioUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
