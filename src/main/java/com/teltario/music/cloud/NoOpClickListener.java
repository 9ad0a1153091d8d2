/*
 * Dialog button listener that does nothing, so the button only dismisses the dialog.
 */
package com.teltario.music.cloud;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
