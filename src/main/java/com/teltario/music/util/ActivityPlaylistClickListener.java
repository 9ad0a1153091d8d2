/*
 * Handles a tap in the add-to-playlist dialog opened from an activity. Row 0 starts CreatePlaylist
 * for a result under requestCode. Any other row reads the playlist id from the entry at the same
 * index and adds the stored tracks to that playlist. The dialog is dismissed on both paths.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.teltario.music.ui.dialogs.CreatePlaylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ActivityPlaylistClickListener implements AdapterView.OnItemClickListener {
    final Activity activity;
    final int requestCode;
    final AlertDialog dialog;
    /**
     * Rows built by loadPlaylistEntries, so a list index always equals the tapped row position.
     */
    final ArrayList playlistEntries;
    final List tracks;

    ActivityPlaylistClickListener(Activity activity, int requestCode, AlertDialog dialog,
            ArrayList playlistEntries, List tracks) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.dialog = dialog;
        this.playlistEntries = playlistEntries;
        this.tracks = tracks;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Position 0 is the create entry, so its -1 id is never used to add tracks.
        if (position == 0) {
            Intent createPlayList = new Intent(activity,
                    CreatePlaylist.class);
            activity.startActivityForResult(createPlayList, requestCode);
            dialog.dismiss();
        } else {
            HashMap<String, String> entry = (HashMap<String, String>) playlistEntries
                    .get(position);

            // playlist_id holds the decimal string that loadPlaylistEntries wrote from the
            // playlist row.
            long playlistId = Long.parseLong(entry
                    .get("playlist_id"));

            entry.get("playlist_name");

            // Any failure is logged and shown to the user, and the dialog is dismissed either way.
            try {
                PlaylistUtils.addTracksToPlaylist(activity, tracks, playlistId);
            } catch (Exception e) {
                Log.e(PlaylistUtils.TAG, "Add to playlist failed");
                e.printStackTrace();
                Toast.makeText(activity, "Could not add tracks to playlist",
                        Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();
        }
    }
}
