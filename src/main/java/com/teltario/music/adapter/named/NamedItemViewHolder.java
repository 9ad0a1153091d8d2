/*
 * Looks up the title, row and icon views once per inflated row so NamedItemAdapter can rebind
 * without repeated findViewById calls. The views are held through weak references and reached with
 * get().
 */
package com.teltario.music.adapter.named;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;

import java.lang.ref.WeakReference;

final class NamedItemViewHolder {

    final NamedItemAdapter adapter;

    public WeakReference<TextView> titleView;
    public WeakReference<View> rowView;
    public WeakReference<ImageView> iconView;


    public NamedItemViewHolder(NamedItemAdapter adapter, View convertView) {
        this.adapter = adapter;
        titleView = new WeakReference<TextView>((TextView) convertView.findViewById(R.id.title));
        rowView = new WeakReference<View>(convertView.findViewById(R.id.row));
        iconView = new WeakReference<ImageView>((ImageView) convertView.findViewById(R.id.icon));
    }
}
