/*
 * Shows the permission-denied layout, whose button opens this app's settings through
 * OpenSettingsListener.
 */
package com.teltario.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;

public final class PermissionFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_denied, null);
        Button openSettings = (Button)view.findViewById(R.id.open_settings);
        openSettings.setOnClickListener(new OpenSettingsListener(this));
        TextView func = (TextView)view.findViewById(R.id.func_disable);
        // The feature-disabled text takes the theme's text color.
        ThemeUtils.applyTextColor(func);
        return view;
    }
}
