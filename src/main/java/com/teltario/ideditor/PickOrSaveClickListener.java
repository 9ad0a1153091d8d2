package com.teltario.ideditor;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class PickOrSaveClickListener implements DialogInterface.OnClickListener {
    final M4AEditActivity activity;

    PickOrSaveClickListener(M4AEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        M4AEditActivity m4AEditActivity;
        // The flag becomes case 2 when true and case 1 when false, so no other case can run.
        switch (this.activity.albumArtChoiceMade ? 2 : 1) {
            case 1:
                m4AEditActivity = this.activity;
                try {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("file/*");
                    // The picked file comes back to the activity's onActivityResult with request
                    // code 2.
                    m4AEditActivity.startActivityForResult(intent, 2);
                    return;
                } catch (ActivityNotFoundException e) {
                    // With no app able to pick a file, only this short toast appears and no
                    // request is made.
                    Toast.makeText(activity, "No app found to choose a file", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                com.teltario.id3editer.id3common.LyricsLoader.searchLyricsOnline(this.activity, this.activity.trackSource,
                        this.activity.artistEdit.getText().toString(), this.activity.albumEdit.getText().toString(),
                        this.activity.titleEdit.getText().toString());
                break;
        }
    }
}
