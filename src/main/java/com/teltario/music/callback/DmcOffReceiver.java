/*
 * Receiver that DLNAFragment registers on its host while its view exists. When the ACTION_DMC_OFF
 * broadcast arrives and the host is a MusicMainActivity, it dismisses any open popup and redirects
 * the host to its local view. It then tells TrackActions about the change.
 */
package com.teltario.music.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.music.MusicMainActivity;
import com.teltario.music.util.TrackActions;

final class DmcOffReceiver extends BroadcastReceiver {
    final DLNAFragment fragment;

    DmcOffReceiver(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.teltario.music.ACTION_DMC_OFF")) {
            if (fragment.host2 != null
                    && fragment.host2 instanceof MusicMainActivity) {
                Log.v("DLNAFragment",
                        "Redirect to local due to close search near by from Settings");
                if (fragment.popupMenu != null) {
                    fragment.popupMenu.dismiss();
                }
                ((MusicMainActivity) fragment.host2).redirectToLocal();
                TrackActions.notifyDmcOff(fragment.host2);
            }
        }
    }
}
