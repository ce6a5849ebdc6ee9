package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (served by no registry):
 * the intent is a plain view intent on the video's page; nothing is played here.
 */
public class YouTubeStandalonePlayer {

    /**
     * apiKey, startMillis, autoplay and lightbox are ignored, unlike the library.
     */
    public static Intent createVideoIntent(Activity activity, String apiKey, String videoId, int startMillis,
                                           boolean autoplay, boolean lightbox) {
        return YouTubeIntents.createPlayVideoIntentWithOptions(activity, videoId, true, true);
    }

    /** No player reports back, so every returned result is an unknown error. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent resultIntent) {
        return YouTubeInitializationResult.UNKNOWN_ERROR;
    }
}
