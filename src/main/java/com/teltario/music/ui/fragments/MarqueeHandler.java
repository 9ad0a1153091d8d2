package com.teltario.music.ui.fragments;

import android.os.Handler;

/**
 * The now-playing screen's idle handler; nothing posts to it.
 */
final class MarqueeHandler extends Handler {
    final PlaybackFragment fragment;

    MarqueeHandler(PlaybackFragment fragment) {
        this.fragment = fragment;
    }
}
