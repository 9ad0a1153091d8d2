/*
 * Handles a tap in the source picker built by showPickSourceDialog. Row 0 opens local picking.
 * Other rows build a cloud pick intent from their cloud_type and account values and start it once
 * the permission and network checks pass. Every path ends by cancelling the shared cloudDialog.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.ui.pick.PickCloudActivity;
import com.teltario.music.ui.pick.PickLocalActivity;

import java.util.ArrayList;
import java.util.HashMap;

final class CloudPickerClickListener implements AdapterView.OnItemClickListener {
    final Activity activity;
    final ArrayList items;

    CloudPickerClickListener(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            Intent pickLocalIntent = new Intent(activity, PickLocalActivity.class);
            activity.startActivity(pickLocalIntent);
        } else {
            int cloudType;
            // cloud_type is stored as a string and passed on as an int; a value that does not
            // parse cancels the dialog and launches nothing.
            String type = (String) ((HashMap) items.get(position)).get("cloud_type");
            try {
                cloudType = Integer.parseInt(type);
            } catch (Exception e) {
                Log.e(PlaylistUtils.TAG, "Invaild cloud type: " + type);
                PlaylistUtils.cloudDialog.cancel();
                return;
            }
            String accountName = (String) ((HashMap) items.get(position)).get("account");
            Intent pickCloudIntent = new Intent(activity, PickCloudActivity.class);
            pickCloudIntent.putExtra("cloud_type", cloudType);
            pickCloudIntent.putExtra("account", accountName);

            CloudLaunchListener launchListener = new CloudLaunchListener(this, pickCloudIntent);
            // A false result cancels the picker without starting anything here. The launchListener
            // handed to the check carries the same intent and starts it only if the network is
            // available when it is clicked.
            if (!MusicUtils.checkCtaPermission(activity, launchListener)) {
                PlaylistUtils.cloudDialog.cancel();
                return;
            } else {
                if (NetworkUtils.checkNetworkAvailable(activity)) {
                    activity.startActivity(pickCloudIntent);
                }
            }
        }
        PlaylistUtils.cloudDialog.cancel();
    }
}
