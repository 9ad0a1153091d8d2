/*
 * Drives the lyrics highlight as a self-rescheduling loop, where each message asks the fragment
 * for the delay until the next step.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;

import com.teltario.music.util.TrackActions;

/**
 * Message 1 moves the lyrics highlight and, while playing, schedules the next move.
 */
final class UpdateHandler extends Handler {
    final PlaybackFragment fragment;

    UpdateHandler(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 1) {
            long delay = PlaybackFragment.updateLyricsPosition(fragment);
            // Once playback stops, nothing is posted again, so the loop ends until another message
            // 1 arrives.
            if (TrackActions.isPlaying()) {
                fragment.scheduleLyrics(delay);
            }
        }
    }
}
