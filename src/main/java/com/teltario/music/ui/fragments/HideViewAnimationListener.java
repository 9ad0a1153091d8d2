package com.teltario.music.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the lyrics have faded in, the album-art pager behind them is hidden.
 */
final class HideViewAnimationListener implements Animation.AnimationListener {
    final PlaybackFragment fragment;

    HideViewAnimationListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.viewPager.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
