/*
 * A frame layout that OverlayController places in and removes from its own window.
 */
package com.teltario.commonui.syncprogress;

import android.widget.FrameLayout;

final class OverlayView extends FrameLayout {

    private static final int BACKGROUND_ATTRS[] = {
            android.R.attr.background
    };

    protected OverlayView() {
        super(null);
    }

}
