/*
 * Turns IconMenuItem objects into rows of the menu_item layout for the options popup list. Each
 * row's title comes from the item's string resource and its icon from the item's drawable
 * resource.
 */
package com.teltario.music.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;

final class IconMenuAdapter extends ArrayAdapter<IconMenuItem> {
    public IconMenuAdapter(Context context, int resource) {
        super(context, R.layout.menu_item);
    }

    /**
     * Reuses convertView when one is given. The icon view is shown only for items flagged to show
     * a badge and is removed from layout otherwise.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
        }

        // Bind data.
        final IconMenuItem item = getItem(position);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        titleView.setText(item.getTitleRes());
        iconView.setImageResource(item.getIconRes());
        iconView.setVisibility(item.isShowBadge() ? View.VISIBLE : View.GONE);
        return view;
    }
}
