/*
 * Drives local playback for MediaPlaybackService through a current GaplessMediaPlayer and an
 * optional preloaded next one. setDataSource resets the current player and starts asynchronous
 * preparation, and the shared listener objects react later: PreparedListener marks readiness and
 * chains the next player, TrackCompletionListener swaps it in, and ErrorListener recovers from
 * failures. Those listeners read and replace currentPlayer, nextPlayer and the flags here
 * directly, and post to mHandler, so setHandler has to run before playback events arrive.
 * Listening time is tracked in the service's playStartTime, set by start and consumed by pause and
 * stop.
 */
package com.teltario.music;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.teltario.music.util.Analytics;
import com.teltario.music.util.TrackActions;

import java.io.IOException;

/**
 * Wraps the current MediaPlayer plus an optional preloaded next one, chained with
 * setNextMediaPlayer so the next track starts without a gap. The player's prepared field is set
 * only by PreparedListener and cleared on stop and recovery.
 */
class MultiPlayer {
    GaplessMediaPlayer currentPlayer;
    boolean isBuffering;
    GaplessMediaPlayer nextPlayer;
    protected boolean isPrepared, isReleased;
    protected Handler mHandler;
    private boolean isPlaying;
    final MediaPlaybackService service;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public MultiPlayer(MediaPlaybackService service) {

        this.service = service;
        this.currentPlayer = new GaplessMediaPlayer();
        this.isPlaying = false;
        this.isBuffering = false;
        this.isReleased = false;
        this.isPrepared = false;
        this.completionListener = new TrackCompletionListener(this);
        this.preparedListener = new PreparedListener(this);
        this.errorListener = new ErrorListener(this);
        this.seekCompleteListener = new SeekCompleteListener(this);

        // Keeps the CPU running during playback with the screen off.
        this.currentPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Configures a player and begins prepareAsync, returning false if the source can't be set; the
     * prepared callback arrives later on PreparedListener. Exceptions other than the three caught
     * ones, such as an IllegalStateException from setDataSource, reach the caller.
     */
    private boolean setDataSourceImpl(MediaPlayer player,
            String path) {
        try {
            try
            {
                player.reset();
            }
            catch (IllegalStateException e)
            {
                // When reset fails, the current player is discarded and its fresh replacement
                // becomes the player configured below, whichever player was passed in.
                Log.e("AsusMusicService.Player", "C. setDataSourceImpl for "
                        + path + "  [" + e.getMessage() + "]");
                this.currentPlayer.release();
                this.currentPlayer = null;
                this.currentPlayer = new GaplessMediaPlayer();
                this.currentPlayer.setWakeMode(this.service, 1);
                player = this.currentPlayer;
            }

            ((GaplessMediaPlayer) player).prepared = false;
            ((GaplessMediaPlayer) player).dataSource = path;
            // The prepared listener is attached before prepareAsync so its callback is not missed;
            // the other listeners are attached only once setup has succeeded.
            player.setOnPreparedListener(this.preparedListener);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if ((path != null)
                    && (path.startsWith("content://")))
                player.setDataSource(this.service,
                        Uri.parse(path));
            else
                player.setDataSource(path);

            player.prepareAsync();
        } catch (IOException e) {
            Log.e("AsusMusicService.Player", "A. setDataSourceImpl for "
                    + path + "  [" + e.getMessage() + "]");
            return false;
        } catch (IllegalArgumentException e) {
            Log.e("AsusMusicService.Player", "B. setDataSourceImpl for "
                    + path + "  [" + e.getMessage()
                    + "]");
            return false;
        } catch (NullPointerException e) {
            Log.e("AsusMusicService.Player", "D. setDataSourceImpl for " + path
                    + "  [" + e.getMessage() + "]");
            return false;
        }
        player.setOnCompletionListener(this.completionListener);
        player.setOnErrorListener(this.errorListener);
        player.setOnSeekCompleteListener(this.seekCompleteListener);

        // Tells audio effect apps that a session is open; for a preloaded player this is the
        // current player's id, which the next player shares through setNextDataSource.
        Intent intent = new Intent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
                this.service.getPackageName());
        this.service.sendBroadcast(intent);
        return true;
    }

    final void setIsPlaying(boolean playing, boolean notify) {
        this.isPlaying = playing;
        if (notify)
            this.service.notifyChange("com.android.music.playstatechanged");
    }

    private String getTrackName() {

        return (this.service.getTrackName() == null) ? ""
                : this.service.getTrackName();
    }

    final void setBuffering(boolean buffering) {
        String dataSource = this.currentPlayer.dataSource;
        if ((dataSource != null) && (dataSource.startsWith("http"))) {
            this.isBuffering = buffering;
            this.service.notifyChange("com.android.music.playstatechanged");
        }
    }

    public final void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public boolean setDataSource(String path) {
        this.isPrepared = false;
        this.isReleased = false;

        // An http source is marked playing before it is prepared, without a broadcast; any other
        // source starts as not playing.
        if ((path != null) && (path.startsWith("http")))
            setIsPlaying(true, false);
        else
            setIsPlaying(false, false);
        return setDataSourceImpl(this.currentPlayer, path);
    }

    public void setNextDataSource(String path) {
        // Unchains first so the current player never hands off to a player that is about to be
        // released.
        this.currentPlayer.setNextMediaPlayer(null);
        if (this.nextPlayer != null) {
            try {
                this.nextPlayer.reset();
                this.nextPlayer.release();
            } catch (Exception e) {
            }
            this.nextPlayer = null;
        }
        if (path != null) {
            this.nextPlayer = new GaplessMediaPlayer();
            this.nextPlayer.setWakeMode(this.service, 1);
            // The new player joins the current audio session, so effects opened for that session
            // still apply after the gapless switch.
            this.nextPlayer.setAudioSessionId(getAudioSessionId());
            // A player that failed setup is released and cleared, leaving no preload.
            if ((!setDataSourceImpl(this.nextPlayer, path))
                    && (this.nextPlayer != null)) {
                try {
                    this.nextPlayer.reset();
                    this.nextPlayer.release();
                } catch (Exception e) {
                }
                this.nextPlayer = null;
            }
        }
    }

    public long getDuration() {
        return this.currentPlayer.getDuration();
    }

    public final boolean isPlaying() {
        return this.isPlaying;
    }

    public long seekTo(long position) {
        // For http sources buffering stays on until SeekCompleteListener clears it. The int cast
        // wraps positions above Integer.MAX_VALUE ms, about 24.8 days: 2147483648 becomes
        // -2147483648.
        setBuffering(true);
        this.currentPlayer.seekTo((int) position);
        return position;
    }

    /**
     * Returns -1 when the player can't report a session.
     */
    public int getAudioSessionId() {
        try {
            int i = this.currentPlayer.getAudioSessionId();
            return i;
        } catch (Exception e) {
        }
        return -1;
    }

    public void setVolume(float volume) {
        try {
            this.currentPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
        }
    }

    public boolean isInitialized() {
        // Reads the player's own flag, which PreparedListener sets, rather than isPrepared.
        if (this.currentPlayer.prepared)
            return true;
        return false;
    }

    public void pause() {

        // An unprepared player is left alone. The start time is zeroed after recording so stop
        // doesn't pass the same interval to Analytics again.
        if (this.currentPlayer.prepared) {
            Log.v("AsusMusicService.Player", "[AsusPlayer] Pause: "
                    + getTrackName());
            Analytics.recordListening(this.service.playStartTime, this.service.currentSource);
            this.service.playStartTime = 0L;
            this.currentPlayer.pause();
            this.service.playbackState.setPlayState(false);
        }
    }

    public long position() {
        try {
            long l = this.currentPlayer.getCurrentPosition();
            return l;
        } catch (IllegalStateException e) {
        }
        return 0L;
    }

    public void release() {
        // stop resets the current player first; release errors on either player are ignored, and
        // isReleased is set afterwards.
        stop();
        try {
            this.currentPlayer.release();
        } catch (Exception e) {

        }
        if (this.nextPlayer != null) {
            try {
                this.nextPlayer.reset();
                this.nextPlayer.release();
            } catch (Exception e) {
            }
        }
        this.isReleased = true;
    }

    public void start() {
        // Records a stack trace through TrackActions on every call.
        TrackActions.logException(new Exception("MultiPlayer.start called"));
        Log.v("AsusMusicService.Player", "[AsusPlayer] Play: "
                + getTrackName());
        this.service.playStartTime = System.currentTimeMillis();
        this.currentPlayer.start();
        // A positive resumePosition is applied once and then set to -1.
        if (this.service.resumePosition > 0l) {
            this.currentPlayer.seekTo((int) this.service.resumePosition);
            this.service.resumePosition = -1l;
        }
    }

    public void stop() {
        Log.v("AsusMusicService.Player", "[AsusPlayer] Stop: " + getTrackName());
        Analytics.recordListening(this.service.playStartTime, this.service.currentSource);
        this.service.playStartTime = 0L;
        // Reset may throw if the player is in an invalid state; the flags below are cleared
        // regardless, so a new setDataSource is needed before playing again.
        try {
            this.currentPlayer.reset();
        } catch (IllegalStateException ex) {
        }
        this.currentPlayer.prepared = false;
        this.isPrepared = false;
    }
}
