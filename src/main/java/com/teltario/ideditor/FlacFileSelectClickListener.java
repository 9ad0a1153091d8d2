/*
 * Handles the confirm button of the lyrics-source dialog. With artChangeFlag false (set by
 * FlacSourceRadioListener), it asks any app for a file through GET_CONTENT, and the result returns
 * under request code 2. With the flag true, it starts an online lyrics search from the current
 * artist, album and title fields.
 */
package com.teltario.ideditor;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.teltario.id3editer.id3common.LyricsLoader;

final class FlacFileSelectClickListener implements DialogInterface.OnClickListener {
    final FlacEditActivity activity;

    FlacFileSelectClickListener(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.artChangeFlag) {
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("file/*");
                activity.startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // If no app accepts the GET_CONTENT intent, startActivityForResult throws, and
                // only this toast is shown.
                Toast.makeText(activity, "No app found to choose a file", Toast.LENGTH_SHORT).show();
            }
        } else {
            LyricsLoader.searchLyricsOnline(activity, activity.trackSource, activity.artistEdit.getText().toString(), activity.albumEdit.getText().toString(), activity.titleEdit.getText()
                    .toString());
        }
    }
}
