/*
 * Toggles playback on the shared service in TrackActions.sService: it pauses when
 * TrackActions.isPlaying reports true and plays otherwise.
 */
package com.teltario.music.ui;

import android.os.RemoteException;
import android.view.View;

import com.teltario.music.util.TrackActions;

/**
 * The mini player's play/pause button.
 */
final class PlayPauseClick implements View.OnClickListener {
    final BaseActivity activity;

    PlayPauseClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            // With no service bound, the tap does nothing. A RemoteException from the service is
            // swallowed, and the click returns quietly.
            if (TrackActions.sService != null) {
                if (TrackActions.isPlaying()) {
                    TrackActions.sService.pause();
                } else {
                    TrackActions.sService.play();
                }
            }
        } catch (RemoteException ex) {
        }
    }
}
