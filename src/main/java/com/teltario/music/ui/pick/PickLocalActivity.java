/*
 * Starts a local pick session: onCreate clears the shared selection, builds the pick layout, fills
 * the action bar's list navigation with the local_tabs names through a CountListAdapter, and
 * registers a MediaEjectReceiver that prunes selected tracks on ejected storage and reports back
 * through refreshTrackCount.
 */
package com.teltario.music.ui.pick;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.teltario.music.R;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.list.CountListAdapter;

import java.util.Arrays;
import java.util.List;

public class PickLocalActivity extends PickBaseActivity 
{
	private BroadcastReceiver mediaEjectReceiver = null;
	private ActionBar.OnNavigationListener navigationListener = new TabNavigationListener(this);
    protected CountListAdapter navigationAdapter;

	/**
	 * Only valid after onCreate, since navigationAdapter is null until then.
	 */
	public final void refreshTrackCount(int trackCount) 
	{
		this.navigationAdapter.setCount(trackCount);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// First, so the fragment manager is attached before the first tab adds its fragment.
		super.onCreate(savedInstanceState);
		PlaylistUtils.clearSelection();
		
		setContentView(-1);

        List tabItems = Arrays.asList(getResources().getStringArray(R.array.local_tabs));
        this.navigationAdapter = new CountListAdapter(this, android.R.layout.simple_list_item_2, tabItems);
        getActionBar().setListNavigationCallbacks(this.navigationAdapter, this.navigationListener);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Selecting tab 0 goes through TabNavigationListener, which puts the album fragment in
        // place.
        getActionBar().setSelectedNavigationItem(0);

        this.mediaEjectReceiver = new MediaEjectReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        // Media broadcasts carry the mount point as a file uri, and a filter with no data scheme
        // would not match intents that carry data.
        filter.addDataScheme("file");
        registerReceiver(this.mediaEjectReceiver, filter);
	}

	@Override
	protected void onDestroy() {
	    
        super.onDestroy();
        // Clearing the field after unregistering keeps a second call from unregistering twice.
        if (this.mediaEjectReceiver != null) {
            unregisterReceiver(this.mediaEjectReceiver);
            this.mediaEjectReceiver = null;
        }
    }
}
