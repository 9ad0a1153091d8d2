/*
 * Resumes playback when a phone call ends, but only if the service had paused for a transient
 * audio focus loss; ringing and off-hook states are only logged.
 */
package com.teltario.music;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class PhoneListener extends PhoneStateListener {

    final MediaPlaybackService service;

    public PhoneListener(MediaPlaybackService service) {
        this.service = service;
        Log.i("AsusMusicService", "PhoneListener constructor");
    }

    @Override
    public final void onCallStateChanged(int state, String ignored) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("AsusMusicService", "CALL_STATE_RINGING");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("AsusMusicService", "CALL_STATE_OFFHOOK");
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("AsusMusicService", "CALL_STATE_IDLE  mPausedByTransientLossOfFocus = "
                        + this.service.pausedByTransientFocusLoss);
                if (this.service.pausedByTransientFocusLoss) {
                    // Volume is set to zero before play(), so playback restarts silent; raising
                    // currentVolume again is left to the service.
                    this.service.currentVolume = 0.0f;
                    this.service.player.setVolume(this.service.currentVolume);
                    service.play();
                }
                break;
        }
    }
}
