/*
 * Dialog listener that runs the network download confirmation first. It passes the click on to the
 * wrapped listener only when that check returns true.
 */
package com.teltario.music.callback;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DLNAFragment fragment;
    final DialogInterface.OnClickListener listener;

    ConfirmClickListener(DLNAFragment fragment, DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The wrapped listener is also handed to the check itself.
        if (NetworkUtils.confirmDownload(fragment.getActivity(), listener)) {
            listener.onClick(dialog, which);
        }
    }

}
