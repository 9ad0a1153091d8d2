package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.util.MusicUtils;

/**
 * The "encourage us" message: shows the support dialog once a new version is running.
 */
final class EncourageReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    EncourageReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (MusicUtils.isChinaRegion() || !MusicUtils.checkVersionChanged(this.activity))
            return;
        MusicUtils.showSupportDialog(this.activity);
    }
}
