/*
 * Ignores the click: onClick has an empty body, so this dialog button runs no code in the
 * activity.
 */
package com.teltario.ideditor;

import android.content.DialogInterface;

final class M4aCancelClickListener implements DialogInterface.OnClickListener {
    final M4AEditActivity activity;

    M4aCancelClickListener(M4AEditActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
