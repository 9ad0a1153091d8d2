/*
 * Dialog button handler that passes the track source captured at construction to
 * DownloadUtils.startDownload, with the activity as context.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

/**
 * Downloads the current cloud track once the user has agreed.
 */
final class QueueCallback implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final TrackSource source;

    QueueCallback(BaseActivity activity, TrackSource source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button this listener is set on starts the download, because which is not checked.
        DownloadUtils.startDownload(this.activity, this.source);
    }
}
