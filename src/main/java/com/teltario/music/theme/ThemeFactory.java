/*
 * Maps a stored colour code to a new MusicTheme by picking its colour and style resources. Codes 1
 * to 8 give light themes, and 100 to 800 give the dark theme of the same hue at one hundred times
 * the light code. MusicTheme relies on that numbering when it divides a dark code by 100. Any
 * other code gets the default green colour and style.
 */
package com.teltario.music.theme;

import android.content.Context;

import com.teltario.music.R;

public class ThemeFactory {
	/**
	 * Never returns null, because the default branch covers every unmatched code. The incoming
	 * code is still passed on unchanged, so the theme's mThemeCode may hold a value outside the
	 * listed cases. Each call builds a new instance and reads resources through the given context.
	 */
	public MusicTheme createTheme(Context context, int colorCode) {
		MusicTheme theme = null;
		switch (colorCode) {
		//Light Theme
		case 1:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_red,R.style.MusicActionBarTheme_Red);
			break;
		case 2:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_orange, R.style.MusicActionBarTheme_Orange);
			break;
		case 3:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_purple, R.style.MusicActionBarTheme_Purple);
			break;
		case 4:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_navy,R.style.MusicActionBarTheme_Navy);
			break;
		case 5:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_blue,R.style.MusicActionBarTheme_Blue);
			break;
		case 6:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_sky,R.style.MusicActionBarTheme_Sky);
			break;
		case 7:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_seagreen,R.style.MusicActionBarTheme_Seagreen);
			break;
		case 8:
			theme = new MusicTheme(context,colorCode,
					R.color.theme_light_cyan,R.style.MusicActionBarTheme_Cyan);
			break;
			
        //Dark Theme		
		case 100:	
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_red,R.style.MusicActionBarTheme_Dark_Red);
				break;		
		case 200:
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_orange, R.style.MusicActionBarTheme_Dark_Orange);
				break;
		case 300:
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_purple,R.style.MusicActionBarTheme_Dark_Purple);
				break;
		case 400:
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_navy, R.style.MusicActionBarTheme_Dark_Navy);
				break;
		case 500:
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_blue,R.style.MusicActionBarTheme_Dark_Blue);
				break;
		case 600:		
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_sky,R.style.MusicActionBarTheme_Dark_Sky);
				break;
		case 700:
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_seagreen,R.style.MusicActionBarTheme_Dark_Seagreen);
				break;
		case 800:		
				theme = new MusicTheme(context,colorCode,
						R.color.theme_dark_cyan,R.style.MusicActionBarTheme_Dark_Cyan);
				break;	
			
		//Default Theme	
		default:
			theme = new MusicTheme(context,colorCode,
					R.color.asus_green,R.style.MusicActionBarTheme_DefautlGreen);
			break;
		
		}
		return theme;
	}
}
