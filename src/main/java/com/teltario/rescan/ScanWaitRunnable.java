/*
 * After a confirmed cancel, waits on its own thread, polling every 100 ms, until pendingScans
 * reaches zero, then calls cancelScan to close the progress dialog.
 */
package com.teltario.rescan;

import android.util.Log;

final class ScanWaitRunnable implements Runnable
{
  final CancelConfirmListener confirmListener;
  
  ScanWaitRunnable(final CancelConfirmListener confirmListener)
  {
    this.confirmListener = confirmListener;
  }
  
  @Override
  public final void run()
  {
    while (confirmListener.rescanner.pendingScans > 0)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        // No need to interrupt
      }
    }
    
    Log.i("Rescan", "[Rescan stopped] Cancel scanning finished.");
    confirmListener.rescanner.cancelScan();
  }
}
