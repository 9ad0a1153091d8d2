/*
 * Key handler for the rescan progress dialog; only the back key is consumed, and every other key
 * falls through to default handling.
 */
package com.teltario.rescan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.teltario.music.R;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
  final MediaRescanner rescanner;
  
  BackKeyListener(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode,
      final KeyEvent event)
  {
    // back key asks for confirmation before cancelling
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      AlertDialog.Builder cancelConfirmDialog = new AlertDialog.Builder(rescanner.mContext);
      cancelConfirmDialog.setTitle(R.string.cancel_scanning_confirm_title);
      cancelConfirmDialog.setMessage(R.string.cancel_scanning_confirm_message);
      cancelConfirmDialog.setNegativeButton(R.string.cancel, null);
      cancelConfirmDialog.setPositiveButton(R.string.ok, new CancelConfirmListener(rescanner));
      // Shown only on key release, so one press that delivers a down and an up event opens one
      // dialog; returning true for both keeps back away from the progress dialog.
      if (event.getAction() == KeyEvent.ACTION_UP)
      {
        cancelConfirmDialog.create().show();
      }
      return true;
    }
    return false;
  }
}
