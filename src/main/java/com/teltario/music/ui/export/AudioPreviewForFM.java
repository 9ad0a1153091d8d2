/*
 * Works like AudioPreview, but the seek, focus and noisy-headphone callbacks live in separate
 * SeekBarListener, AudioFocusListener and NoisyReceiver objects built with this activity, and the
 * click handler is an anonymous class. onPrepared sizes the seek bar, starts playback through
 * start and posts an FmProgressUpdater. titleOf is static and is also used by AudioPreview.
 * onDestroy drops handler work, unregisters the receiver, abandons focus and releases fmPlayer.
 */
package com.teltario.music.ui.export;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
public class AudioPreviewForFM extends Activity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    AudioPreviewForFMPlayer fmPlayer;
    AudioManager audioManager;
    boolean pausedForFocusLoss = false;
    boolean isSeeking = false;
    int duration = 0;
    SeekBar seekBar;
    Handler progressHandler = new Handler();
    private Button playPause;
    /**
     * This one instance is passed to both requestAudioFocus and abandonAudioFocus. A new object
     * would leave the focus held.
     */
    private final AudioFocusListener focusListener = new AudioFocusListener(this);
    private final NoisyReceiver noisyReceiver = new NoisyReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no data URI, fmPlayer stays null and onDestroy skips its cleanup, including
        // unregistering the receiver that was never registered.
        if (uri == null) {
            finish();
            return;
        }
        setContentView(R.layout.audio_preview);
        ((TextView) findViewById(R.id.title)).setText(titleOf(this, uri));
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playPause = (Button) findViewById(R.id.playpause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until preparation finishes.
                if (!fmPlayer.prepared) {
                    return;
                }
                if (fmPlayer.isPlaying()) {
                    fmPlayer.pause();
                } else {
                    start();
                }
                updatePlayPause();
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        fmPlayer = new AudioPreviewForFMPlayer((byte) 0);
        fmPlayer.attachPreview(this);
        try {
            fmPlayer.setDataSource(this, uri);
            fmPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException from setDataSource takes the onError path, which toasts and then
            // finishes.
            onError(fmPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * The title that the media library holds for the file, found by its path or media URI, or
     * else the last segment of the URI.
     */
    static String titleOf(Context context, Uri uri) {
        String[] projection = {MediaStore.Audio.Media.TITLE};
        Cursor cursor = null;
        // File URIs are matched by path against the DATA column of the external audio table.
        // Media-store URIs are queried directly. Any other URI skips the lookup.
        if ("file".equals(uri.getScheme())) {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.DATA + "=?", new String[] {uri.getPath()}, null);
        } else if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The first row's title is used, and the finally block closes the cursor even
                    // on this return.
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    public void onPrepared(MediaPlayer mp) {
        // The seek bar and the player both use milliseconds, so bar progress maps directly to a
        // seek position.
        duration = mp.getDuration();
        seekBar.setMax(duration);
        start();
        updatePlayPause();
        progressHandler.post(new FmProgressUpdater(this));
    }

    /** Starts or resumes playback, holding the audio focus while it plays. */
    void start() {
        // Each start requests transient focus. The result is ignored, so playback starts even if
        // focus is refused.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        fmPlayer.start();
    }

    void updatePlayPause() {
        playPause.setText(fmPlayer != null && fmPlayer.isPlaying() ? R.string.preview_pause : R.string.preview_play);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
        finish();
        // Returning true marks the error as handled.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On completion the bar moves to its end and the button label is reset.
        seekBar.setProgress(duration);
        updatePlayPause();
    }

    @Override
    protected void onDestroy() {
        if (fmPlayer != null) {
            // Handler work is dropped first, so nothing posted runs after the player is released.
            progressHandler.removeCallbacksAndMessages(null);
            unregisterReceiver(noisyReceiver);
            audioManager.abandonAudioFocus(focusListener);
            fmPlayer.release();
            fmPlayer = null;
        }
        super.onDestroy();
    }
}
