/*
 * Shows an album's detail screen by placing an AlbumDetailFragment in base_content_container, or a
 * PermissionFragment tagged "fragment_permission_denied" when the BaseActivity hook
 * onContentCreated runs. onCreate and onPermissionGranted each install their own new detail
 * fragment, so if both run, the second replace swaps in a fresh instance.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.fragments.AlbumDetailFragment;
import com.teltario.music.ui.fragments.PermissionFragment;

public class AlbumContentActivity extends BaseActivity {

	
	/**
	 * Shows the permission denied fragment.
	 */
	@Override
	protected final void onContentCreated(){
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        PermissionFragment f = new PermissionFragment();
        // commitAllowingStateLoss lets this replace go through even after the activity state has
        // been saved, where commit would throw IllegalStateException; the tag lets the fragment be
        // found later by name.
        fm.replace(R.id.base_content_container, f, "fragment_permission_denied").commitAllowingStateLoss();		
	}
	
	/**
	 * Shows the album detail fragment.
	 */
	@Override
	protected final void onPermissionGranted(){

		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        AlbumDetailFragment f = new AlbumDetailFragment();
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(-1);

		// This runs whether or not savedInstanceState is null, so a recreated activity gets a new
		// fragment in place of the restored one.
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
		AlbumDetailFragment f = new AlbumDetailFragment();
		fm.replace(R.id.base_content_container, f);
		fm.setTransition(FragmentTransaction.TRANSIT_NONE);
		fm.commit();        
    }	
}
