/*
 * Repeat callback that forwards each tick to the fragment's static forward-scan method.
 */
package com.teltario.music.ui.fragments;

import com.teltario.music.theme.RepeatListener;

/**
 * Holding the now-playing forward button scans forwards.
 */
final class ThemeChangeListener implements RepeatListener {
    final PlaybackFragment fragment;

    ThemeChangeListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRepeat(long durationMillis, int repeatCount) {
        // The count and the hold time pass through unchanged, with count first.
        PlaybackFragment.scanForward(fragment, repeatCount, durationMillis);
    }
}
