/*
 * Shows a DefaultPickFragment in the shared pick screen: onCreate lays out the base pick layout,
 * then replaces the contents of the fragment_pick_content container with the fragment, committed
 * with no transition.
 */
package com.teltario.music.ui.pick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.pick.browse.DefaultPickFragment;

public class AlbumContentActivityPick extends PickBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The argument is not read; PickBaseActivity inflates the pick layout that holds
    	// fragment_pick_content.
    	setContentView(-1);

		Fragment mFragment = new DefaultPickFragment();     	
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		mFragmentTransaction.commit();	
	}
}
