/*
 * Cancel button handler that does nothing; AlertDialog closes itself after the click.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class CancelNoOpListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
