/*
 * Opens this app's settings screen from PermissionFragment's button, passing the activity's
 * package name; the fragment must be attached to a BaseActivity when clicked.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.ui.BaseActivity;
import com.teltario.music.util.MusicUtils;

final class OpenSettingsListener implements View.OnClickListener {
    final PermissionFragment fragment;

    OpenSettingsListener(PermissionFragment permissionfragment) {
        fragment = permissionfragment;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity activity = (BaseActivity)fragment.getActivity();
        MusicUtils.openAppSettings(activity, activity.getPackageName());
    }
}
