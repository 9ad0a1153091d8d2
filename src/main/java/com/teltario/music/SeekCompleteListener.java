/*
 * Clears the buffering state when a seek on the current player finishes; seeks reported by a
 * preloaded next player are ignored.
 */
package com.teltario.music;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final MultiPlayer multiPlayer;

    SeekCompleteListener(MultiPlayer player) {
        this.multiPlayer = player;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        if (mp == this.multiPlayer.currentPlayer) {
            this.multiPlayer.setBuffering(false);
        }
    }
}
