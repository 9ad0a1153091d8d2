/*
 * Replaces the progress dialog's cancel-button action: instead of closing the dialog, it opens a
 * confirmation whose OK runs CancelConfirmListener and whose cancel only closes the confirmation.
 */
package com.teltario.rescan;

import android.app.AlertDialog;
import android.view.View;

import com.teltario.music.R;

final class CancelButtonListener implements View.OnClickListener
{
  final DialogShowListener dialogShow;
  
  CancelButtonListener(final DialogShowListener dialogShow)
  {
    this.dialogShow = dialogShow;
  }
  
  @Override
  public final void onClick(View view)
  {
    AlertDialog.Builder cancelConfirmDialog = new AlertDialog.Builder(dialogShow.rescanner.mContext);
    cancelConfirmDialog.setTitle(R.string.cancel_scanning_confirm_title);
    cancelConfirmDialog.setMessage(R.string.cancel_scanning_confirm_message);
    cancelConfirmDialog.setNegativeButton(R.string.cancel, null);
    cancelConfirmDialog.setPositiveButton(R.string.ok, new CancelConfirmListener(dialogShow.rescanner));
    cancelConfirmDialog.create().show();
  }
}
