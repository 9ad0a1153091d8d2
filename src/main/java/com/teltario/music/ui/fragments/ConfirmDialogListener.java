/*
 * On any click of its dialog, hands the wrapped listener and the FavoriteFragment's activity to
 * NetworkUtils.confirmDownload.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final FavoriteFragment fragment;
    final DialogInterface.OnClickListener listener;

    ConfirmDialogListener(FavoriteFragment fragment, DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither dialog nor which is read, so every button leads to this same call.
        boolean showing = NetworkUtils.confirmDownload(fragment.getActivity(), listener);

        if (!showing) {
        }
    }
}
