package com.teltario.music;

/**
 * Answers the app-state questions the code asks. Only the member the view layer calls so far;
 * the lifecycle tracking comes with the playback work.
 */
public final class AppState {

    public static boolean isActivityVisible() {
        return true;
    }
}
