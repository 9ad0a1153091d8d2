/*
 * Shows the support dialog in the settings activity on any broadcast it receives, unless
 * MusicUtils reports the China region or no version change; the intent's contents are never read.
 */
package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.util.MusicUtils;

final class NetworkStateReceiver extends BroadcastReceiver {
	
	final MusicSettingsActivity activity;
	
	NetworkStateReceiver(MusicSettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (MusicUtils.isChinaRegion()
				|| !MusicUtils.checkVersionChanged(this.activity))
			return;
		MusicUtils.showSupportDialog(this.activity);
	}
	
}
