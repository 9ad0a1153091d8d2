/*
 * Builds the search drawer entry with fixed id 599, the music_setting_DLNA_title string and a
 * search icon, tied to a parent and listener; TYPE_SEARCH gives it its own row layout, and
 * ItemAdapter shows a spinner in place of its icon while it is refreshing.
 */
package com.teltario.music.view.drawer;

import android.content.Context;
import android.view.View;

import com.teltario.music.R;

public class DrawerItemSearch extends CloudMenuItem {

    public static DrawerItemSearch create(Context context,
            View.OnClickListener listener, CloudMenuItem parent) {
        DrawerItemSearch searchItem = new DrawerItemSearch();
        searchItem.setId(599);
        searchItem.setTitle(context.getString(R.string.music_setting_DLNA_title));
        searchItem.setIcon(R.drawable.asus_music_drawers_ic_search);
        searchItem.setParent(parent);
        searchItem.setOnClickListener(listener);
        return searchItem;
    }

    @Override
    public int getType() {
        return CloudMenuItem.TYPE_SEARCH;
    }

}
