/*
 * Click handler for going back. With a bound service and past the shared 350 ms debounce on
 * lastClickTime, it either asks the service for the previous track or restarts the current one.
 * Any RemoteException is dropped.
 */
package com.teltario.music.ui.fragments;

import android.os.RemoteException;
import android.view.View;

import com.teltario.music.MediaPlaybackService;

final class RewindClickListener implements View.OnClickListener {

    final PlaybackFragment host;

    RewindClickListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if(this.host.service != null) {
            try {
                long time = System.currentTimeMillis();
                if(time - MediaPlaybackService.lastClickTime > 350L) {
                    MediaPlaybackService.lastClickTime = time;
                    // Within the first two seconds go to the previous track, else restart this one
                    if(this.host.service.position() < 2000L) {
                        // For example, at position 1500 ms prev() is called. At 2000 ms or later
                        // the service seeks to 0 and play() is called.
                        this.host.service.prev();
                    }
                    else {
                        this.host.service.seek(0L);
                        this.host.service.play();
                    }
                }
            }
            catch(RemoteException remoteexception) {}
        }
    }
}
