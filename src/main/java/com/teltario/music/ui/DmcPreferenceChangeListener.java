/*
 * Sends ACTION_DMC_ON or ACTION_DMC_OFF as a broadcast when the preference changes, and returns
 * true so the preference accepts the new value.
 */
package com.teltario.music.ui;

import android.content.Intent;
import android.preference.Preference;

final class DmcPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final MusicSettingsActivity activity;
	
	DmcPreferenceChangeListener(MusicSettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is cast to Boolean, so the preference must supply a Boolean.
		if(((Boolean)newValue).booleanValue())
			activity.sendBroadcast(new Intent("com.teltario.music.ACTION_DMC_ON"));
		else
			activity.sendBroadcast(new Intent("com.teltario.music.ACTION_DMC_OFF"));
		return true;
	}

}
