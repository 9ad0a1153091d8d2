/*
 * On click, calls PlaybackFragment.togglePlayback for the host, with no debounce and no service
 * check.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {

    final PlaybackFragment host;

    RepeatClickListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View arg0) {
        PlaybackFragment.togglePlayback(host);
    }
}
