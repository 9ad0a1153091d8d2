/*
 * Runs one M4A editor action for a dialog button. The action is chosen by the code given at
 * construction, whichever button was pressed.
 */
package com.teltario.ideditor;

import android.content.DialogInterface;

final class M4aDialogClickListener implements DialogInterface.OnClickListener {
    final M4AEditActivity activity;
    final int action;
    
    M4aDialogClickListener(M4AEditActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Codes 2, 4 and 5 finish the editor and 3 reopens the album-art dialog. Any other code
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
