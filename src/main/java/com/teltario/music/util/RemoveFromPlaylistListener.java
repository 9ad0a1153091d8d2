/*
 * Confirm button handler for the playlist removal dialog: on click it deletes the stored playlist
 * id through removeFromPlaylist, which reports success with a broadcast and a toast.
 */
package com.teltario.music.util;

import android.content.Context;
import android.content.DialogInterface;

final class RemoveFromPlaylistListener implements DialogInterface.OnClickListener {
    final Context context;
    final long playlistId;
    final String title;

    RemoveFromPlaylistListener(Context context, long playlistId, String title) {
        this.context = context;
        this.playlistId = playlistId;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistUtils.removeFromPlaylist(context, playlistId);
    }
}
