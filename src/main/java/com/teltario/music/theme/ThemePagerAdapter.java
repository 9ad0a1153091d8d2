/*
 * Builds the two pages of the theme dialog, standard and dark, as grids of colour circles. Each
 * page is a RelativeLayout holding a tinted background image and circles placed by absolute X/Y in
 * rows of five. Every circle is recorded in ThemeUtils.itemsByPage with its theme code, so
 * refreshCheckedStates can check the one matching ThemeUtils.selectedTheme on both pages. A tap on
 * a circle rebuilds its page through populateColorGrid.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.music.R;

import java.util.HashMap;
import java.util.Map;

final class ThemePagerAdapter extends PagerAdapter {
    private Context mContext;
    private int itemSize;
    private int gap;
    private int topOffset;
    private int padding;

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these are dp converted to pixels. At density 2.0
     * they give a 108 px circle, a 2 px gap, a 48 px top offset and 10 px padding.
     */
    public ThemePagerAdapter(Context mContext) {
        this.mContext = mContext;
        this.itemSize = (int) TypedValue.applyDimension(1, 54.0f, this.mContext.getResources().getDisplayMetrics());
        this.gap = (int) TypedValue.applyDimension(1, 1.0f, this.mContext.getResources().getDisplayMetrics());
        this.topOffset = (int) TypedValue.applyDimension(1, 24.0f, this.mContext.getResources().getDisplayMetrics());
        this.padding = (int) TypedValue.applyDimension(1, 5.0f, this.mContext.getResources().getDisplayMetrics());
    }

    /**
     * Clears the group and rebuilds it from scratch, so it can be called again on the same page
     * after each tap. Page 1 is the dark page.
     */
    final void populateColorGrid(final ViewGroup viewGroup, final int width, final int page) {
        viewGroup.removeAllViews();
        // Each cell is a circle plus a gap on both sides, five cells per row. At density 2.0 this
        // is (108 + 4) * 5 = 560 px; in a 720 px pager the offset is (720 - 560) / 2 = 80, which
        // centres the grid.
        final int gridWidth = (this.itemSize + this.gap * 2) * 5;
        final int offset = Math.abs((width - gridWidth) / 2);
        final int itemSize = this.itemSize;
        final boolean isDarkPage = page == 1;
        final ImageView imageView = new ImageView(this.mContext);
        imageView.setImageResource(R.drawable.ic_theme_bg_w600);
        // The background is left untinted only when both the current theme and this page are dark.
        if (!ThemeUtils.isDarkTheme() || !isDarkPage) {
            int filterColor;
            if (isDarkPage) {
                filterColor = ThemeUtils.currentTheme.getDarkColor();
            }
            else {
                filterColor = ThemeUtils.currentTheme.getLightColor();
            }
            imageView.setColorFilter(filterColor);
        }
        final int padding = this.padding;
        // Integer arithmetic: with 10 px padding this is 50 / 3 = 16 px top and bottom.
        final int verticalPadding = padding * 5 / 3;
        imageView.setPadding(padding, verticalPadding, padding, verticalPadding);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        viewGroup.addView(imageView);
        final HashMap<ColorCircleView, Integer> hashMap = new HashMap<ColorCircleView, Integer>();
        // Two rows of five color circles
        for (int i = isDarkPage ? 1 : 0; i < 10; ++i) {
            final ColorCircleView colorCircleView = new ColorCircleView(this.mContext);
            colorCircleView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            int themeCode;
            if (isDarkPage) {
                themeCode = i * 100;
            }
            else {
                themeCode = i;
            }
            final int color = this.mContext.getResources().getColor(ThemeUtils.getThemeIconRes(themeCode));
            colorCircleView.setEmphasized(isDarkPage);
            colorCircleView.setColor(color);
            colorCircleView.setRingColor(ThemeUtils.LIGHT_GRAY);
            if (isDarkPage) {
                // Indexes are shifted by one so code 100 takes the first cell. For example, i = 7
                // gives column 1, x = 1 * 560 / 5 + 2 + 80 = 194, and second-row y = 112 + 48 =
                // 160.
                colorCircleView.setX((i - 1) % 5 * gridWidth / 5 + this.gap + offset);
                float y;
                if (i - 1 < 5) {
                    y = this.topOffset;
                }
                else {
                    y = gridWidth / 5 + this.topOffset;
                }
                colorCircleView.setY(y);
            }
            else {
                colorCircleView.setX(i % 5 * gridWidth / 5 + this.gap + offset);
                float y2;
                if (i < 5) {
                    y2 = this.topOffset;
                }
                else {
                    y2 = gridWidth / 5 + this.topOffset;
                }
                colorCircleView.setY(y2);
            }
            // The listener captures this page's group, width and index, so a tap rebuilds the same
            // page.
            colorCircleView.setOnClickListener(new ThemeItemClickListener(this, themeCode, viewGroup, width, page));
            // Only the standard page's code 0 reaches here; it shows its text and is stored as -1
            // so it matches the default marker in selectedTheme.
            if (themeCode <= 0) {
                colorCircleView.setShowText(true);
                hashMap.put(colorCircleView, -1);
            }
            else {
                hashMap.put(colorCircleView, themeCode);
            }
            viewGroup.addView(colorCircleView);
        }
        // Replaces any earlier map for this page, so a rebuilt page's old circles are no longer
        // updated.
        ThemeUtils.itemsByPage.put(new Integer(page), hashMap);
        refreshCheckedStates();
    }

    /**
     * Walks the circles of every page built so far, checking each one whose stored code equals
     * selectedTheme and unchecking the rest.
     */
    public static void refreshCheckedStates() {
        for (final Map<ColorCircleView, Integer> map : ThemeUtils.itemsByPage.values()) {
            for (final ColorCircleView colorCircleView : map.keySet()) {
                final int intValue = map.get(colorCircleView);
                if (ThemeUtils.selectedTheme == intValue) {
                    colorCircleView.setChecked(true);
                    Log.i("ExampleMusic.ThemeUtils", "Select Color Theme: " + ThemeUtils.selectedTheme);
                }
                else {
                    colorCircleView.setChecked(false);
                }
                if (colorCircleView.isEmphasized() && intValue == -1) {
                    colorCircleView.setChecked(false);
                    colorCircleView.setEnabled(false);
                }
            }
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return 2;
    }

    /**
     * Any position other than 1 gets the standard title.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            default: {
                return this.mContext.getString(R.string.tab_theme_color_standard);
            }
            case 1: {
                return this.mContext.getString(R.string.tab_theme_color_dark);
            }
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        RelativeLayout layout = new RelativeLayout(mContext);
        int width = viewGroup.getWidth();
        if (width > 0 && (this.itemSize + this.gap * 2) * 5 > width) {
            this.itemSize = (width - this.gap * 2 * 5) / 5;
        }
        this.populateColorGrid(layout, width, position);
        viewGroup.addView(layout, 0);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = -2;
        // Two rows of cells plus the top offset twice. At density 2.0: 2 * (108 + 4) + 96 = 320
        // px.
        layoutParams.height = (int) (Math.ceil(2) * (this.itemSize + this.gap * 2)) + this.topOffset * 2;
        viewGroup.setLayoutParams(layoutParams);
        return layout;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
}
