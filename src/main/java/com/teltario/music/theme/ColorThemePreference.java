/*
 * A Preference whose bound row shows an image tinted with the current primary color from
 * ThemeUtils, refreshed each time the row is bound.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.R;

public class ColorThemePreference extends Preference {
	public ColorThemePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorThemePreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		// The row's layout must contain this id; otherwise findViewById returns null and the tint
		// call throws.
		ImageView imageView = (ImageView) view.findViewById(R.id.color_pref_color);
		imageView.setColorFilter(ThemeUtils.getPrimaryColor());
		super.onBindView(view);
	}
}
