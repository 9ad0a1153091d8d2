/*
 * Runs when the user accepts the first dialog of the download flow, and then asks NetworkUtils for
 * confirmation. If that returns true, the wrapped listener starts the download at once; otherwise
 * the listener is handed to the network dialog.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CloudContentFragment fragment;
    final DialogInterface.OnClickListener listener;

    ConfirmClickListener(CloudContentFragment fragment, DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.confirmDownload(fragment.getActivity(), listener)) {
            listener.onClick(dialog, which);
        }
    }
}
