/*
 * Watches the HomeCloud content provider and treats each change as fresh data: it clears the
 * fragment's loadFromCache flag, shows the list again and restarts the loader.
 */
package com.teltario.music.ui.fragments.cloud;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class CloudDbObserver extends ContentObserver {
    
	final HomeCloudFragment fragment;
	
	public CloudDbObserver(HomeCloudFragment fragment) {
        // The Handler is bound to the looper of the thread that builds the observer, and onChange
        // is delivered there.
        super(new Handler());
		this.fragment = fragment;
    }
	
	@Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
		Log.v("HomeCloudFragment", "Receive HomeCloud database content changed");
		fragment.loadFromCache = false;
		fragment.listView.setVisibility(View.VISIBLE);
		fragment.reloadData();
	}
	
}
