/*
 * Pauses and resumes the FM preview as audio focus changes, then refreshes its play/pause control.
 * Once the player is gone, it only abandons focus.
 */
package com.teltario.music.ui.export;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioPreviewForFM fragment;

    AudioFocusListener(AudioPreviewForFM fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (this.fragment.fmPlayer == null) {
            this.fragment.audioManager.abandonAudioFocus(this);
        } else {
            switch (focusChange) {
                // -3 and -2 are the platform's transient focus losses. The flag is set only when
                // playback was running, so a later gain (1) resumes only in that case.
                case -3:
                case -2:
                    if (this.fragment.fmPlayer.isPlaying()) {
                        this.fragment.pausedForFocusLoss = true;
                        this.fragment.fmPlayer.pause();
                    }
                    break;
                case -1:
                    // Permanent loss (-1) clears the flag, so regaining focus does not restart
                    // playback.
                    this.fragment.pausedForFocusLoss = false;
                    this.fragment.fmPlayer.pause();
                    break;
                case 1:
                    if (this.fragment.pausedForFocusLoss) {
                        this.fragment.pausedForFocusLoss = false;
                        this.fragment.start();
                    }
            }

            this.fragment.updatePlayPause();
        }

    }
}
