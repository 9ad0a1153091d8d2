/*
 * Opens MusicSettingsActivity with isCloudOnly set to true when the drawer's add-cloud item is
 * tapped. CloudHelper.addCloudMenuItems creates it with the drawer's context.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltario.music.ui.MusicSettingsActivity;

final class CloudSettingsClickListener implements View.OnClickListener {

    final Context context;

    CloudSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(context, MusicSettingsActivity.class);
        intent.putExtra("isCloudOnly", true);
        context.startActivity(intent);
    }
}
