/*
 * Handles the end of a track. With a preloaded next player, which MediaPlayer starts by itself
 * when it was chained through setNextMediaPlayer, the finished player is released, the next one is
 * promoted with its prepared flag and data source, and message 7 is sent; otherwise a 30000 ms
 * wake lock is held while messages 1 and 2 are handled. A mediatrackended broadcast goes out in
 * both cases.
 */
package com.teltario.music;

import android.content.Intent;
import android.media.MediaPlayer;

final class TrackCompletionListener implements MediaPlayer.OnCompletionListener {

    final MultiPlayer multiPlayer;

    TrackCompletionListener(MultiPlayer player) {
        this.multiPlayer = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (mp == multiPlayer.currentPlayer && multiPlayer.nextPlayer != null) {
            multiPlayer.currentPlayer.reset();
            multiPlayer.currentPlayer.release();
            multiPlayer.currentPlayer = multiPlayer.nextPlayer;
            // The promoted player's prepared flag and data source are copied while nextPlayer
            // still refers to it, before that field is cleared.
            multiPlayer.isPrepared = multiPlayer.nextPlayer.prepared;
            multiPlayer.service.currentDataSource = multiPlayer.nextPlayer.dataSource;
            multiPlayer.nextPlayer = null;
            this.multiPlayer.mHandler.sendEmptyMessage(7);
        } else {
            // Hold a temporary wakelock, with a timeout, while the
            // track-ended messages are handled.
            multiPlayer.service.wakeLock.acquire(30000);
            this.multiPlayer.mHandler.sendEmptyMessage(1);
            this.multiPlayer.mHandler.sendEmptyMessage(2);
        }
        Intent mediaTrackEnded = new Intent("com.android.music.mediatrackended");
        multiPlayer.service.sendBroadcast(mediaTrackEnded);
    }
}
