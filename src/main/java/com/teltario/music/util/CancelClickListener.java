/*
 * Does nothing on click; AlertDialog's own button handling closes the dialog.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   CancelClickListener() {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
