/*
 * Line-background span that, for each line it draws behind, passes the line's bounds to an
 * optional listener and leaves the paint color as it found it.
 */
package com.teltario.music.lyricview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * use to set the lyrics font background while playing <br/>
 */
public class LyricsBackgroundSpan implements LineBackgroundSpan {
	
	public interface OnBackgroundSpanListener{
		public void onBackgroundSpan(int x, int y, int width, int height);
	}

	OnBackgroundSpanListener mOnBackgroundSpanListener;
	
	public void setBackgroundSpanListener(OnBackgroundSpanListener listener) {
		mOnBackgroundSpanListener = listener;
	}
	
	@Override
	public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
		if(mOnBackgroundSpanListener != null) {
			// Right and bottom go into the width and height slots, so the listener receives edge
			// coordinates rather than sizes.
			mOnBackgroundSpanListener.onBackgroundSpan(left, top, right, bottom);
		}
		
		int oldColor = p.getColor();
		p.setColor(0xff14b68e);
		p.setColor(oldColor);
	}

}
