/*
 * Click handler that asks the shared playback service for the previous track with prev(), and does
 * nothing when no service is bound.
 */
package com.teltario.music.ui;

import android.os.RemoteException;
import android.view.View;

import com.teltario.music.util.TrackActions;

final class RewindClick implements View.OnClickListener {
    final BaseActivity activity;

    RewindClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (TrackActions.sService != null) {
                // A RemoteException from prev() is swallowed.
                TrackActions.sService.prev();
            }
        } catch (RemoteException ex) {
        }
    }
}
