/*
 * Static ARGB helpers that split a color into channels, change some of them and rebuild it with
 * Color.argb.
 */
package com.teltario.music.util;

import android.graphics.Color;

public final class ColorUtils {
	public static int scaleColor(int color, float scale) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		// Compound assignment truncates the float product to int, and alpha is not scaled: red 200
		// at scale 1.5 becomes 300, then is clamped to 255 below.
		red *= scale;
		green *= scale;
		blue *= scale;

		red = (int) Math.min(255, red);
		green = (int) Math.min(255, green);
		blue = (int) Math.min(255, blue);

		return Color.argb(alpha, red, green, blue);
	}

	public static int toGrayscale(int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		// Standard luma weights: pure red 255 gives 76 (76.245 truncated), kept with the original
		// alpha.
		int gray = (int)(red * 0.299 + green * 0.587 + blue * 0.114);

		return Color.argb(alpha, gray, gray, gray);
	}

	public static int scaleAlpha(int color, float scale) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		alpha *= scale;
		// Only the upper bound is clamped: alpha 200 at scale 2 gives 255.
		alpha = Math.min(255, alpha);
		return Color.argb(alpha, red, green, blue);
	}

}
