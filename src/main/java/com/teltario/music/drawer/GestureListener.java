/*
 * Touch listener that tells a horizontal swipe apart from a tap on a row. onTouch passes down,
 * move and up events to private handlers, which update a velocity tracker and two flags and then
 * call protected hooks that subclasses override. Down records the start point, move decides
 * whether a swipe is under way and drags the view with the finger, and up either performs a click
 * or reports a finished swipe. Up acts on the flags left by the latest move, so the handling
 * depends on down arriving before move and up.
 */
package com.teltario.music.drawer;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class GestureListener implements View.OnTouchListener{
    
    VelocityTracker mVelocityTracker;
    ViewConfiguration mViewConfiguration;
 
    int mSlop; // Dragging threshold value
    int mMaxVelocity;
 
    private PointF mInit;
 
    boolean mIsSwipping = false;
    boolean mIsChangeView = false;
    
    /**
     * The fraction of the view width a drag must pass to count as a view change; for a row 500 px
     * wide that is 100 px.
     */
    final float mSensitivity = 0.2f;
    
    public GestureListener(Context context) {
        mViewConfiguration = ViewConfiguration.get(context);
        mSlop = mViewConfiguration.getScaledTouchSlop();
        mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();
    }
    
    private final void ActionMove(View v, MotionEvent event){
        mIsChangeView = false;
        mIsSwipping = false;
        
        if (event.getX() > 0) {
            mVelocityTracker.addMovement(event);
            mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
            
            // Offsets are measured in raw screen coordinates from the down point, so they stay
            // correct while the view itself is translated.
            float diffX = event.getRawX() - mInit.x;
            float diffY = event.getRawY() - mInit.y;
            
            // prevent slow slide
            if(Math.abs(diffX) > mSlop && Math.abs(diffX) > Math.abs(diffY)) {
                    mIsSwipping = true;
                    onSwipping(v);
                    ((ViewGroup)v).requestDisallowInterceptTouchEvent(true);
                    // Once a swipe starts, a cancel event is fed to the view so it drops any
                    // pending press or click state, and the parent is told not to take the
                    // remaining events. The cast needs v to be a ViewGroup.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    v.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    v.setTranslationX(diffX);
            }
            
            // Either distance or speed is enough on its own. Velocity is in pixels per second
            // because of the 1000 ms unit passed above.
            if(Math.abs(diffX) > v.getWidth() * mSensitivity
                    || Math.abs(mVelocityTracker.getXVelocity()) > 200) {
                mIsChangeView = true;
            }
        }
        
        onActionMove(v, event);
    }
    
    protected void onActionMove(View v, MotionEvent event) {
        
    }
    
    protected void onSwipping(View v) {
        
    }
    
    private final void ActionUp(View v, MotionEvent event) {
        // if do not scroll, performs click
        if (!mIsSwipping) {
            onPerformClick(v, event);
        } else {
            // swipe change view
            if(mIsChangeView) {
                onSwipped(v);
            }
        }
        
        onActionUp(v, event);
    }
    
    protected void onActionUp(View v, MotionEvent event) {
        
    }
    
    public void onPerformClick(View v, MotionEvent event) {
        v.performClick();
    }
    
    protected void onSwipped(View v) {
        
    }
    
    private final void ActionDown(View v, MotionEvent event) {
        mInit = new PointF(event.getRawX(), event.getRawY());
        if (v != null) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
            mVelocityTracker.addMovement(event);
        }
        
        onActionDown(v, event);
    }
    
    protected void onActionDown(View v, MotionEvent event) {
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ActionDown(v, event);
                break;
            case MotionEvent.ACTION_UP:
                ActionUp(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                ActionMove(v, event);
                break;
        }
        // Returns true for every event, including actions not handled above such as cancel.
        return true;
    }
}
