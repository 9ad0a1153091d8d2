/*
 * Wires up the theme pager once the dialog view has been laid out. It creates the adapter, binds
 * the tab strip, installs the page-change listener, and opens the dark page when the current theme
 * is dark. Then it unregisters itself so it runs only once.
 */
package com.teltario.music.theme;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.astuetz.PagerSlidingTabStrip;

final class ThemePagerSetup implements ViewTreeObserver.OnGlobalLayoutListener {
    final Activity activity;
    final ViewPager pager;
    final PagerSlidingTabStrip strip;
    final boolean darkMode;
    final View rootView;

    ThemePagerSetup(Activity activity, ViewPager pager, PagerSlidingTabStrip strip, boolean darkMode, View rootView) {
        super();
        this.activity = activity;
        this.pager = pager;
        this.strip = strip;
        this.darkMode = darkMode;
        this.rootView = rootView;
    }

    @Override
    public final void onGlobalLayout() {
        // Creating the adapter here means instantiateItem reads the pager's width after layout,
        // not before.
        ThemePagerAdapter adapter = new ThemePagerAdapter(activity);
        pager.setAdapter(adapter);
        this.strip.setViewPager(this.pager);
        this.strip.setOnPageChangeListener(new ThemePageChangeListener(this, adapter));
        if (this.darkMode) {
            this.pager.setCurrentItem(1);
        }
        // Without this, every later layout pass would create and attach a new adapter.
        this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
