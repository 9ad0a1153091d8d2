/*
 * Positive button of the dialog built by MusicDataUtils.showDeleteDialog. A press runs
 * MusicDataUtils.deleteTracks on the stored list, whatever which is, so its elements must be
 * TrackSource.
 */
package com.teltario.music.util;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

final class DeleteTracksClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final List tracks;

    DeleteTracksClickListener(Context context, List tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicDataUtils.deleteTracks(context, tracks);
    }
}
