/*
 * Ignores the click: onClick has an empty body, so this dialog button runs no code in the
 * activity.
 */
package com.teltario.ideditor;

import android.content.DialogInterface;

final class FlacIgnoreClickListener implements DialogInterface.OnClickListener {
    final FlacEditActivity activity;

    FlacIgnoreClickListener(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
