/*
 * Dialog click listener that branches on the albumArtChoiceFromFile flag set by
 * FileSourceListener: when the flag is false it asks the system for content to pick, otherwise it
 * starts an online lyrics search from the current artist, album and title fields.
 */
package com.teltario.id3editer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.teltario.id3editer.id3common.LyricsLoader;

final class FilePickClickListener implements DialogInterface.OnClickListener
{
    final ID3EditActivity activity;

    FilePickClickListener(final ID3EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (!this.activity.albumArtChoiceFromFile) {
            final ID3EditActivity activity = this.activity;
            try {
                // Request code 2 identifies this pick in the activity's result callback; if no app
                // handles GET_CONTENT, the exception is caught and a toast is shown instead.
                final Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("file/*");
                activity.startActivityForResult(intent, 2);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "No app found to choose a file", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            LyricsLoader.searchLyricsOnline(this.activity, this.activity.trackSource, this.activity.artistEdit.getText().toString(), this.activity.albumEdit.getText().toString(), this.activity.titleEdit.getText().toString());
        }
    }
}
