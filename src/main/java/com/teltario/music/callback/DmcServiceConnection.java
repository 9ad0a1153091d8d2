/*
 * Connection callbacks for the bound controller service. On connect, it stores the service
 * Messenger in the fragment, sends command 1 with the reply messenger, then asks for a refresh. On
 * disconnect, it tries command 2 and then clears the messenger so later sends are skipped.
 * Commands 1 and 2 are sent only while readyToSend is true.
 */
package com.teltario.music.callback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

final class DmcServiceConnection implements ServiceConnection {
    final DLNAFragment fragment;

    DmcServiceConnection(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Log.i("DLNAFragment", "mDMCConnection - onServiceConnected !");
        fragment.dmcMessenger = new Messenger(service);
        try {
            Message msg1 = Message.obtain();
            msg1.what = 1;
            msg1.replyTo = fragment.replyMessenger;
            if (fragment.dmcMessenger != null && fragment.readyToSend) {
                fragment.readyToSend = false;
                fragment.dmcMessenger.send(msg1);
            }
        } catch (RemoteException e) {
            Log.e("DLNAFragment", new StringBuilder("cmd failed!, cmd =").append(
                    1).toString());
            e.printStackTrace();
        }
        // When command 1 was just sent, readyToSend is now false, so sendRefresh waits 300 ms
        // before sending.
        fragment.sendRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Log.i("DLNAFragment", "mDMCConnection - onServiceDisconnected !");
        try {
            Message msg1 = Message.obtain();
            msg1.what = 2;
            msg1.replyTo = fragment.replyMessenger;
            if (fragment.dmcMessenger != null && fragment.readyToSend) {
                fragment.readyToSend = false;
                fragment.dmcMessenger.send(msg1);
            }
        } catch (RemoteException e) {
            Log.e("DLNAFragment", new StringBuilder("cmd failed!, cmd =").append(
                    2).toString());
            e.printStackTrace();
        }
        // Cleared after the send attempt, so a later attachHost binds again instead of sending.
        fragment.dmcMessenger = null;
    }
}
