/*
 * Appends decoded items to the task's preview adapter; LoadMoreTask runs it on the UI thread
 * through runOnUiThread.
 */
package com.teltario.encoding;

import java.util.List;

final class AddItemsRunnable implements Runnable
{
  final LoadMoreTask task;
  final List items;
  
  AddItemsRunnable(final LoadMoreTask task, final List items)
  {
    this.task = task;
    this.items = items;
  }
  
  @Override
  public final void run()
  {
    task.previewListAdapter.addAll(items);
  }
}
