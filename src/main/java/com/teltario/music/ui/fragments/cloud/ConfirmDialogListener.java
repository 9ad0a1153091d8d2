/*
 * Continues the drawer item's open chain once the permission dialog is answered: it runs the
 * streaming confirmation with the stored RefreshDialogListener and opens HomeCloud at once only
 * when that check returns true.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.teltario.music.util.NetworkUtils;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	
	final RefreshClickListener parent;
	final DialogInterface.OnClickListener confirmListener;
	
	ConfirmDialogListener(RefreshClickListener parent, DialogInterface.OnClickListener listener) {
		this.parent = parent;
		this.confirmListener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		HomeCloudFragment fragment = parent.fragment;
		FragmentActivity activity = parent.activity;
		
		if (NetworkUtils.confirmStreaming(activity, confirmListener)) {
			HomeCloudFragment.openHomeCloud(fragment, activity);
		}
	}
	
}
