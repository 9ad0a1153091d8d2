package com.teltario.music.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the now-playing screen from reaching the list behind it.
 */
final class PlaybackTouchListener implements View.OnTouchListener {
    final PlaybackFragment fragment;

    PlaybackTouchListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
