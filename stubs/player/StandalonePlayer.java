package player;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (served by no registry):
 * the intent is a plain view intent on the video's page; nothing is played here.
 */
public class StandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String apiKey, String videoId, int startMillis,
                                           boolean autoplay, boolean lightbox) {
        return PlayerIntents.createPlayVideoIntent(activity, videoId, true, true);
    }

    /** No player reports back, so every returned result is an unknown error. */
    public static InitializationResult getInitializationResult(Intent resultIntent) {
        return InitializationResult.UNKNOWN_ERROR;
    }
}
