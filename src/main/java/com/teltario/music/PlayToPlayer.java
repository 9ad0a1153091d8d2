/*
 * Sends playback to a RemotePlayer built from the service's playToDevice, in place of the local
 * players its MultiPlayer base creates. Loading goes through setDataSource, and PlayToCallback
 * reports back: it sets isPrepared, which isInitialized returns, and isReleased, which makes start
 * reload the track. Preloading, volume and audio sessions have no remote counterpart, so those
 * overrides do nothing or return -1.
 */
package com.teltario.music;

import android.net.Uri;
import android.util.Log;

import com.teltario.music.remote.PlayerListener;
import com.teltario.music.remote.RemotePlayer;

final class PlayToPlayer extends MultiPlayer {
    private String dataSource;
    private RemotePlayer remotePlayer;
    final MediaPlaybackService service;
    PlayerListener remoteListener;

    public PlayToPlayer(MediaPlaybackService s) {
        super(s);
        this.dataSource = null;
        this.remoteListener = new PlayToCallback(this);
        this.service = s;
        this.remotePlayer = new RemotePlayer(s.playToDevice);
    }

    @Override
    public final boolean setDataSource(String dataSource) {
        boolean result = false;
        if (dataSource != null) {
            if (dataSource.startsWith("content://")) {
                dataSource = service.getPathFromUri(Uri.parse(dataSource));
            }
            result = true;
            this.dataSource = dataSource;
            this.isPrepared = false;
            this.isReleased = false;
            this.remotePlayer.loadTrack(dataSource);
            this.remotePlayer.connect();
            this.remotePlayer.registerListener(this.remoteListener);
            Log.d("AsusMusicService.PlayTo", "prepareDataSource: " + dataSource);
            this.remotePlayer.setDataSource(dataSource);
        }
        return result;
    }

    @Override
    public final void setNextDataSource(String dataSource) {
    }

    @Override
    public final long getDuration() {
        return this.remotePlayer.getDuration();
    }

    @Override
    public final long seekTo(long newPos) {
        Log.d("AsusMusicService.PlayTo", "RemotePlayer.seekTo: " + newPos);
        this.remotePlayer.seekTo((int) newPos);
        return newPos;
    }

    @Override
    public final int getAudioSessionId() {
        return -1;
    }

    @Override
    public final void setVolume(float vol) {
    }

    @Override
    public final boolean isInitialized() {
        return this.isPrepared;
    }

    @Override
    public final void pause() {
        Log.v("AsusMusicService.PlayTo", "[AsusPlayer.PlayTo] Pause: " + this.dataSource);
        this.remotePlayer.pause();
    }

    @Override
    public final long position() {
        // A positive remote position is saved in resumePosition, which MultiPlayer.start seeks to
        // once.
        long pos = this.remotePlayer.getCurrentPosition();
        if (pos > 0) {
            this.service.resumePosition = pos;
        }
        return pos;
    }

    @Override
    public final void release() {
        Log.v("AsusMusicService.PlayTo", "[AsusPlayer.PlayTo] release()");
        this.remotePlayer.release();
        // With dataSource cleared, a later start that finds isReleased set reloads nothing,
        // because setDataSource(null) returns false.
        this.dataSource = null;
    }

    @Override
    public final void start() {
        // After a release, start only reloads the track and returns; playback then begins from the
        // prepared callback if playWhenPrepared is set.
        if (this.isReleased) {
            Log.v("AsusMusicService.PlayTo", "Start with release RemotePlayer, re-setDataSource again...");
            setDataSource(this.dataSource);
            return;
        }
        // Applies a positive remote resume position once, then marks it used with -1.
        if (this.service.remoteResumePosition > 0) {
            this.remotePlayer.seekTo((int) this.service.remoteResumePosition);
            this.service.remoteResumePosition = -1;
        }
        Log.v("AsusMusicService.PlayTo", "[AsusPlayer.PlayTo] Play: " + this.dataSource);
        this.remotePlayer.start();
    }

    @Override
    public final void stop() {
        Log.v("AsusMusicService.PlayTo", "[AsusPlayer.PlayTo] Stop: " + this.dataSource);
        this.remotePlayer.pause();
        this.remotePlayer.release();
        // isInitialized reports false until the callback prepares a new track.
        this.isPrepared = false;
    }
}
