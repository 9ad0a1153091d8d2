/*
 * Redraws the progress bar on every animator frame, which is how ButteryProgressBar.onDraw sees
 * each new animated value.
 */
package com.teltario.commonui.syncprogress;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ButteryProgressBar progressBar;

    ProgressUpdateListener(ButteryProgressBar bar) {
        progressBar = bar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // invalidate() only schedules a redraw. onDraw then reads the animator's current value
        // itself.
        progressBar.invalidate();
    }

}
