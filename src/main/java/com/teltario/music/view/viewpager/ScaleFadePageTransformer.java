package com.teltario.music.view.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/*
 * left page: stays in place and fades out
 * right page: stays in place, fades out and scales down to 65%
 */
public final class ScaleFadePageTransformer implements ViewPager.PageTransformer
{
	/**
	 * Position 0 is the centered page and -1 is one page to the left. Pages beyond 1 are left as
	 * they were.
	 */
	@Override
	public final void transformPage(View view, float position) 
	{
		if (position <= 0)
		{
			// LEFT PAGE: 
			// previous page, only move right not scale => move in view width.
			view.setTranslationX(view.getWidth() * -position);;

			// change alpha
			// [example] center : alpha(1), left : alpha(0)
			view.setAlpha(1+position);
			
			// Scale is reset because the other branch shrinks pages and this view may have been
			// there before.
			view.setScaleX(1);
			view.setScaleY(1);
			
			// special: if the page is left page
			// set translationX to view width, for don't cross pages
			if(position == -1)
				view.setTranslationX(view.getWidth() * -1);
		} 
		else if (position <= 1)
		{
			// RIGHT PAGE: 
			// scale from 100% down to 65%
			final float scaleFactor = 0.65f + (1 - 0.65f) * (1 - Math.abs(position));
			
			// change alpha [visible => invisible]
			view.setAlpha(1-position);

			// do transformations
			view.setPivotX(view.getWidth()*0.5f);
			// The page shrinks toward a point a quarter of the way down, not toward its center.
			view.setPivotY(view.getHeight()*0.25f);
			
			// don't crossing pages, [translationX < 0]
			view.setTranslationX(view.getWidth() * -position);
			// Example: at position 0.5, scale is 0.65 + 0.35 * 0.5 = 0.825 and alpha is 0.5.
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}
}
