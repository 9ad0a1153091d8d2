/*
 * Home-cloud drawer row that first builds the standard content row. It then sets the status badge
 * from the stored server status and from HomeCloudFragment's static refreshing and timeout flags.
 */
package com.teltario.music.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.cloud.HomeCloudFragment;

public class HomeCloudListElement extends ContentListElement {
    
    @Override
    public View getViewForListElement(LayoutInflater layoutInflater, Context context,
            View view) {
        View vHomeCloudLayout = super.getViewForListElement(layoutInflater, context, view);
        ImageView deviceStatus_iv = (ImageView) vHomeCloudLayout.findViewById(R.id.device_status_icon);
        deviceStatus_iv.setVisibility(View.VISIBLE);
       
        // Uses the same mapping as the parent: -1 hides the badge, codes 1 and 2 share one icon,
        // and unlisted codes keep the layout's image.
        int deviceStatus = MusicUtils.getIntPref(context, "HomeCloudServerStatus", -1);
        switch( deviceStatus ){
        case -1:
            deviceStatus_iv.setVisibility(View.GONE);
            break;
        case 0: 
            deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_03);
            break;
        case 1:
            deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_01);
            break;
        case 2:
            deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_01);
            break;
        case 4:
            deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_02);
            break;
        }
        
        ProgressBar refresh_pb = (ProgressBar) vHomeCloudLayout.findViewById(R.id.homecloud_refresh);
        if(HomeCloudFragment.mIsRefreshing){
            deviceStatus_iv.setVisibility(View.GONE);
            refresh_pb.setVisibility(View.VISIBLE);
        }
        // This check runs after the refreshing case, so a timeout takes precedence. For example,
        // status 0 with both flags set ends with the refresh icon shown and the progress bar
        // hidden.
        if(deviceStatus!=-1&&HomeCloudFragment.mIsTimeout){
            deviceStatus_iv.setVisibility(View.VISIBLE);
            deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_status_refresh);
            refresh_pb.setVisibility(View.GONE);
        }
        return vHomeCloudLayout;
    }
}
