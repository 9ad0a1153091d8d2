/*
 * Empty click handler used as the cancel button of the removal dialog.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class NeutralNoOpListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
