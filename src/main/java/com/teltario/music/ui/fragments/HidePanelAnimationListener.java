package com.teltario.music.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the lyrics have faded out, their panel is hidden.
 */
final class HidePanelAnimationListener implements Animation.AnimationListener {
    final PlaybackFragment fragment;

    HidePanelAnimationListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.lyricsPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
