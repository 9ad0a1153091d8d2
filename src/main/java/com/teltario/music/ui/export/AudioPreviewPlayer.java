/*
 * A MediaPlayer for the preview that records when preparation finishes and forwards prepared,
 * error and completion callbacks to its AudioPreview fragment.
 */
package com.teltario.music.ui.export;

import android.media.MediaPlayer;

final class AudioPreviewPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
    AudioPreview preview;
    boolean prepared = false;

    private AudioPreviewPlayer() {
    }

    // The argument is unused; it only selects this package-level constructor.
    AudioPreviewPlayer(byte unused) {
        this();
    }

    /**
     * Until this runs no prepared listener is set, so prepared stays false.
     */
    public final void attachPreview(AudioPreview fragment) {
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
