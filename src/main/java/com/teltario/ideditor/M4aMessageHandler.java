/*
 * Runs on the thread that created it and applies what background work posts to the M4A editor.
 * Message 1 sets the progress text, 2 fills the lyrics field, 3 completes a save, and 4 reports a
 * failed tag write. Codes not listed pass through the switch with no effect.
 */
package com.teltario.ideditor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.util.TrackActions;

@SuppressLint("HandlerLeak")
public final class M4aMessageHandler extends Handler { 
    final M4AEditActivity activity;
    
    public M4aMessageHandler(M4AEditActivity activity) {
        this.activity = activity;
    } 
           
    @Override
    public final void handleMessage(Message msg) { 
        switch (msg.what) { 

        case 1: 
            int totalTracks = msg.arg2;
            int currentTrack = msg.arg1;
            if (activity.progressDialog != null) {
                // arg1 is zero-based, so arg1 0 with arg2 8 reads 1/8.
                activity.progressDialog.setMessage(currentTrack + 1 + "/" + totalTracks);
            }
            break;
            
        case 2:  
            String lyrics = (String) msg.obj;
            if (lyrics != null) {
                activity.lyricsEdit.setText(lyrics);
            }
            break;
            
        case 3: 
            // With art data pending, writeAlbumArt continues the save. The dialog is not dismissed
            // and the editor is not finished here.
            if (activity.artworkData != null) {
                M4AEditActivity.writeAlbumArt(activity, activity.artworkData, String.valueOf(activity.trackSource.albumId));
            }
            else {
                // updateMediaStore runs while tagReader is still set, and the reader is cleared
                // and dropped only afterwards. The null check skips the clearing when the reader
                // was already dropped.
                boolean moved = M4AEditActivity.updateMediaStore(activity, activity.trackSource, false);
                if (activity.tagReader != null) { 
                    activity.tagReader.clear();
                    activity.tagReader = null;
                }
                if (moved) {
                    M4AEditActivity.refreshTrackDatabase(activity, activity.trackSource);
                }
                else {
                    // The current lyrics text is compared as bytes with originalTags, so the
                    // broadcast is sent only when the lyrics were edited.
                    if (!Arrays.equals(activity.lyricsEdit.getText().toString().getBytes(), activity.originalTags.getLyrics())) {
                        TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
                    }
                }
                activity.dismissProgressDialog();
                activity.finish();
            }
            break; 

        // Tag writing failed
        case 4:
            activity.dismissProgressDialog();
            TagUtils.showErrorToast(activity, 15);
            break;
        } 
    } 
}
