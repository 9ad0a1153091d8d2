/*
 * Lists media items by name only. getView reuses a recycled row through the NamedItemViewHolder
 * stored in its tag, or inflates the named-item layout. It then sets the item name and applies the
 * theme background, text color and icon tint.
 */
package com.teltario.music.adapter.named;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.media.MediaItem;
import com.teltario.music.theme.ThemeUtils;

public final class NamedItemAdapter extends SelectionArrayAdapter<MediaItem> {

    private final int itemLayout;

    public NamedItemAdapter(Context context, int choiceMode) {
        // The same layout resource goes to the superclass and to itemLayout, which getView
        // inflates itself.
        super(context, R.layout.dock_named_item);
        itemLayout = R.layout.dock_named_item;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NamedItemViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            holder = new NamedItemViewHolder(this, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NamedItemViewHolder) view.getTag();
        }

        final MediaItem mediaItem = getItem(position);
        // Apply title
        holder.titleView.get().setText(mediaItem.getName());

        //Apply color theme
        ThemeUtils.applyBackgroundDrawable(holder.rowView.get());
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        ThemeUtils.applyImageAccentTint(holder.iconView.get());

        return view;
    }
}
