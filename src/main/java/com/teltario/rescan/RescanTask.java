/*
 * Background task behind a full rescan. It walks the secondary storage named by SECONDARY_STORAGE,
 * if set, then primary external storage. It waits until every scan request has completed and then
 * dismisses the progress dialog.
 */
package com.teltario.rescan;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class RescanTask extends AsyncTask
{
  final MediaRescanner rescanner;
  
  public RescanTask(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  private Boolean scanStorage()
  {
    try
    {
      Log.v("Rescan", "Scan start: " + rescanner.progressDialog.isShowing());
      String sdCardDirectoryPath = System.getenv("SECONDARY_STORAGE");
      if (sdCardDirectoryPath != null)
      {
        rescanner.scanDirectory(new File(sdCardDirectoryPath), rescanner.audioExtensions);
      }
      
      File externalStorageDirectory = Environment.getExternalStorageDirectory();
      if (externalStorageDirectory != null)
      {
        rescanner.scanDirectory(externalStorageDirectory, rescanner.audioExtensions);
      }
    }
    catch (Exception e)
    {
      // A failure during the walk is logged, and the wait below still runs for the requests
      // already sent.
      Log.e("Rescan", e.toString(), e);
    }
    
    Log.v("Rescan", "Send scanning requests finished: " + rescanner.progressDialog.isShowing());
    
    // Polls every 5 ms. cancel(true) interrupts the sleep, which is logged, and the loop continues
    // until scanDirectory or cancelScan zeroes the count.
    while (rescanner.pendingScans > 0)
    {
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        Log.i("Rescan", "[Rescan cancel] Cancel rescanning by user.");
      }
    }
    
    return true;
  }
  
  @Override
  public final Object doInBackground(final Object[] arg0)
  {
    return scanStorage();
  }
  
  @Override
  protected final void onPostExecute(final Object result)
  {
    Log.v("Rescan", "onPostExecute ReScanHintDialog.isShowing(): " + rescanner.progressDialog.isShowing());
    // Runs only after a normal finish; a cancelled AsyncTask skips onPostExecute, so
    // ScanWaitRunnable closes the dialog instead.
    if (rescanner.progressDialog != null && rescanner.progressDialog.isShowing())
    {
    	rescanner.progressDialog.dismiss();
    }
  }
}
