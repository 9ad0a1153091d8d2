/*
 * Negative button handler with no action; the dialog still dismisses on click.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class NegativeNoOpListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
