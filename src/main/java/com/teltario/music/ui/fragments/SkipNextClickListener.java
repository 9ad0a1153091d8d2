/*
 * On click, calls PlaybackFragment.cycleRepeat for the host once the shared 350 ms debounce on
 * MediaPlaybackService.lastClickTime passes. A tap within 350 ms of an accepted tap on any
 * debounced button is dropped.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.MediaPlaybackService;

final class SkipNextClickListener implements View.OnClickListener {

    final PlaybackFragment host;

    SkipNextClickListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View arg0) {
        long time = System.currentTimeMillis();
        if(time - MediaPlaybackService.lastClickTime > 350L) {
            MediaPlaybackService.lastClickTime = time;
            PlaybackFragment.cycleRepeat(this.host);
        }
    }
}
