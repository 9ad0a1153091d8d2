/*
 * Opens a cloud folder view. It reads the cloud type, account, folder id, folder name and device
 * id from the launching intent and passes them to a new CloudContentFragment in
 * base_content_container. onCreate and onPermissionGranted each read the extras and install their
 * own fragment, while onContentCreated swaps in a PermissionFragment tagged
 * "fragment_permission_denied".
 */
package com.teltario.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.fragments.PermissionFragment;
import com.teltario.music.ui.fragments.cloud.CloudContentFragment;

public class CloudContentActivity extends BaseActivity {
	/**
	 * Shows the permission denied fragment.
	 */
	@Override
	protected final void onContentCreated(){
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        PermissionFragment f = new PermissionFragment();
        // commitAllowingStateLoss lets the swap happen even after the state has been saved, where
        // commit would throw IllegalStateException.
        fm.replace(R.id.base_content_container, f, "fragment_permission_denied").commitAllowingStateLoss();		
	}
	
	/**
	 * Shows the cloud content fragment for the folder given in the intent.
	 */
	@Override
	protected final void onPermissionGranted(){
		
        Intent intent = getIntent();
		
		// Missing int extras fall back to -1 and missing string extras come back as null, so the
		// fragment receives -1 for an absent cloud type or folder id and null for an absent
		// account, folder name or device id.
		final int cloudType = intent.getIntExtra("cloud_type", -1);
		final String account = intent.getStringExtra("account");
		final int folderId = intent.getIntExtra("folder_id", -1);
		final String folderName = intent.getStringExtra("folder_name");
		final String deviceId = intent.getStringExtra("device_id");
		
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        CloudContentFragment f = new CloudContentFragment(cloudType, account, folderId, folderName, deviceId);
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
		
		final int cloudType = intent.getIntExtra("cloud_type", -1);
		final String account = intent.getStringExtra("account");
		final int folderId = intent.getIntExtra("folder_id", -1);
		final String folderName = intent.getStringExtra("folder_name");
		final String deviceId = intent.getStringExtra("device_id");
        
        setContentView(-1);
        
        // This is built from the same five extras as in onPermissionGranted; a new extra must be
        // read in both places to keep the two fragments alike.
        CloudContentFragment f = new CloudContentFragment(cloudType, account, folderId, folderName, deviceId);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();  
        fm.replace(R.id.base_content_container, f);
        fm.setTransition(FragmentTransaction.TRANSIT_NONE);
        fm.commit();
    }
    

}
