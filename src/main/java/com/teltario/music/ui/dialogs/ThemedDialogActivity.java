/*
 * Base for dialog-styled activities. It picks the dark or light device-default dialog theme from
 * ThemeUtils, requests window feature 1 and gives the window a transparent background.
 */
package com.teltario.music.ui.dialogs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.teltario.music.theme.ThemeUtils;

public class ThemedDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (ThemeUtils.isDarkTheme())
			setTheme(android.R.style.Theme_DeviceDefault_Dialog);
		else
			setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);

		// Window features must be requested before content is set, so subclasses should call
		// setContentView only after this onCreate returns.
		requestWindowFeature(1);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
