package com.teltario.music.ui;

import android.view.View;

import com.teltario.music.view.SlidingUpPanelLayout;

/**
 * Swaps the panel's bars: the browse bar while the now-playing panel is up, the mini player bar
 * once it is down.
 */
final class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    final BaseActivity activity;

    PanelSlideListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
        if (slideOffset < 0.8) {
            this.activity.showBrowsePanel();
        } else {
            this.activity.showPlayerPanel();
        }
    }

    @Override
    public final void onPanelCollapsed(View panel) {
        this.activity.showPlayerPanel();
    }

    @Override
    public final void onPanelExpanded(View panel) {
        this.activity.showBrowsePanel();
    }

    @Override
    public final void onPanelAnchored(View panel) {
    }
}
