/*
 * Click handler that asks the host's playback service for the next track. It does nothing while no
 * service is bound, and a RemoteException from the call is dropped.
 */
package com.teltario.music.ui.fragments;

import android.os.RemoteException;
import android.view.View;

import com.teltario.music.MediaPlaybackService;

final class FastForwardClickListener implements View.OnClickListener {

    final PlaybackFragment host;

    FastForwardClickListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if(this.host.service != null) {
            try {
                long time = System.currentTimeMillis();
                // lastClickTime is shared with the rewind, play/pause and skip-next handlers, so a
                // tap here within 350 ms of any of their accepted taps is ignored.
                if(time - MediaPlaybackService.lastClickTime > 350L) {
                    MediaPlaybackService.lastClickTime = time;
                    this.host.service.next();
                }
            }
            catch(RemoteException remoteexception) {}
        }
    }
}
