/*
 * A MediaPlayer for the FM preview that records when preparation finishes and forwards prepared,
 * error and completion callbacks to its AudioPreviewForFM fragment.
 */
package com.teltario.music.ui.export;

import android.media.MediaPlayer;

final class AudioPreviewForFMPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
    AudioPreviewForFM preview;
    boolean prepared = false;

    private AudioPreviewForFMPlayer() {
    }

    // The argument is unused; it only selects this package-level constructor.
    AudioPreviewForFMPlayer(byte unused) {
        this();
    }

    /**
     * Until this runs no prepared listener is set, so prepared stays false.
     */
    public final void attachPreview(AudioPreviewForFM fragment) {
        this.preview = fragment;
        this.setOnPreparedListener(this);
        this.setOnErrorListener(this.preview);
        this.setOnCompletionListener(this.preview);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Set before forwarding, so the fragment already sees it as true inside its callback.
        this.prepared = true;
        this.preview.onPrepared(mp);
    }
}
