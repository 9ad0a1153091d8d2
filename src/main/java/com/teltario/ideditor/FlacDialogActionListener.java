/*
 * Runs one activity action for a dialog button. The action is chosen by the code fixed at
 * construction, not by which button was pressed.
 */
package com.teltario.ideditor;

import android.content.DialogInterface;

final class FlacDialogActionListener implements DialogInterface.OnClickListener {
    final FlacEditActivity activity;
    final int action;

    FlacDialogActionListener(FlacEditActivity act, int kind) {
        activity = act;
        action = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Codes 2, 4 and 5 close the editor and 3 reopens the album-art dialog. Any other code
        // does nothing, and the position of the default label does not change this.
        switch (action) {
             
            case 2:
                activity.finish();
                break;
             
            case 3:
                activity.showAlbumArtDialog();
                break;
             
            default:
                break;
            case 4:
            case 5:
                activity.finish();
                break;
        }
    }
}
