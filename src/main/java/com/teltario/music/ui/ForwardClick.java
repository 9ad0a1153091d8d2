/*
 * A click handler that asks the playback service for the next track.
 */
package com.teltario.music.ui;

import android.os.RemoteException;
import android.view.View;

import com.teltario.music.util.TrackActions;

final class ForwardClick implements View.OnClickListener {
    final BaseActivity activity;

    ForwardClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // With sService null the tap is ignored, and a RemoteException from the call is swallowed.
        try {
            if (TrackActions.sService != null) {
                TrackActions.sService.next();
            }
        } catch (RemoteException ex) {
        }
    }
}
