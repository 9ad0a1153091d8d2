/*
 * Stores the drag position as the user moves the FM preview's seek bar and applies it with seekTo
 * when the touch ends. Meanwhile isSeeking stops the progress updater from moving the bar.
 */
package com.teltario.music.ui.export;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPreviewForFM fragment;
    int seekPosition = 0;

    SeekBarListener(AudioPreviewForFM fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.fragment.fmPlayer != null) {
            // Only user changes are stored, so setProgress calls from the updater never replace
            // the seek target.
            this.seekPosition = progress;
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.fragment.isSeeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.fragment.isSeeking = false;
        if (this.fragment.fmPlayer != null) {
            this.fragment.fmPlayer.seekTo(this.seekPosition);
        }

    }
}
