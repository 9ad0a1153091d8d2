/*
 * Every 200 ms, moves the preview's seek bar to the player's current position. The move is skipped
 * while the user drags or while duration is 0.
 */
package com.teltario.music.ui.export;

final class ProgressUpdater implements Runnable {
    final AudioPreview preview;

    ProgressUpdater(AudioPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        if (this.preview.player != null && !this.preview.isSeeking && this.preview.duration != 0) {
            int i = this.preview.player.getCurrentPosition();
            int k = this.preview.duration;
            this.preview.seekBar.setProgress(this.preview.player.getCurrentPosition());
        }

        // Removing every pending callback and message before reposting keeps exactly one updater
        // queued on the handler.
        this.preview.progressHandler.removeCallbacksAndMessages(null);
        this.preview.progressHandler.postDelayed(new ProgressUpdater(this.preview), 200L);
    }
}
