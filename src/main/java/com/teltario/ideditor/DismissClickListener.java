/*
 * Dialog click listener whose click takes no action; it keeps the editor activity reference but
 * never reads it.
 */
package com.teltario.ideditor;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final M4AEditActivity activity;

    DismissClickListener(M4AEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
