/*
 * Shows a composer's songs by placing a ComposerSongFragment in base_content_container, or a
 * PermissionFragment tagged "fragment_permission_denied" when the BaseActivity hook
 * onContentCreated runs. onCreate and onPermissionGranted each install their own song fragment, so
 * if both run, the later replace leaves a fresh instance.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.fragments.ComposerSongFragment;
import com.teltario.music.ui.fragments.PermissionFragment;

public class ComposerContentActivity extends BaseActivity {

	/**
	 * Shows the permission denied fragment.
	 */
	@Override
	protected final void onContentCreated(){
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        PermissionFragment f = new PermissionFragment();
        // commitAllowingStateLoss still applies the replace after the state has been saved, where
        // commit would throw IllegalStateException; the tag allows lookup by name.
        fm.replace(R.id.base_content_container, f, "fragment_permission_denied").commitAllowingStateLoss();		
	}
	
	/**
	 * Shows the composer's song fragment.
	 */
	@Override
	protected final void onPermissionGranted(){
		
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        ComposerSongFragment f = new ComposerSongFragment();
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(-1);
        
        // This runs even when savedInstanceState is not null, so recreation replaces the restored
        // fragment.
        ComposerSongFragment f = new ComposerSongFragment();
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
    }	
	

}
