/*
 * Handles a pick in the cloud type list dialog. It matches the picked entry's "cloud_type" label
 * against localized string resources to get a code string, then starts a login by registering a
 * ContentRetrieveHandler and binding the cloud service through CloudHelper. When the permission
 * check takes over, CloudLoginDialogListener makes the same two calls later.
 */
package com.teltario.music.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.ContentRetrieveHandler;
import com.teltario.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;

final class CloudTypeClickListener implements AdapterView.OnItemClickListener {

	final MusicSettingsActivity activity;
	final ArrayList items;
	final AlertDialog dialog;

	CloudTypeClickListener(MusicSettingsActivity activity, ArrayList items,
			AlertDialog dialog) {
		this.activity = activity;
		this.items = items;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		HashMap item = (HashMap) this.items.get(position);
		String cloudName = (String) item.get("cloud_type");
		String cloudType = null;
		// The match is against localized resource strings, so labels in items must come from the
		// same resources. For example, the Dropbox label gives "3". An unmatched label leaves
		// cloudType null, and the method only dismisses the dialog.
		if (cloudName.equals(this.activity.getResources().getString(
				R.string.ysync_cloud_type_google)))
			cloudType = "2";
		else if (cloudName.equals(this.activity.getResources().getString(
				R.string.ysync_cloud_type_baidu)))
			cloudType = "7";
		else if (cloudName.equals(this.activity.getResources().getString(
				R.string.ysync_cloud_type_dropbox)))
			cloudType = "3";
		else if (cloudName.equals(this.activity.getResources().getString(
				R.string.ysync_cloud_type_microsoft)))
			cloudType = "4";
		else if (cloudName.equals(this.activity.getResources().getString(
				R.string.ysync_cloud_type_ysync))) {
			cloudType = "5";
		}
		if (cloudType != null) {
			Bundle bundle = new Bundle();
			bundle.putString("cloud_type", cloudType);
			ContentRetrieveHandler client = new ContentRetrieveHandler(
					this.activity.getApplicationContext(), bundle);
			// Results come back through the activity's listener. The Messenger wraps the handler
			// so the bound service can send messages to it.
			client.setCallback(this.activity.listener);
			final Messenger messenger = new Messenger(client);
			CloudLoginDialogListener cloudClickListener = new CloudLoginDialogListener(
					this, client, messenger, bundle);
			// When checkCtaPermission returns false, the method returns before dismiss, so the
			// list dialog stays open and the login only proceeds through cloudClickListener.
			if (!MusicUtils.checkCtaPermission(this.activity,cloudClickListener)) {
				return;
			}
			CloudHelper.registerTransfer(client);
			CloudHelper.bindCloudService(this.activity.getApplicationContext(),
					messenger, 10006, bundle);
		}
		// Reached after binding or for an unmatched label.
		this.dialog.dismiss();
	}
}
