/*
 * Rescans storage for the system media library and can also watch a directory tree for changes. A
 * full rescan shows a progress dialog, runs RescanTask, and walks storage in scanDirectory,
 * sending each audio file to the media scanner. pendingScans counts requests whose completion
 * callbacks have not yet arrived, and RescanTask and ScanWaitRunnable both wait for it to reach
 * zero. Cancelling runs from the dialog's cancel button or back key through a confirmation to
 * CancelConfirmListener. Watching keeps one DirObserver per directory and scans each reported
 * path.
 */
package com.teltario.rescan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.FileObserver;

import com.teltario.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class MediaRescanner extends FileObserver
{
  private final String TAG = "Rescan";
  Context mContext = null;
  ProgressDialog progressDialog = null;
  /**
   * Raised under this object's lock before each scan request and lowered in the completion
   * listeners; volatile because the wait loops read it from other threads without the lock.
   */
  volatile int pendingScans = 0;
  RescanTask scanTask = null;
  private String rootPath = null;
  private List<DirObserver> watchers = null;
  private int eventMask;
  
  final String[] audioExtensions = { "3gp", "mp4", "m4a", "aac", "ts", "flac", "mp3", "mid", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "ogg", "mkv", "wav" };
  
  public MediaRescanner(Context mContext)
  {
    // The base FileObserver path is empty and is not watched, since startWatching and stopWatching
    // are overridden without calling super.
    super("");
    this.mContext = mContext;
  }
  
  /**
   * Depth-first walk of dir; listFiles returns null for a non-directory or unreadable path, which
   * ends this level with no requests.
   */
  final void scanDirectory(final File dir, final String[] exts)
  {
    File[] files = dir.listFiles();
    
    if (files != null)
    {
      for (File f : files)
      {
        // Checked before every entry: once the task is cancelled or cleared, zeroing the count
        // lets the waiting loops finish.
        if (scanTask == null || scanTask.isCancelled())
        {
          pendingScans = 0;
          return;
        }
        
        if (f.isDirectory())
        {
          String path = f.getAbsolutePath();
          // These recording directories and everything under them are skipped.
          if (path.endsWith("AsusSoundRecorder") ||
            path.endsWith("callrecordings") ||
            path.endsWith("messagerecordings"))
          {
            continue;
          }
          
          scanDirectory(f, exts);
          
          continue;
        }
        
        if (null != exts)
        {
          // The suffix after the last dot is compared against audioExtensions, ignoring case, so
          // "/sdcard/Music/Song.MP3" matches "mp3"; a name with no dot yields an empty suffix and
          // matches nothing.
          for (String ext : audioExtensions)
          {
            if (scanTask == null || scanTask.isCancelled())
            {
              pendingScans = 0;
              return;
            }
            
            String postFix = "";
            String filePath = f.getAbsolutePath();
            
            if (filePath.lastIndexOf(".") != -1 &&
                filePath.lastIndexOf(".") != 0)
            {
              postFix = filePath.substring(filePath.lastIndexOf(".") + 1);
            }
            
            if (postFix.equalsIgnoreCase(ext))
            {
              if (scanTask == null || scanTask.isCancelled())
              {
                pendingScans = 0;
                return;
              }
              
              // The count rises before the request, so the completion callback's decrement cannot
              // happen first. Both run under this lock, as they come on different threads.
              synchronized (this)
              {
                ++pendingScans;
              }
              MediaScannerConnection.scanFile(mContext, new String[]{f.getAbsolutePath()}, null, new MediaTypeScanListener(this));
            }
          }
        }
        else
        {
          // With exts null, every file is sent to the scanner whatever its type.
          if (scanTask == null || scanTask.isCancelled())
          {
            pendingScans = 0;
            return;
          }
          
          synchronized (this)
          {
            ++pendingScans;
          }
          MediaScannerConnection.scanFile(mContext, new String[]{f.getAbsolutePath()}, null, new AllFilesScanListener(this));
        }
      }
    }
  }

  public final void cancelScan()
  {
    // Zeroed first so any wait loop stops; cancel(true) interrupts the task thread, and the dialog
    // is closed only if showing.
    pendingScans = 0;
    if (scanTask != null)
    {
      scanTask.cancel(true);
      scanTask = null;
    }
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
  }
  
  private final DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);
  
  public final void startRescan(final Context context)
  {
    mContext = context;
    
    // A running scan is stopped and its dialog closed before a new one starts.
    cancelScan();
    
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), new DismissClickListener(this));
    progressDialog.setOnShowListener(new DialogShowListener(this));
    progressDialog.setTitle(R.string.rescan_title);
    progressDialog.setMessage(mContext.getString(R.string.rescan_message));
    progressDialog.setOnKeyListener(keyListener);
    // Not cancelable, so back does not close the dialog directly; keyListener turns it into a
    // confirmation instead.
    progressDialog.setCancelable(false);
    progressDialog.show();
    
    // The dialog is created and shown before the task starts, because the task reads
    // progressDialog as soon as it runs.
    scanTask = new RescanTask(this);
    scanTask.execute();
  }

  @Override
  public void onEvent(final int event, String path)
  {
    // Expects watchers built by startWatching. A path not yet watched gets its own observer, and
    // the path is scanned on a new thread either way.
    List<String> watchedDir = new ArrayList<String>();
    
    for (int i = 0; i < watchers.size(); i++)
    {
      DirObserver observer = watchers.get(i);
      watchedDir.add(observer.getDirPath());
    }
    
    if (!watchedDir.contains(path))
    {
      DirObserver observer = new DirObserver(this, path, eventMask);
      watchers.add(observer);
      observer.startWatching();
    }
    
    (new Thread(new SingleScanRunnable(this, path))).start();
  }
  
  public void startWatching()
  {
    // Builds the observer list only once; stopWatching resets it to null so it can be rebuilt.
    if (watchers == null)
    {
      watchers = new ArrayList<DirObserver>();
      Stack<String> stack = new Stack<String>();
      stack.push(rootPath);
  
      // Iterative depth-first walk from rootPath using a stack, making one observer per directory
      // including the root; all start only after the tree is collected.
      while (!stack.empty())
      {
        String path_tmp = stack.pop();
        DirObserver observer = new DirObserver(this, path_tmp, eventMask);
        watchers.add(observer);
        
        File files[] = new File(path_tmp).listFiles();
        if (files != null)
        {
          for (int i = 0; i < files.length; i++)
          {
            if (files[i].isDirectory() &&
                !files[i].getName().equals(".") &&
                !files[i].getName().equals(".."))
            {
              stack.push(files[i].getPath());
            }
          }
        }
      }
  
      for (int i = 0; i < watchers.size(); i++)
      {
        DirObserver observer = watchers.get(i);
        observer.startWatching();
      }
    }
  }
  
  public void stopWatching()
  {
    if (watchers != null)
    {
      for (int i = 0; i < watchers.size(); i++)
      {
        DirObserver observer = watchers.get(i);
        observer.stopWatching();
      }
      
      watchers.clear();
      watchers = null;
    }
  }
}
