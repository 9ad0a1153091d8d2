/*
 * Sliding-up panel preset for the now-playing view, with a top shadow, an anchor point of 0 and
 * touch events allowed on the drag view.
 */
package com.teltario.music.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.music.R;

public class NowPlayingSlidingUpPanel extends SlidingUpPanelLayout {

    /**
     * This constructor skips the preset calls that the three-argument constructor makes.
     */
    public NowPlayingSlidingUpPanel(Context context) {
        super(context);
    }

    public NowPlayingSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NowPlayingSlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        setAnchorPoint(0.0f);
        setEnableDragViewTouchEvents(true);
    }
}
