/*
 * Dialog click listener that records FIRST_TIME as false, then acts on the
 * albumArtChoiceFromGallery flag set by SearchModeListener: when the flag is false it opens an
 * image picker, otherwise it logs an event and opens an online image search from the artist, album
 * and title fields.
 */
package com.teltario.id3editer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.util.Analytics;

final class FirstTimeClickListener implements DialogInterface.OnClickListener
{
    final ID3EditActivity activity;

    FirstTimeClickListener(final ID3EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Mode 0 opens the activity's private preferences, and apply commits the flag
        // asynchronously, so the click is not blocked.
        final SharedPreferences.Editor edit = this.activity.getPreferences(0).edit();
        edit.putBoolean("FIRST_TIME", false);
        edit.apply();
        if (!this.activity.albumArtChoiceFromGallery) {
            final ID3EditActivity activity = this.activity;
            try {
                final Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                // Request code 1 identifies this image pick in the activity's result callback.
                activity.startActivityForResult(intent, 1);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "No app found to choose a file", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Analytics.sendEvent("EditorTracking", "SearchFromInternet", "Album");
            TagUtils.openImageSearch(this.activity, this.activity.trackSource, this.activity.artistEdit.getText().toString(), this.activity.albumEdit.getText().toString(), this.activity.titleEdit.getText().toString());
        }
        // This event is sent after either branch, including when no picker app was found.
        Analytics.sendEvent("EditorTracking", "EditAlbumArt", "Done");
    }
}
