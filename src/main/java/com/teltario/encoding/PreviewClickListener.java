/*
 * Click handler for the preview dialog's "more" footer button; it keeps what the load-more task
 * needs and starts a task on each click.
 */
package com.teltario.encoding;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

final class PreviewClickListener implements View.OnClickListener
{
  final Context context;
  final PreviewAdapter adapter;
  final ListView listView;
  final LinearLayout footer;
  final TagStore store;
  final int itemType;
  final List items;
  
  PreviewClickListener(final Context context, final PreviewAdapter adapter, final ListView listView, final LinearLayout footer, final TagStore store, final int itemType, final List items)
  {
    this.context = context;
    this.adapter = adapter;
    this.listView = listView;
    this.footer = footer;
    this.store = store;
    this.itemType = itemType;
    this.items = items;
  }
  
  @Override
  public final void onClick(final View v)
  {
    // A fresh task is made per click, because an AsyncTask instance can execute only once; the
    // arguments follow the order doInBackground unpacks.
    LoadMoreTask task = new LoadMoreTask(context,
        adapter, listView, footer);
    task.execute(store, itemType, items);
  }
}
