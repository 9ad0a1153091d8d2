package com.teltario.music.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once an animation of the lyrics panel ends: the album-art pager behind the lyrics
 * once they have faded in, or the panel itself once it has faded out.
 */
final class HideViewAnimationListener implements Animation.AnimationListener {
    final View view;

    HideViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
