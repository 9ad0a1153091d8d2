/*
 * Plays one audio URI from the launching intent in an AudioPreviewPlayer, which is given this
 * activity through attachPreview. After the asynchronous prepare, onPrepared sizes the seek bar in
 * milliseconds, starts playback and posts a ProgressUpdater on progressHandler. The activity
 * itself implements the error, completion, seek-bar, focus and click callbacks. Each start
 * requests audio focus, and onDestroy abandons it, unregisters the noisy receiver and releases the
 * player.
 */
package com.teltario.music.ui.export;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.music.R;

import java.io.IOException;

/**
 * Small player that another app opens with a VIEW intent for an audio file: the file's title, a
 * seek bar and play/pause. It pauses on losing audio focus and when the headphones are unplugged.
 */
public class AudioPreview extends Activity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
        AudioManager.OnAudioFocusChangeListener, View.OnClickListener {
    AudioPreviewPlayer player;
    /**
     * Set from touch start to touch stop on the seek bar.
     */
    boolean isSeeking = false;
    int duration = 0;
    SeekBar seekBar;
    Handler progressHandler = new Handler();
    private AudioManager audioManager;
    /**
     * Set only when a transient loss pauses a playing player, so that the next focus gain knows to
     * resume.
     */
    private boolean pausedForFocusLoss = false;
    private Button playPause;
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unplugging the headphones pauses a playing preview, and nothing here resumes it.
            if (player.isPlaying()) {
                player.pause();
                updatePlayPause();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Without a data URI there is nothing to play. The player stays null, so onDestroy skips
        // unregistering a receiver that was never registered.
        if (uri == null) {
            finish();
            return;
        }
        setContentView(R.layout.audio_preview);
        ((TextView) findViewById(R.id.title)).setText(AudioPreviewForFM.titleOf(this, uri));
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(this);
        playPause = (Button) findViewById(R.id.playpause);
        playPause.setOnClickListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        player = new AudioPreviewPlayer((byte) 0);
        player.attachPreview(this);
        try {
            player.setDataSource(this, uri);
            player.prepareAsync();
        } catch (IOException e) {
            // A failed setDataSource reaches onError as MEDIA_ERROR_UNKNOWN, which toasts and
            // finishes. The receiver and the player already exist at this point, so onDestroy
            // still cleans them up.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void onPrepared(MediaPlayer mp) {
        // The duration and the seek bar both use milliseconds. A 180000 ms track gives a max of
        // 180000, and a progress value goes straight to seekTo.
        duration = mp.getDuration();
        seekBar.setMax(duration);
        start();
        updatePlayPause();
        progressHandler.post(new ProgressUpdater(this));
    }

    /** Starts or resumes playback, holding the audio focus while it plays. */
    private void start() {
        // The focus request's result is not checked, so playback starts even if focus is refused.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        player.start();
    }

    private void updatePlayPause() {
        playPause.setText(player != null && player.isPlaying() ? R.string.preview_pause : R.string.preview_play);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until preparation finishes.
        if (!player.prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            start();
        }
        updatePlayPause();
    }

    /** A transient loss pauses and the gain resumes; a lasting loss pauses for good. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // If a focus callback arrives after onDestroy has released the player, it only gives up
        // the focus.
        if (player == null) {
            audioManager.abandonAudioFocus(this);
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (pausedForFocusLoss) {
                pausedForFocusLoss = false;
                start();
            }
        } else if (focusChange < 0) {
            // Focus losses are negative. LOSS_TRANSIENT or LOSS_TRANSIENT_CAN_DUCK while playing
            // sets the flag, so a later GAIN resumes. A plain LOSS clears the flag, so that pause
            // lasts. Ducking also pauses.
            pausedForFocusLoss = focusChange != AudioManager.AUDIOFOCUS_LOSS && player.isPlaying();
            player.pause();
        }
        updatePlayPause();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        isSeeking = false;
        if (player != null) {
            // The player seeks only when the touch is released, to the bar's position in
            // milliseconds.
            player.seekTo(bar.getProgress());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
        finish();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On completion the bar is pinned to its end.
        seekBar.setProgress(duration);
        updatePlayPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // All queued handler work is dropped first, so nothing posted to progressHandler runs
            // after the player is released.
            progressHandler.removeCallbacksAndMessages(null);
            unregisterReceiver(noisyReceiver);
            audioManager.abandonAudioFocus(this);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
