/*
 * Records a tapped colour circle's theme code as the dialog selection, then rebuilds that circle's
 * page so its check marks follow.
 */
package com.teltario.music.theme;

import android.view.View;
import android.view.ViewGroup;

final class ThemeItemClickListener implements View.OnClickListener {
    final ThemePagerAdapter adapter;
    final int colorValue;
    final ViewGroup group;
    final int width;
    final int position;

    ThemeItemClickListener(ThemePagerAdapter adapter, int colorValue, ViewGroup group, int width, int position) {
        super();
        this.adapter = adapter;
        this.colorValue = colorValue;
        this.group = group;
        this.width = width;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 (the standard page's default circle) becomes -1, the same marker the grid stores
        // for that circle.
        if (colorValue <= 0) {
            ThemeUtils.selectedTheme = -1;
        }
        else {
            ThemeUtils.selectedTheme = colorValue;
        }
        adapter.populateColorGrid(group, width, position);
    }
}
