/*
 * Forwards remote player events to the owning PlayToPlayer and its service. onPause marks the
 * remote track prepared and may start playback, onPlay runs the same end-of-track messages as a
 * local track end, onCompletion marks the remote player released and pauses it, and onInfo
 * schedules the service's playback error handling; the other callbacks only log.
 */
package com.teltario.music;

import android.text.format.DateUtils;
import android.util.Log;

import com.teltario.music.remote.PlayerListener;

final class PlayToCallback implements PlayerListener {
    private final PlayToPlayer playTo;

    PlayToCallback(PlayToPlayer p) {
        this.playTo = p;
    }

    @Override
    public final void onFlagChanged(Boolean isActive) {
        Log.v("AsusMusicService.PlayTo", "onUpdatePlayerStatus: " + isActive);
    }

    @Override
    public final void onProgress(int progressInPercentage) {
        Log.v("AsusMusicService.PlayTo", "onBuffering: " + progressInPercentage);
    }

    @Override
    public final void onPlay() {
        Log.v("AsusMusicService.PlayTo", "onPlaybackCompleted");
        // Holds the wake lock for MINUTE_IN_MILLIS / 2 = 30000 ms and sends handler messages 1 and
        // 2, the same timeout and pair TrackCompletionListener uses when a local track ends.
        playTo.service.wakeLock.acquire(DateUtils.MINUTE_IN_MILLIS / 2);
        playTo.mHandler.sendEmptyMessage(1);
        playTo.mHandler.sendEmptyMessage(2);
    }

    @Override
    public final void onPause() {
        Log.v("AsusMusicService.PlayTo", "onPrepared");
        playTo.isPrepared = true;
        // Playback starts here only if the service asked to play once preparation finished.
        if (playTo.service.playWhenPrepared) {
            playTo.service.play();
            playTo.service.notifyChange("com.android.music.metachanged");
        }
    }

    @Override
    public final void onStop() {
        Log.v("AsusMusicService.PlayTo", "onSeekCompleted");
    }

    @Override
    public final void onCompletion() {
        Log.v("AsusMusicService.PlayTo", "onReleased");
        // Flagging released makes the next PlayToPlayer.start reload the data source instead of
        // starting.
        playTo.isReleased = true;
        playTo.pause();
    }

    @Override
    public final void onInfo(int what, int extra) {
        Log.e("AsusMusicService.PlayTo", "onError: [" + what + ", " + extra + "]");
        // Schedules the service's playbackErrorRunnable on its main handler after 1500 ms.
        playTo.service.mainHandler.postDelayed(playTo.service.playbackErrorRunnable, 1500);
    }

    @Override
    public final void onError(int what, int extra) {
        Log.i("AsusMusicService.PlayTo", "onInfo: [" + what + ", " + extra + "]");
    }
}
