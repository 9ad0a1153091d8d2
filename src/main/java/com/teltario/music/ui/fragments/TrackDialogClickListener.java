/*
 * Dialog button callback that opens the ringtone chooser for the stored track's audioId and title,
 * whichever button was pressed. onContextItemSelected passes it to the permission check for menu
 * id 21.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class TrackDialogClickListener implements DialogInterface.OnClickListener {

    final MostPlayedFragment fragment;
    final TrackSource track;

    TrackDialogClickListener(MostPlayedFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(this.fragment.getActivity(),
            this.track.audioId, this.track.mTitle);
    }
}
