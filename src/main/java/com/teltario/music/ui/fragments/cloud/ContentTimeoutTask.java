/*
 * Runs once a content refresh's wait is over and, unless a database change already cleared
 * loadFromCache, loads whatever the existing database holds.
 */
package com.teltario.music.ui.fragments.cloud;

import android.util.Log;

final class ContentTimeoutTask implements Runnable {
	
	final HomeCloudFragment fragment;

	ContentTimeoutTask(HomeCloudFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		if (fragment.loadFromCache) {
			Log.i("HomeCloudFragment", "Refresh HomeCloud content timeout, load data from exist DB");
			fragment.loadData();
		}
	}

}
