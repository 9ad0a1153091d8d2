/*
 * Handles a tap in the add-to-playlist dialog opened from a fragment. Row 0 starts CreatePlaylist
 * for a result under requestCode. Other rows add the stored tracks to the playlist whose id is in
 * the entry at the tapped index. The dialog is dismissed on every path, and an add failure ends in
 * a log line and a toast.
 */
package com.teltario.music.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.teltario.music.ui.dialogs.CreatePlaylist;
import com.teltario.music.ui.fragments.QueueFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class FragmentPlaylistClickListener implements AdapterView.OnItemClickListener {
    final Fragment fragment;
    final int requestCode;
    final AlertDialog dialog;
    final ArrayList playlistEntries;
    final List tracks;

    FragmentPlaylistClickListener(Fragment fragment, int requestCode, AlertDialog dialog,
            ArrayList playlistEntries, List tracks) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.dialog = dialog;
        this.playlistEntries = playlistEntries;
        this.tracks = tracks;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (position == 0) {
            Intent createPlayList = new Intent(fragment.getActivity(),
                    CreatePlaylist.class);
            // For a QueueFragment the request goes through its parent fragment, so the result
            // reaches the parent's onActivityResult rather than the queue fragment's.
            if (fragment instanceof QueueFragment) {
                ((QueueFragment) fragment).getParentFragment().startActivityForResult(createPlayList, requestCode);
                dialog.dismiss();
            } else {
                fragment.startActivityForResult(createPlayList, requestCode);
                dialog.dismiss();
            }
        } else {
            // Entries come from loadPlaylistEntries, so the list index matches the tapped position
            // and playlist_id holds a decimal string.
            HashMap<String, String> entry = (HashMap<String, String>) playlistEntries
                    .get(position);

            long playlistId = Long.parseLong(entry
                    .get("playlist_id"));

            entry.get("playlist_name");

            // Failures are logged and shown to the user, and the dialog is still dismissed below.
            try {
                // The fragment's activity is the context for the database, the broadcast and the
                // toasts.
                PlaylistUtils.addTracksToPlaylist(fragment.getActivity(), tracks, playlistId);
            } catch (Exception e) {
                Log.e(PlaylistUtils.TAG, "Add to playlist failed");
                Toast.makeText(fragment.getActivity(), "Could not add tracks to playlist",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }
}
