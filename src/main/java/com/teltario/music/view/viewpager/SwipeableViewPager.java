/*
 * Extends ViewPager so that user swiping can be switched off and the child drawing order can be
 * forced to plain index order. Both flags start false: touch paging stays blocked until
 * swipeEnabled is set, and the superclass drawing order is used until enableCustomDrawingOrder is
 * called.
 */
package com.teltario.music.view.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/************************************
 * Add swipe lock (disable) function 
 ************************************/
public class SwipeableViewPager extends ViewPager{
	
	protected boolean swipeEnabled = false;
	private boolean customDrawingOrder = false;

	public SwipeableViewPager(Context context) 
	{
		super(context);
	}
	public SwipeableViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
   
	protected int getChildDrawingOrder(int childCount, int i) 
	{
		if (!customDrawingOrder)
		{
			return super.getChildDrawingOrder(childCount, i);
		}
		// Draws children in index order, so a later child paints over an earlier one.
		return i;
	}

	public final void enableCustomDrawingOrder() 
	{
		customDrawingOrder = true;
	}
    
	/*
	 * To set ViewPager can or not scroll.
	 */
	public boolean onInterceptTouchEvent(MotionEvent me) 
	{
		// Returning false when disabled means the pager never takes a gesture away from its
		// children.
		if(swipeEnabled)
			return super.onInterceptTouchEvent(me);
		else
			return false;
    }
    
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent me) 
	{
    	if(swipeEnabled)
			return super.onTouchEvent(me);
		else
			return false;
    }

}
