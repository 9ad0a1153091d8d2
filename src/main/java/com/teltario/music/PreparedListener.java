/*
 * Receives the prepared callback for both players of a MultiPlayer and updates state by which one
 * it was. For the current player it records readiness, applies a pending seek and starts playback
 * when the service asked for it; for a preloaded player it chains that player behind the current
 * one for a gapless switch.
 */
package com.teltario.music;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Marks whichever player called in as prepared.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final MultiPlayer multiPlayer;

    PreparedListener(MultiPlayer player) {
        this.multiPlayer = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        ((GaplessMediaPlayer) mp).prepared = true;
        if (mp == this.multiPlayer.currentPlayer) {
            if (multiPlayer.service.waitingForPrepare) {
                this.multiPlayer.service.waitPlayerPrepared(false);
            }
            this.multiPlayer.isPrepared = true;

            multiPlayer.setIsPlaying(false, true);
            // Buffering is cleared before the pending seek, so an http seek can set it again and
            // keep it until SeekCompleteListener runs.
            multiPlayer.isBuffering = false;
            // Any preload started before the current player became ready is released here.
            multiPlayer.setNextDataSource(null);
            if (this.multiPlayer.service.pendingSeekPosition > 0l) {
                multiPlayer.seekTo(multiPlayer.service.pendingSeekPosition);
                this.multiPlayer.service.pendingSeekPosition = 0L;
            }
            if (this.multiPlayer.service.playWhenPrepared) {
                this.multiPlayer.service.play();
            }
            this.multiPlayer.service.onPlayerPrepared();
        } else {
            try {
                this.multiPlayer.currentPlayer
                        .setNextMediaPlayer(this.multiPlayer.nextPlayer);
            } catch (IllegalStateException ex) {
                Log.e("AsusMusicService.Player", "IllegalStateException" + ex.getMessage());
            }
        }
    }
}
