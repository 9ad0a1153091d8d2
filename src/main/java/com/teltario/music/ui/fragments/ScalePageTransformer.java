/*
 * Scales each pager page by its offset from the centre, by the same factor on both axes.
 */
package com.teltario.music.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The album-art pager: pages beside the current one are drawn smaller.
 */
final class ScalePageTransformer implements ViewPager.PageTransformer {
    final PlaybackFragment fragment;

    ScalePageTransformer(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void transformPage(View page, float position) {
        // Position 0 gives 1.0 and ±0.5 gives 0.925. From ±1 the floor of 0.85 holds, so farther
        // pages shrink no further.
        float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
