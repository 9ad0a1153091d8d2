/*
 * A StateListDrawable that reuses an ImageButton's current drawable for every state and tints it
 * by state with a LightingColorFilter built from the theme's primary color. The button's drawable
 * must be set before construction, since it is read once here.
 */
package com.teltario.music.theme;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import com.teltario.music.util.ColorUtils;

public final class LightingStateDrawable extends StateListDrawable {
	public LightingStateDrawable(ImageButton imageButton) {
		Drawable drawable = imageButton.getDrawable();

		addState(new int[] {
			android.R.attr.state_pressed
		}, drawable);
		addState(new int[] {
			android.R.attr.state_focused
		}, drawable);
		addState(new int[] {
			android.R.attr.state_selected
		}, drawable);
		addState(new int[0], drawable);
	}

	@Override
	protected final boolean onStateChange(int[] stateSet) {
		boolean draw = false;

		// Colors are read from ThemeUtils on each state change, so a theme switch shows on the
		// next change. A multiply of 0xFFFFFF keeps each channel and adds the given color, clamped
		// at 255.
		int normalColorFilter = ThemeUtils.getPrimaryColor();
		int pressedColorFilter = ColorUtils.scaleColor(ThemeUtils.getPrimaryColor(), 1.2F);
		if (ThemeUtils.isDarkTheme()) {
			pressedColorFilter = ColorUtils.scaleColor(ThemeUtils.getPrimaryColor(), 1.35F);
		}

		for (int i = 0; i < stateSet.length; i++) {
			// Any of pressed, focused or selected picks the brighter tint, scaled 1.2, or 1.35 on
			// a dark theme.
			if (stateSet[i] == android.R.attr.state_pressed || stateSet[i] == android.R.attr.state_focused || stateSet[i] == android.R.attr.state_selected) {
				draw = true;
			}
		}

		setColorFilter(draw ? new LightingColorFilter(0xFFFFFF, pressedColorFilter) : new LightingColorFilter(0xFFFFFF, normalColorFilter));

		return super.onStateChange(stateSet);
	}
}
