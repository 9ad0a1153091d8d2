/*
 * An ImageButton that tints its image from a ColorStateList chosen by one of three setters. Each
 * time the drawable state changes, the color for the current state becomes the color filter. The
 * setters only store the list, so a new list takes effect on the next state change.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ColorfulImageButton extends ImageButton {

	private ColorStateList stateColors;

	public ColorfulImageButton(Context context) {
		super(context);
	}

	public ColorfulImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorfulImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// ColorStateList returns the first entry whose states all match, and 0 when none does;
		// with setColor's list, a disabled, unfocused, unpressed button gets filter color 0.
		if (stateColors != null && stateColors.isStateful()) {
			setColorFilter(stateColors.getColorForState(getDrawableState(), 0));
		}
	}

	public final void setColor(int color) {
		stateColors = new ColorStateList(new int[][] {
				new int[] {
						android.R.attr.state_pressed
				}, new int[] {
						android.R.attr.state_enabled
				}, new int[] {
						android.R.attr.state_focused
				}
			},

			new int[] {
					color, color, color
			});
	}

	public final void setPressedFocusSelectedColors(int colorNormal, int colorSelected, int colorPressedFocus) {
		// Pressed and focused come before selected, so a pressed, selected button shows
		// colorPressedFocus; the empty spec last matches any state and gives colorNormal.
		stateColors = new ColorStateList(new int[][] {
				new int[] {
						android.R.attr.state_pressed
				}, new int[] {
						android.R.attr.state_focused
				}, new int[] {
						android.R.attr.state_selected
				},
				new int[0]
			},

			new int[] {
					colorPressedFocus, colorPressedFocus, colorSelected, colorNormal
			});
	}

	public final void setStateColorsWithEnabled(int colorNormal, int colorSelected) {
		// A pressed and enabled, an enabled and focused, or any focused button shows
		// colorSelected; a pressed but disabled, unfocused one falls to colorNormal.
		stateColors = new ColorStateList(new int[][] {
				new int[] {
						android.R.attr.state_pressed, android.R.attr.state_enabled
				}, new int[] {
						android.R.attr.state_enabled, android.R.attr.state_focused
				}, new int[] {
					android.R.attr.state_focused
				},
				new int[0]
			},

			new int[] {
					colorSelected, colorSelected, colorSelected, colorNormal
			});
	}
}
