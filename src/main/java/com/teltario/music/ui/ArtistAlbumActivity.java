/*
 * Shows an artist's album list by placing an AlbumListFragment in base_content_container, or a
 * PermissionFragment tagged "fragment_permission_denied" when the BaseActivity hook
 * onContentCreated runs. onCreate and onPermissionGranted each create their own list fragment, so
 * if both run, the later replace wins with a fresh instance.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.ui.fragments.PermissionFragment;

public class ArtistAlbumActivity extends BaseActivity {

	/**
	 * Shows the permission denied fragment.
	 */
	@Override
	protected final void onContentCreated(){
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        PermissionFragment f = new PermissionFragment();
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
        // state has been saved; the tag makes the fragment findable by name.
        fm.replace(R.id.base_content_container, f, "fragment_permission_denied").commitAllowingStateLoss();		
	}
	
	/**
	 * Shows the artist's album list fragment.
	 */
	@Override
	protected final void onPermissionGranted(){
		
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        AlbumListFragment f = new AlbumListFragment();
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(-1);
        // This runs whether or not savedInstanceState is null, so recreation also replaces any
        // restored fragment.
        AlbumListFragment f = new AlbumListFragment();
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
    }
}
