package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (served by no
 * registry): the error dialog is a plain AlertDialog.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    UNKNOWN_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * requestCode is ignored; the library's dialog starts its fix with it.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("No YouTube player is installed.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
