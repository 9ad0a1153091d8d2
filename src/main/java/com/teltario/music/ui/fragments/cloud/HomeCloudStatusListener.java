/*
 * Receives the cloud service's callbacks for the HomeCloud fragment and turns them into fragment
 * state and UI. A status reply records the device, sets the drawer item's state and title, ends
 * the connecting phase, schedules StatusOverdueTask and, for status 1 or 2, enters the fragment.
 * An account change restarts the open flow with a forced status check, while an unavailable cloud
 * or an error falls back to the database.
 */
package com.teltario.music.ui.fragments.cloud;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.util.PreferenceStore;

final class HomeCloudStatusListener implements CloudCallback {
	
	final HomeCloudFragment fragment;
	final FragmentActivity activity;
	
	HomeCloudStatusListener(HomeCloudFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
    @Override
    public final void onDeviceSelected(String deviceId, String title, int status) {
        Log.d("HomeCloudFragment", "HomeCloud status updated: " + status);

		Toast.makeText(activity, String.format(activity.getString(R.string.music_library_quick_nav_cloud_selected), title), Toast.LENGTH_SHORT).show();
		
		fragment.deviceId = deviceId;
		fragment.title = title;
		
		// Each listed status sets its own drawer state; other values leave state and title
		// unchanged but still end the connecting phase below.
		switch (status) {
		
			case -1:
				Toast.makeText(activity, R.string.music_library_quick_nav_cloud_error, Toast.LENGTH_SHORT).show();
				fragment.getCloudItem(activity).setHomeCloudState(0);
				break;
			case 0:
				Toast.makeText(activity, String.format(activity.getString(R.string.music_library_quick_nav_cloud_busy), fragment.title), Toast.LENGTH_SHORT).show();
				fragment.getCloudItem(activity).setHomeCloudState(0x0A);
				BaseActivity.customTitle = title;
				fragment.getCloudItem(activity).setTitle(title);
				break;
			case 1: 
				fragment.getCloudItem(activity).setHomeCloudState(13);
				BaseActivity.customTitle = title;
				fragment.getCloudItem(activity).setTitle(title);
				break;
			case 2:
				fragment.getCloudItem(activity).setHomeCloudState(11);
				BaseActivity.customTitle = title;
				fragment.getCloudItem(activity).setTitle(title);
				break;
			case 4:
				Toast.makeText(activity, String.format(activity.getString(R.string.music_library_quick_nav_cloud_more_than_one_agent), fragment.title), Toast.LENGTH_SHORT).show();
				fragment.getCloudItem(activity).setHomeCloudState(0x0A);
				BaseActivity.customTitle = title;
				fragment.getCloudItem(activity).setTitle(title);
				break;
			default:
				break;
		}
		
		// Runs for every status, unknown ones included.
		fragment.statusExpired = false;
		fragment.connecting = false;
		fragment.getCloudItem(activity).setRefreshing(false);
        fragment.itemManager.notifyDataSetChanged();
        
        Handler handler = new Handler();
		// Marks the status stale 60 s later unless another request started in between.
		handler.postDelayed(new StatusOverdueTask(this), 60000L);
		
		if (status == 2 || status == 1) 
			fragment.enterHomeCloud(activity);

	}

	@Override
	public final void onUriReady(String id, String uri) {
		// Do nothing
	}

	@Override
	public final void onError(String message, int errorType) {
		// loadFromCache is left as it is, so an empty result may show the timeout text.
		fragment.loadData();
	}

	@Override
	public final void onAccountChanged(String account, String title) {
		fragment.loadFromCache = true;
		// Uses the old account, since updateAccount below replaces fragment.account; loadFromCache
		// set above makes openHomeCloud request a new status instead of entering directly.
		PreferenceStore.getInstance(fragment.getActivity()).clearRefreshTime(fragment.account);
		fragment.updateAccount(activity);
		HomeCloudFragment.openHomeCloud(fragment, activity);
	}

	@Override
	public final void onCloudUnavailable() {
		fragment.loadFromCache = false;
  		// loadFromCache is cleared first, so an empty database shows the empty text rather than
  		// the timeout text.
  		PreferenceStore.getInstance(fragment.getActivity()).markRefreshTime(fragment.account);
  		fragment.loadData();
  	}

	@Override
	public final void onDeviceReady() {
		// Do nothing
	}

	@Override
	public final void onCloudReady() {
		fragment.showContent();
	}
	
}
