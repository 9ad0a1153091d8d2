/*
 * Starts a cloud pick session: onCreate empties the shared track selection, marks the screen not
 * visible, reads the cloud type and account from the intent and shows a CloudFolderPickFragment
 * for them in fragment_pick_content.
 */
package com.teltario.music.ui.pick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.pick.browse.CloudFolderPickFragment;
import com.teltario.music.util.PlaylistUtils;

public class PickCloudActivity extends PickBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlaylistUtils.clearSelection();
		visible = false;
		Intent intent = this.getIntent(); 
        // A missing type arrives as -1 and a missing account as null; the fragment receives both
        // unchecked.
        int type = intent.getIntExtra("cloud_type", -1);
        String account = intent.getStringExtra("account");
        
		setContentView(-1);

		Fragment mFragment = new CloudFolderPickFragment(type, account);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		mFragmentTransaction.commit();
	}
	
}
