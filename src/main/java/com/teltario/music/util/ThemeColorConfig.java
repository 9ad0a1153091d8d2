/*
 * Returns the bottom and top colors given at construction from the overridden cA and cz of
 * superclass b. getPrimaryColor asks ThemeUtils on each call instead of storing a value.
 */
package com.teltario.music.util;

import com.teltario.music.theme.ThemeUtils;
import com.uservoice.uservoicesdk.b;

final class ThemeColorConfig extends b {

	final int topColor;
	final int bottomColor;

	ThemeColorConfig(int topColor, int bottomColor) {
		super();
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	@Override
	public final int cA() {
		return bottomColor;
	}

	@Override
	public final int cz() {
		return topColor;
	}

	@Override
	public final int getPrimaryColor() {
		return ThemeUtils.getPrimaryColor();
	}
}
