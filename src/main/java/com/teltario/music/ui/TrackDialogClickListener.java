/*
 * Dialog button handler bound to one track. Any button, whatever its which value, opens the
 * ringtone chooser for that track's audio id and title.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class TrackDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final TrackSource track;

    TrackDialogClickListener(BaseActivity activity, TrackSource track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(this.activity, this.track.audioId, this.track.mTitle);
    }
}
