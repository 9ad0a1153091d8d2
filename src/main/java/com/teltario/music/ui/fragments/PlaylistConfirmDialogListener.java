/*
 * Dialog click handler for playlist content. The fragment supplies the activity, and the stored
 * follow-up listener is passed on unchanged.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

/**
 * Holds a follow-up listener that is handed to NetworkUtils.confirmDownload on any button press.
 */
final class PlaylistConfirmDialogListener implements DialogInterface.OnClickListener {
    final PlayListContentFragment fragment;
    final DialogInterface.OnClickListener listener;

    PlaylistConfirmDialogListener(PlayListContentFragment playlistcontentfragment, DialogInterface.OnClickListener listener) {
        fragment = playlistcontentfragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and which arguments are unused, and the activity is fetched from the fragment
        // only when a button is pressed.
        if (!NetworkUtils.confirmDownload(fragment.getActivity(), listener)) return;
    }
}
