/*
 * Dialog listener that starts downloading its track with the fragment's activity, whichever button
 * was pressed. DLNAFragment wraps it in ConfirmClickListener for the download menu item.
 */
package com.teltario.music.callback;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final DLNAFragment fragment;
    final TrackSource source;

    DeleteClickListener(DLNAFragment fragment, TrackSource source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadUtils.downloadTrack(fragment.getActivity(), source);
    }
}
