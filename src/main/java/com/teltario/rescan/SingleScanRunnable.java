/*
 * Sends one changed path to the media scanner from its own thread, outside the pendingScans
 * accounting and the progress dialog used by full rescans.
 */
package com.teltario.rescan;

import android.media.MediaScannerConnection;

final class SingleScanRunnable implements Runnable
{
  final MediaRescanner rescanner;
  final String path;
  
  SingleScanRunnable(final MediaRescanner rescanner, final String path)
  {
    this.rescanner = rescanner;
    this.path = path;
  }
  
  @Override
  public final void run()
  {
    MediaScannerConnection.scanFile(rescanner.mContext, new String[]{path}, null, new SingleScanCompleteListener(this));
  }
}
