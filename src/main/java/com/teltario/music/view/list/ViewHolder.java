/*
 * Holds a row's label and icon views, stored in the row's tag for reuse.
 */
package com.teltario.music.view.list;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
  TextView label;
  ImageView icon;
  final TextListAdapter owner;
  
  ViewHolder(TextListAdapter adapter)
  {
    owner = adapter;
  }
}
