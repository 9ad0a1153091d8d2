/*
 * Starts the download of one fixed track when any dialog button is clicked, whichever button it
 * is. The fragment uses it as the deferred action of its download flow.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

final class TrackActionListener implements DialogInterface.OnClickListener {
    final CloudContentFragment fragment;
    final TrackSource track;

    TrackActionListener(CloudContentFragment fragment, TrackSource source) {
        this.fragment = fragment;
        this.track = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadUtils.downloadTrack(fragment.getActivity(), track);
    }
}
