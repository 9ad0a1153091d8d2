/*
 * Every 200 ms, moves the FM preview's seek bar to the player's current position. The move is
 * skipped while the user drags or while duration is 0.
 */
package com.teltario.music.ui.export;

final class FmProgressUpdater implements Runnable {
    final AudioPreviewForFM fragment;

    FmProgressUpdater(AudioPreviewForFM fragment) {
        this.fragment = fragment;

    }

    @Override
    public final void run() {
        if (this.fragment.fmPlayer != null && !this.fragment.isSeeking && this.fragment.duration != 0) {
            int i = this.fragment.fmPlayer.getCurrentPosition();
            int k = this.fragment.duration;
            this.fragment.seekBar.setProgress(this.fragment.fmPlayer.getCurrentPosition());
        }

        // Removing every pending callback and message before reposting keeps exactly one updater
        // queued on the handler.
        this.fragment.progressHandler.removeCallbacksAndMessages(null);
        this.fragment.progressHandler.postDelayed(new FmProgressUpdater(this.fragment), 200L);
    }
}
