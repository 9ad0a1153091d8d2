/*
 * Positive button of MusicDataUtils.confirmRetrieveTrack's dialog. A press runs
 * MusicDataUtils.restoreTrackToMediaStore with the context and track given at construction,
 * whatever which is.
 */
package com.teltario.music.util;

import android.content.Context;
import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;

final class RetrieveTrackClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final TrackSource track;

    RetrieveTrackClickListener(Context context, TrackSource track) {
        this.context = context;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicDataUtils.restoreTrackToMediaStore(context, track);
    }
}
