/*
 * Finishes the owning HideFoldersActivity when the dialog button it is attached to is pressed;
 * which button is ignored.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;

final class HideFoldersFinishListener implements DialogInterface.OnClickListener {

    final HideFoldersActivity activity;

    HideFoldersFinishListener(HideFoldersActivity hideFoldersActivity) {
        this.activity = hideFoldersActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
