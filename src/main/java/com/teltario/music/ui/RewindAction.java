/*
 * Repeat callback that sends each tick of a held button to BaseActivity.seekBackward for the
 * captured activity.
 */
package com.teltario.music.ui;

import com.teltario.music.theme.RepeatListener;

/**
 * Holding the mini player's previous button seeks backwards.
 */
final class RewindAction implements RepeatListener {
    final BaseActivity activity;

    RewindAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long durationMillis, int repeatCount) {
        // The arguments are in a different order here: repeatCount comes before durationMillis.
        BaseActivity.seekBackward(this.activity, repeatCount, durationMillis);
    }
}
