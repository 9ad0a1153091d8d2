package com.teltario.encoding;

/**
 * If onPostExecute has already removed the "more" footer, removeFooterView returns false and no
 * loading footer is added.
 */
final class FooterToggleRunnable implements Runnable
{
  final LoadMoreTask task;
  
  FooterToggleRunnable(final LoadMoreTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void run()
  {
    // show the loading footer only if the "more" footer was still attached
    if (task.candidateList.removeFooterView(task.moreFooterContent))
    {
      task.candidateList.addFooterView(task.loadingFooterContent);
    }
  }
}
