/*
 * Receives the active playback target status, stores it in activity.playToStatus and records the
 * target type. A toast warns when a connection drops.
 */
package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltario.music.R;

final class TargetStatusReceiver extends BroadcastReceiver {
    private int targetType;
    final BaseActivity activity;

    TargetStatusReceiver(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The new status is read first, so a change from connected to 0 can be told.
        int status = intent.getExtras().getInt("active_target_status");
        switch (status) {
            case 0:
                // Example: a previous status of 2 and a new status of 0 shows the toast; a second
                // broadcast of 0 finds playToStatus already 0 and stays silent.
                if (activity.playToStatus != 0) {
                    Toast.makeText(context, R.string.remote_device_disconnected_message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        this.activity.playToStatus = status;
        this.targetType = intent.getExtras().getInt("active_target_type");
    }
}
