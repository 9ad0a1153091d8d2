/*
 * Pauses a playing FM preview and refreshes its play/pause control on any broadcast this receiver
 * gets.
 */
package com.teltario.music.ui.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NoisyReceiver extends BroadcastReceiver {
    final AudioPreviewForFM fragment;

    NoisyReceiver(AudioPreviewForFM fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // fmPlayer is read without a null check, so a player must exist while the receiver is
        // registered.
        if (this.fragment.fmPlayer.isPlaying()) {
            this.fragment.fmPlayer.pause();
            this.fragment.updatePlayPause();
        }

    }
}
