/*
 * Completion callback for scans of files matched by audio extension; it decrements pendingScans
 * under the rescanner's lock, pairing with scanDirectory's increment.
 */
package com.teltario.rescan;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaTypeScanListener implements MediaScannerConnection.OnScanCompletedListener
{
  final MediaRescanner rescanner;
  
  MediaTypeScanListener(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  @Override
  public final void onScanCompleted(final String path, final Uri uri)
  {
    synchronized (rescanner)
    {
      --rescanner.pendingScans;
    }
  }
}
