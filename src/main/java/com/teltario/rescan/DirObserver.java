/*
 * Watches one directory and forwards each event that names a child to MediaRescanner.onEvent as
 * the joined path, so "a.mp3" under "/sdcard/Music" becomes "/sdcard/Music/a.mp3"; null-path
 * events are dropped.
 */
package com.teltario.rescan;

import android.os.FileObserver;

final class DirObserver extends FileObserver
{
  final MediaRescanner rescanner;
  private String dirPath = null;
  
  public DirObserver(final MediaRescanner rescanner, String path, int mask)
  {
    super(path, mask);
    this.rescanner = rescanner;
    this.dirPath = path;
  }
  
  public String getDirPath()
  {
    return dirPath;
  }

  @Override
  public void onEvent(int event, String path)
  {
    if (path != null)
    {
      String wholePath = dirPath + "/" + path;
      rescanner.onEvent(event, wholePath);
    }
  }
}
