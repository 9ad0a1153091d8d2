/*
 * Dialog button handler that does nothing but dismiss the dialog it belongs to.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
