/*
 * Listens to the auto-scroll animation. 50 ms after the animation starts, it posts ScrollYRunnable
 * to set the view's scrollY to the stored value. Only the start callback does anything.
 */
package com.teltario.music.lyricview;

import android.animation.Animator;
import android.os.Handler;

final class ScrollAnimationListener implements Animator.AnimatorListener {
    final LyricScrollView owner;
    /**
     * Value passed by scrollToLine: the previous scroll target, where the animation starts.
     */
    final int scrollY;

    ScrollAnimationListener(LyricScrollView parent, int nextScrollY) {
        this.owner = parent;
        this.scrollY = nextScrollY;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        new Handler().postDelayed(new ScrollYRunnable(this), 50);
    }
}
