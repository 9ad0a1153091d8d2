/*
 * A list view that stops its own handling of a drag once the finger moves mostly sideways past the
 * touch slop. After that, move events go only to the focused child row, and the list no longer
 * receives them until the gesture ends. Distances are measured from the point where the finger
 * went down.
 */
package com.teltario.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TrackListView extends ListView {
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    
    /**
     * Switched to scrolling by a sideways move and back to rest on down, up, cancel or a move that
     * is not sideways enough.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mTouchSlop;

    public TrackListView(Context context) {
        this(context, null);
    }

    public TrackListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public TrackListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Without splitting, a second finger's events stay with the same target and do not go to
        // another row.
        this.setMotionEventSplittingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once a horizontal drag is detected, moves go only to the focused child
        if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            View v = getFocusedChild();
            if (v != null)
                v.dispatchTouchEvent(ev);
        } else {
            final float x = ev.getX();
            final float y = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;

                    mTouchState = TOUCH_STATE_REST;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at (100,200), move to (130,210) gives dx 30 and dy 10; with a
                    // slop of 24 this counts as a sideways drag.
                    int dx = (int)Math.abs(mLastMotionX - x);
                    int dy = (int)Math.abs(mLastMotionY - y);
                    if (dx > mTouchSlop && dx > dy) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }else{
                        mTouchState = TOUCH_STATE_REST;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mTouchState = TOUCH_STATE_REST;
                    break;
                // Extra fingers leave the state unchanged.
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }          

            return super.dispatchTouchEvent(ev);
        }
        
        // Reports the routed move as handled whether or not a focused child existed.
        return true;
    }
}
