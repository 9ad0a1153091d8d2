/*
 * Holds one colour theme's resolved values and turns them into colours, drawables, resource ids
 * and styled text for the UI. The constructor reads the theme colour and both background colours
 * from resources once, and records whether the theme code is dark. Most getters then branch on
 * that flag to pick a dark or light value. The selector builders wrap the derived colours in
 * StateListDrawables, and setTheme applies the stored style to an activity.
 */
package com.teltario.music.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;

import com.teltario.music.R;
import com.teltario.music.utils.ColorUtils;

public class MusicTheme {
	private final String TAG = "MusicTheme";
	
	/**
	 * Every field here starts at -1 and is replaced in the constructor; setTheme still checks the
	 * style id against -1 before using it.
	 */
	public int mThemeCode = -1;
	protected int mThemeColor = -1;
	protected int mThemeStyleResId = -1;
	protected int mThemeColorLight = -1;
	private int mBackgroundColor = -1;
	private int mBackgroundDarkColor = -1;
	
	private boolean mIsDarkTheme;

	/**
	 * Both colour resource ids are resolved to ARGB ints at once, and the context is used only
	 * during construction and is not kept.
	 */
	public MusicTheme(Context context, int themeCode, int themeColorResId,
			int themeStyleResId) {
		mThemeCode = themeCode;
		mThemeColor = context.getResources().getColor(themeColorResId);
		mThemeStyleResId = themeStyleResId;

		mIsDarkTheme = ThemeUtils.isDarkTheme(mThemeCode);
		//should be lightTheme color if it's DarkTheme
		if (mIsDarkTheme) {
			// For a dark code, the light counterpart is looked up by dividing by 100. For example,
			// 300 / 100 = 3, the code ThemeFactory gives the light theme of the same hue. A light
			// theme reuses its own colour.
			mThemeColorLight = context.getResources().getColor(
					ThemeUtils.getColorResByThemeCode(mThemeCode / 100));
		} else {
			mThemeColorLight = mThemeColor;
		}
		setColorConstants(context);
	}

	/**
	 * The background colours do not depend on the theme code, so both variants are loaded and the
	 * light and dark getters can answer for any theme.
	 */
	private void setColorConstants(Context context) {
		mBackgroundColor = context.getResources().getColor(R.color.asus_music_background);
		mBackgroundDarkColor = context.getResources().getColor(R.color.asus_music_background_dark);
		
		
	}

	public boolean isDarkTheme() {
		return mIsDarkTheme;
	}

	/**
	 * If the style id is still -1, this only logs an error. As with Activity.setTheme in general,
	 * it must run before the activity's views are inflated to have any effect.
	 */
	public void setTheme(Activity activity) {
		if (mThemeStyleResId != -1) {
			activity.setTheme(mThemeStyleResId);
		} else {
			Log.e(TAG, "Wrong theme resources id");
		}
	}

	public int getThemeColor() {
		return mThemeColor;
	}
	
	public int getThemeColorLight() {
		return mThemeColorLight;
	}

	/**
	 * A dark theme passes the theme colour to ColorUtils.lightenColor with 0.5, and a light theme
	 * passes it to ColorUtils.alphaColor with 0.15. The result feeds getListItemSelector.
	 */
	public int getThemePressedColor() {
		return isDarkTheme() ? ColorUtils.lightenColor(getThemeColor(), 0.5f)
				: ColorUtils.alphaColor(getThemeColor(), 0.15f);
	}
	
	public int getThemeBackgroundColor(){
		return isDarkTheme() ? mBackgroundDarkColor :mBackgroundColor;
	}

	public int getLightThemeBackgroundColor(){
		return mBackgroundColor;
	}

	public int getDarkThemeBackgroundColor(){
		return mBackgroundDarkColor;
	}
	
	public int getThemeOptionsButtonColor(){
		return isDarkTheme() ? Color.parseColor("#A3A3A3") :Color.parseColor("#d2d2d2");
	}
	
	public int getThemeButtonColor(){
		return isDarkTheme() ? Color.parseColor("#EDEDED") :Color.parseColor("#505050");
	}
	
	public int getThemeTextMainColor(){
		return isDarkTheme() ? Color.parseColor("#EDEDED") :Color.parseColor("#3a3939");
	}
	
	public int getThemeTextMinorColor(){
		return isDarkTheme() ? Color.parseColor("#A3A3A3") :Color.parseColor("#828685");
	}
	
	public int getThemeSeparatedLineColor(){
		return isDarkTheme() ? Color.parseColor("#515151") :Color.parseColor("#E0E0E0");
	}
	//progress bar or seekbar
	public int getThemeSecondaryProgressColor(){
		return isDarkTheme() ? Color.parseColor("#848484") :Color.parseColor("#dbdbdb");
	}
	
	
	public int getThemeDeleteButtonNormalColor(){
		return isDarkTheme() ? Color.parseColor("#515151") :Color.parseColor("#E6E6E6");
	}
	/**
	 * This ignores the dark flag: below API 21 it returns a fixed colour, and from API 21 on it
	 * returns the theme colour.
	 */
	public int getThemeDeleteButtonSelectedColor(){
		return (Build.VERSION.SDK_INT < 21) ? Color.parseColor("#64AED9") :getThemeColor();
	}
	
	public int getMoreOptionsIconRes(){
		return isDarkTheme()? R.drawable.asus_musicplayer_icon_more_dark :R.drawable.asus_musicplayer_icon_more;
	}
	
	public int getWidgetBackgroundResource(){
		return isDarkTheme()? R.drawable.asus_widget_dark_bg: R.drawable.asus_widget_bg;
	}
	
	/**
	 * Keeps hue and value but cuts saturation to a quarter, so a saturation of 0.8 becomes 0.2.
	 * HSVToColor returns the colour fully opaque, whatever the theme colour's alpha was.
	 */
	public int getPormoteBackgroundColor(){
		float[] hsv = new float[3];
		int theme_color = mThemeColor;
		Color.colorToHSV(theme_color, hsv);
		hsv[1] *= 0.25f;
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * StateListDrawable uses the first state set a view matches. The empty set matches every view,
	 * so it has to come last. Pressed, focused and selected all show the pressed colour, and any
	 * other state is transparent.
	 */
	public StateListDrawable getListItemSelector() {
		int pressedColor = getThemePressedColor();
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] {}, new ColorDrawable(0));
		return sld;
	}
	
	/**
	 * Same layout as the list selector, but it highlights with the full theme colour rather than
	 * the derived pressed colour.
	 */
	public StateListDrawable getDrawerListSelector() {
		int pressedColor = getThemeColor();
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] {}, new ColorDrawable(0));
		return sld;
	}
	/**
	 * The highlight here is one of two fixed colours chosen by the dark flag, not one derived from
	 * the theme colour.
	 */
	public StateListDrawable getActionBarSpinnerSelector() {
		int pressedColor = isDarkTheme() ? Color.parseColor("#656566")
				: Color.parseColor("#e0e0e0");
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(pressedColor));
		sld.addState(new int[] {}, new ColorDrawable(0));
		return sld;
	}
	
	
	public Spannable getSpannableActionBarTitle(Context context, CharSequence title){
		Spannable sbTitle = new SpannableString(title);
		// SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end also takes the theme colour.
		sbTitle.setSpan(new ForegroundColorSpan(getThemeColor()), 0,
				sbTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Only from API 21 on does the title also get a light sans-serif face and the size from
		// actionbar_title_text_size. getDimension yields pixels, which are truncated to int here.
		if (Build.VERSION.SDK_INT >= 21){
			sbTitle.setSpan(new TypefaceSpan("sans-serif-light"), 0, sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int leftSize = (int) context.getResources()
					.getDimension(R.dimen.actionbar_title_text_size);
			sbTitle.setSpan(new AbsoluteSizeSpan(leftSize), 0,
					sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return sbTitle;
		
	}

	/**
	 * Unlike the instance selectors, this has no selected state. Focused is added before pressed,
	 * so a view that is both focused and pressed shows the focus colour.
	 */
	public static StateListDrawable createSelector(int normal, int focus,
			int pressed) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(focus));
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressed));
		sld.addState(new int[] {}, new ColorDrawable(normal));
		return sld;
	}
}
