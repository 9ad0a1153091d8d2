/*
 * Shows a TaggedPickFragment for one cloud folder: onCreate reads the cloud type, account, folder
 * id, folder name and device id from the launching intent, builds the base pick layout and hands
 * those values to the fragment placed in fragment_pick_content.
 */
package com.teltario.music.ui.pick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.pick.browse.TaggedPickFragment;

public class CloudContentActivityPick extends PickBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		Intent intent = this.getIntent();
        // Missing int extras fall back to -1 and missing string extras come back null; all are
        // passed to the fragment unchecked.
        int type = intent.getIntExtra("cloud_type", -1);
        String account = intent.getStringExtra("account");
        int folderId = intent.getIntExtra("folder_id", -1);
        String folderName = intent.getStringExtra("folder_name");
        String deviceId = intent.getStringExtra("device_id");

		setContentView(-1);

		Fragment mFragment = new TaggedPickFragment(type, account,
				folderId, folderName, deviceId);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		mFragmentTransaction.commit();
	}

}
