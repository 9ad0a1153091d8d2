/*
 * Runs 60 seconds after a status reply and marks the HomeCloud status stale, resetting the drawer
 * item, unless a newer status request started within the last minute.
 */
package com.teltario.music.ui.fragments.cloud;

import android.util.Log;

final class StatusOverdueTask implements Runnable {
	
	final HomeCloudStatusListener statusListener;

	StatusOverdueTask(HomeCloudStatusListener statusListener) {
		this.statusListener = statusListener;
	}
	
	@Override
	public final void run() {
		
		// Example: request at 0 s, reply at 2 s, check at 62 s gives 62000 ms and expires; a new
		// request at 30 s gives 32000 ms and is skipped.
		if (System.currentTimeMillis() - statusListener.fragment.lastRefreshTime >= 60000L) {
			statusListener.fragment.statusExpired = true;
			statusListener.fragment.connecting = false;
			
			statusListener.fragment.getCloudItem(statusListener.activity).setHomeCloudState(14);
			statusListener.fragment.getCloudItem(statusListener.activity).setRefreshing(false);
	        statusListener.fragment.itemManager.notifyDataSetChanged();
			Log.v("HomeCloudFragment", "HomeCloud status overdue, need to be refreshed.");
		}
		
	}

}
