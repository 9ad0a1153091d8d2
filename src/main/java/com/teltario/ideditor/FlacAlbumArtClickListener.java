/*
 * Handles the confirm button of the FLAC editor's album-art dialog. It first records that the
 * dialog has been seen. It then either opens an image picker or starts an online image search,
 * depending on the radioDirty choice that FlacFormatRadioListener keeps. A picked image comes back
 * to the activity's onActivityResult under request code 1.
 */
package com.teltario.ideditor;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.util.Analytics;

final class FlacAlbumArtClickListener implements DialogInterface.OnClickListener {
    final FlacEditActivity activity;

    FlacAlbumArtClickListener(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 is Context.MODE_PRIVATE, and apply writes FIRST_TIME=false in the background
        // without blocking the click.
        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
        editor.putBoolean("FIRST_TIME", false);
        editor.apply();
        if (!activity.radioDirty) {
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // If no app can handle ACTION_PICK, startActivityForResult throws, and the user
                // only sees a toast.
                Toast.makeText(activity, "No app found to choose a file", Toast.LENGTH_SHORT).show();
            }
        } else {
            Analytics.sendEvent("EditorTracking", "SearchFromInternet", "Album");
            TagUtils.openImageSearch(activity, activity.trackSource, activity.artistEdit.getText().toString(), activity.albumEdit.getText().toString(), activity.titleEdit.getText().toString());
        }
        // This event is sent on both branches, even when no picker app was found.
        Analytics.sendEvent("EditorTracking", "EditAlbumArt", "Done");
    }
}
