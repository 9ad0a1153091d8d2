/*
 * Handles a tap on the HomeCloud drawer item by chaining a permission check and a streaming
 * confirmation before openHomeCloud. Each check gets the dialog listener that runs the remaining
 * steps, and the open happens at once only when both return true.
 */
package com.teltario.music.ui.fragments.cloud;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;

final class RefreshClickListener implements View.OnClickListener {
	
	final HomeCloudFragment fragment;
	final FragmentActivity activity;
	
	RefreshClickListener(HomeCloudFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		RefreshDialogListener refreshListener = new RefreshDialogListener(this);
		ConfirmDialogListener confirmListener = new ConfirmDialogListener(this, refreshListener);
		
		if (MusicUtils.checkCtaPermission(activity, confirmListener)) {
			if (NetworkUtils.confirmStreaming(activity, refreshListener)) {
				HomeCloudFragment.openHomeCloud(fragment, activity);
			}
		}
	}
	
}
