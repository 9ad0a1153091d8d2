/*
 * Runs when cancellation is confirmed: it stops the scan task, marks the progress dialog as
 * stopping, and hands final cleanup to a background wait.
 */
package com.teltario.rescan;

import android.content.DialogInterface;
import android.widget.Button;

import com.teltario.music.R;

final class CancelConfirmListener implements DialogInterface.OnClickListener
{
  final MediaRescanner rescanner;
  
  CancelConfirmListener(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which)
  {
    if (rescanner.scanTask != null)
    {
      rescanner.scanTask.cancel(true);
      // Clearing the task also trips scanDirectory's cancellation checks, which zero pendingScans.
      rescanner.scanTask = null;
    }
    
    if (rescanner.progressDialog != null)
    {
      final Button toDisable = rescanner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      rescanner.progressDialog.setMessage(rescanner.mContext.getString(R.string.stop_rescanning_hint));
      if (toDisable != null)
      {
        // Disabling cancel prevents a second confirmation while the wait runs.
        toDisable.setEnabled(false);
      }
    }
    
    dialog.dismiss();
    
    (new Thread(new ScanWaitRunnable(this))).start();
  }
}
