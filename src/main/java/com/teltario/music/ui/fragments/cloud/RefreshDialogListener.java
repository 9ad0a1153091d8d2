/*
 * Last step of the drawer item's open chain: on any dialog button it calls openHomeCloud with the
 * fragment and activity held by the parent click listener.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class RefreshDialogListener implements DialogInterface.OnClickListener {
	
	final RefreshClickListener parent;

	RefreshDialogListener(RefreshClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		HomeCloudFragment fragment = parent.fragment;
		FragmentActivity activity = parent.activity;
		
		HomeCloudFragment.openHomeCloud(fragment, activity);
	}
	
}
