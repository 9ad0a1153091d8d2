/*
 * Tints the progress layer of the bar's drawable with the color from ThemeUtils.getThemeColor
 * once, at construction. SRC_IN keeps the layer's shape and replaces its color. Any failure is
 * logged and the bar keeps its default look.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

@Deprecated
public class ColorfulProgressBar extends ProgressBar{
	
	private static final String TAG = "ColorfulProgressBar";

	public ColorfulProgressBar(Context context) {
		super(context);
		init(context, null);
	}

	public ColorfulProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ColorfulProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		try{
			int themeColor = ThemeUtils.getThemeColor();
			// Tints the progress layer with the theme color
			Drawable progressDrawable = ((LayerDrawable)getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
			progressDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		catch(Exception e){
			Log.e(TAG, "Apply theme to seekbar error: " + e.getMessage());
		}
	}

}
