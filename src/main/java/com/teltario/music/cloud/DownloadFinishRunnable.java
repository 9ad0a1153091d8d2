/*
 * Completes a downloaded cloud file after the media scan: it finds the track by the handler's file
 * name, updates its record with the handler's cloudId, then finishes the handler.
 */
package com.teltario.music.cloud;

import android.util.Log;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

final class DownloadFinishRunnable implements Runnable {

    final CloudHandler handler;
    
    DownloadFinishRunnable(CloudHandler h) {
        handler = h;
    }
    
    @Override
    public final void run() {
        TrackSource track = TrackActions.findTrackByFileName(handler.mContext, handler.fileName);
        if (track != null) {
            long newRowId = track.audioId;
            String path = track.displayName;
            Log.i("AsusCloud", "Update " + TrackActions.updateTrackRecord(handler.mContext, handler.cloudId, track) 
                + " downloaded track: " + newRowId + " - " + path);
        }
        // Called last, even when no track is found, because CloudHandler.finish() clears the
        // mContext used above.
        handler.finish();
    }
    
}
