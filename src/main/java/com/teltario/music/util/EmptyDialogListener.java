/*
 * Cancel handler for the source picker; clicking it only lets the dialog close.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
