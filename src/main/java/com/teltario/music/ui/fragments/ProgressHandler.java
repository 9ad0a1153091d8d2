package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 updates the playback position and schedules the next update.
 */
final class ProgressHandler extends Handler {
    final PlaybackFragment fragment;

    ProgressHandler(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.scheduleProgress(fragment.updateProgress());
        }
    }
}
