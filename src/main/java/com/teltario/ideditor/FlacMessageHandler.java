/*
 * Runs on the thread that created it and applies the results that background tasks post to the
 * FLAC editor. Message 1 updates the progress text, 2 fills the lyrics field, 3 completes a save,
 * and 4 reports a failed tag write without closing the editor itself. Other codes are ignored.
 */
package com.teltario.ideditor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.util.TrackActions;

@SuppressLint("HandlerLeak")
public final class FlacMessageHandler extends Handler {
    final FlacEditActivity activity;

    public FlacMessageHandler(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
             
            case 1:
                int totalTracks = msg.arg2;
                int currentTrack = msg.arg1;
                if (activity.progressDialog != null) {
                    // Positions are zero-based, so arg1 0 with arg2 12 shows 1/12.
                    activity.progressDialog.setMessage((currentTrack + 1) + "/" + totalTracks);
                    return;
                }
                return;
            case 2:
                String lyrics = (String) msg.obj;
                if (lyrics != null) {
                    activity.lyricsEdit.setText(lyrics);
                    return;
                }
                return;
        case 3:
                // With new image data, startAlbumArtUpdate continues the save. This branch returns
                // without dismissing the dialog or finishing the editor.
                if (activity.imageData != null) {
                    FlacEditActivity.startAlbumArtUpdate(activity, activity.imageData, String.valueOf(activity.trackSource.albumId));
                    return;
                }
                if (FlacEditActivity.updateMediaStore(activity, activity.trackSource, false)) {
                    FlacEditActivity.refreshTrackInDatabase(activity, activity.trackSource);
                } else if (!Arrays.equals(activity.lyricsEdit.getText().toString().getBytes(), activity.tagFields.getLyrics())) {
                    TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
                }
                activity.dismissProgress();
                activity.finish();
                return;
            // Tag writing failed
            case 4:
                activity.dismissProgress();
                TagUtils.showErrorToast(activity, 15);
                return;
            default:
                return;
        }
    }
}
