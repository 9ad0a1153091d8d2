package com.teltario.music.ui.fragments;

import com.teltario.music.theme.RepeatListener;

final class ThemeColorListener implements RepeatListener {

    final PlaybackFragment host;

    ThemeColorListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onRepeat(long id, int state) {
        // applyRepeat takes state before id, the reverse of onRepeat.
        PlaybackFragment.applyRepeat(this.host, state, id);
    }
}
