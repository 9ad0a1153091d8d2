/*
 * A dialog button listener that runs the wrapped listener only when NetworkUtils.checkNetwork
 * returns true for the activity and that listener.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;

import com.teltario.music.util.NetworkUtils;

/**
 * After the network consent, checks the network before the wrapped download runs.
 */
final class CallbackWrapper implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final DialogInterface.OnClickListener callback;

    CallbackWrapper(BaseActivity activity, DialogInterface.OnClickListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // On a false result nothing is called here; otherwise the same dialog and which value go
        // on to the callback unchanged.
        if (NetworkUtils.checkNetwork(this.activity, this.callback)) {
            this.callback.onClick(dialog, which);
        }
    }
}
