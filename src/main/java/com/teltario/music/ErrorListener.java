/*
 * Handles MediaPlayer errors for both players of a MultiPlayer, choosing recovery from the error
 * kind and from which player failed. A failing preloaded next player is dropped quietly through
 * setNextDataSource(null), while failures on the current player show a toast and hand off to the
 * service. The return value follows the OnErrorListener contract: true stops the MediaPlayer from
 * calling its completion listener afterwards, and only the default branch returns false.
 */
package com.teltario.music;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    final MultiPlayer multiPlayer;

    ErrorListener(MultiPlayer player) {
        this.multiPlayer = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        boolean result = true;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("AsusMusicService.Player", "UNKNOWN Error: " + extra);
                // Acts only when the service has a current source and the extra code is not -107;
                // otherwise the error is just logged and counted as handled.
                if (extra != -107 && this.multiPlayer.service.currentSource != null) {
                    if (mp == this.multiPlayer.nextPlayer) {
                        this.multiPlayer.setNextDataSource(null);
                        break;
                    }
                    if (mp == this.multiPlayer.currentPlayer) {
                        Log.d("AsusMusicService.Player", "Unknown errpr for extra code: " + extra);
                        Toast.makeText(this.multiPlayer.service, R.string.play_error,
                                Toast.LENGTH_SHORT).show();
                        this.multiPlayer.service.mainHandler.post(this.multiPlayer.service.playbackErrorRunnable);
                    }
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("AsusMusicService.Player", "MEDIA_ERROR_SERVER_DIED");
                // Both prepared flags are cleared before the dead player is replaced, so
                // isInitialized reports false until a fresh player is prepared again; message 3
                // then goes to the MultiPlayer handler after 2000 ms.
                this.multiPlayer.isPrepared = false;
                ((GaplessMediaPlayer) mp).prepared = false;
                this.multiPlayer.currentPlayer.reset();
                this.multiPlayer.currentPlayer.release();
                this.multiPlayer.currentPlayer = new GaplessMediaPlayer();
                this.multiPlayer.currentPlayer.setWakeMode(multiPlayer.service, 1);
                this.multiPlayer.mHandler.sendMessageDelayed(this.multiPlayer.mHandler.obtainMessage(3), 2000);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.d("AsusMusicService.Player", "MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                Log.d("AsusMusicService.Player", "MEDIA_ERROR_UNSUPPORTED");
                break;
            }
            default: {
                if (mp == this.multiPlayer.nextPlayer) {
                    this.multiPlayer.setNextDataSource(null);
                    break;
                }

                Log.d("AsusMusicService.Player", "Error: " + what + "," + extra);
                Toast.makeText(this.multiPlayer.service, R.string.play_error,
                        Toast.LENGTH_SHORT).show();

                // Playback is stopped and the service moved to idle before the two change
                // broadcasts, so receivers see the stopped state; returning false then lets the
                // completion listener run too.
                this.multiPlayer.stop();
                multiPlayer.service.handlePlaybackError();
                multiPlayer.service.goToIdleState(false);
                multiPlayer.service.notifyChange("com.android.music.playstatechanged");
                multiPlayer.service.notifyChange("com.android.music.metachanged");
                result = false;
                break;
            }
        }
        return result;
    }
}
