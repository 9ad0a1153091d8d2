/*
 * On click, calls PlaybackFragment.toggleShuffle for the host once the 350 ms debounce on the
 * shared MediaPlaybackService.lastClickTime passes. No service check is made here.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.MediaPlaybackService;

final class PlayPauseClickListener implements View.OnClickListener {

    final PlaybackFragment host;

    PlayPauseClickListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        long time = System.currentTimeMillis();
        // Ignore clicks that come within 350 ms of the last one
        if(time - MediaPlaybackService.lastClickTime > 350L) {
            MediaPlaybackService.lastClickTime = time;
            PlaybackFragment.toggleShuffle(this.host);
        }
    }
}
