package com.teltario.music.ui.fragments;

import com.teltario.music.theme.RepeatListener;

final class ThemeColorListener implements RepeatListener {

    final PlaybackFragment host;

    ThemeColorListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onRepeat(long id, int state) {
        // scanBackward takes the count before the hold time, the reverse of onRepeat.
        PlaybackFragment.scanBackward(this.host, state, id);
    }
}
