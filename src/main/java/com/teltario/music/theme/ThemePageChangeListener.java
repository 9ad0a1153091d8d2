/*
 * Keeps the dialog selection in step with the visible tab. Moving to the dark page (1) turns a
 * standard code into its dark one, and moving back to the standard page (0) reverses it. Check
 * marks are refreshed only if the code actually changed.
 */
package com.teltario.music.theme;

import android.support.v4.view.ViewPager;

final class ThemePageChangeListener implements ViewPager.OnPageChangeListener {
    final ThemePagerSetup parentListener;
    final ThemePagerAdapter adapter;

    ThemePageChangeListener(ThemePagerSetup parentListener, ThemePagerAdapter adapter) {
        super();
        this.parentListener = parentListener;
        this.adapter = adapter;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {

    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(final int position) {
        // The value on entry, used below to decide whether the check marks need refreshing.
        final int selectedTheme = ThemeUtils.selectedTheme;
        // Dark theme codes are the standard codes multiplied by 100
        switch (position) {
            case 0: {
                if (ThemeUtils.selectedTheme != -1 && ThemeUtils.isMajorThemeCode(ThemeUtils.selectedTheme)) {
                    // For example, dark purple 300 becomes 3; a standard code is left as it is.
                    ThemeUtils.selectedTheme /= 100;
                }
                break;
            }
            case 1: {
                if (ThemeUtils.selectedTheme != -1 && !ThemeUtils.isMajorThemeCode(ThemeUtils.selectedTheme)) {
                    // For example, 3 becomes 300. The -1 default is never multiplied, so it stays
                    // -1 on the dark page.
                    ThemeUtils.selectedTheme *= 100;
                }
                break;
            }
        }
        // A code of 0 (for example, from the current theme's id) stays 0 after multiplying, so it
        // is mapped to the -1 marker here.
        if (ThemeUtils.selectedTheme <= 0) {
            ThemeUtils.selectedTheme = -1;
        }
        if (ThemeUtils.selectedTheme != selectedTheme) {
            ThemePagerAdapter.refreshCheckedStates();
        }
        parentListener.strip.setTextColor(ThemeUtils.MID_GRAY);
    }
}
