/*
 * Runs 60 seconds after a HomeCloud status request is sent. If no reply has cleared the fragment's
 * connecting flag by then, it ends the attempt, stops the drawer spinner and shows a timeout
 * toast.
 */
package com.teltario.music.ui.fragments.cloud;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.teltario.music.R;

final class ConnectTimeoutTask implements Runnable {
	
	final HomeCloudFragment fragment;
	final FragmentActivity activity;

	ConnectTimeoutTask(HomeCloudFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		
		// A status reply or StatusOverdueTask resets connecting first, which makes this run do
		// nothing.
		if (fragment.connecting) {
			fragment.connecting = false;
			fragment.statusExpired = true;
			
			fragment.getCloudItem(activity).setRefreshing(false);
	        fragment.itemManager.notifyDataSetChanged();
	        
			Log.w("HomeCloudFragment", "Connect to HomeCloud timeout");
			Toast.makeText(activity, R.string.music_library_quick_nav_cloud_timeout, Toast.LENGTH_SHORT).show();
		}
		
	}

}
