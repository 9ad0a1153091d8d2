/*
 * Ties a most-played fragment to a follow-up click listener. Both are fixed at construction and
 * used only when a dialog button is pressed.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

/**
 * Runs from the permission dialog of menu item 1000 and hands the wrapped listener to
 * NetworkUtils.confirmDownload.
 */
final class MostPlayedConfirmDialogListener implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener listener;
    final MostPlayedFragment fragment;

    MostPlayedConfirmDialogListener(MostPlayedFragment fragment, DialogInterface.OnClickListener onClick) {
        this.fragment = fragment;
        this.listener = onClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button, whatever which is, takes this path. getActivity is read at click time, so
        // it gives null if the fragment has been detached by then.
        if(!NetworkUtils.confirmDownload(this.fragment.getActivity(),
            this.listener)) {
            return;
        }
    }
}
