/*
 * Completion callback for single-path scans; it does nothing, and these scans leave pendingScans
 * unchanged.
 */
package com.teltario.rescan;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class SingleScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener
{
  final SingleScanRunnable scanRunnable;
  
  SingleScanCompleteListener(final SingleScanRunnable scanRunnable)
  {
    this.scanRunnable = scanRunnable;
  }
  
  @Override
  public final void onScanCompleted(final String inPath, final Uri uri)
  {
  }
}
