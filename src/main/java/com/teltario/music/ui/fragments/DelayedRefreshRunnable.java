package com.teltario.music.ui.fragments;

/**
 * Retries the track info and the progress once the track is ready.
 */
final class DelayedRefreshRunnable implements Runnable {
    final PlaybackFragment fragment;

    DelayedRefreshRunnable(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.updateTrackInfo(false);
            fragment.scheduleProgress(fragment.updateProgress());
        }
    }
}
