/*
 * An activity shown as a borderless dialog, using the device default dark or light dialog theme
 * according to ThemeUtils.isDarkTheme().
 */
package com.teltario.music.ui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.teltario.music.theme.ThemeUtils;

public class ThemeDialog extends Activity {

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		 	super.onCreate(savedInstanceState);
		 	if(ThemeUtils.isDarkTheme()){
		 		setTheme(android.R.style.Theme_DeviceDefault_Dialog); 
		 	}else{
		 		setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog); 
		 	}
		 	 
		 	// requestWindowFeature must run before any content is set. The transparent window
		 	// background lets only the dialog's content show.
		 	requestWindowFeature(Window.FEATURE_NO_TITLE);
		 	getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
	 }
}
