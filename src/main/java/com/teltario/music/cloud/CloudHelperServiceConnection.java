/*
 * Holds the shared CFS binding's pending work. bindCloudService parks one command in command,
 * extras and replyTo and queues any later ones. onServiceConnected publishes the service
 * Messenger, then sends the parked command and the queue in order. The parked fields are not
 * cleared on connect. onServiceDisconnected clears extras and replyTo but leaves serviceMessenger
 * set, and unbindCloudService resets everything.
 */
package com.teltario.music.cloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

final class CloudHelperServiceConnection implements ServiceConnection {

    public int command = -1;
    public Bundle extras;
    public Messenger replyTo;
    /** Commands asked for while the parked one waits for the connection, sent after it. */
    final ArrayList<Message> queued = new ArrayList<Message>();

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        CloudHelper.serviceMessenger = new Messenger(service);

        if (extras != null && command > 0) {
            CloudHelper.sendCommand(replyTo, command, extras);
        }
        ArrayList<Message> pending = new ArrayList<Message>(queued);
        queued.clear();
        for (Message message : pending) {
            if (message.peekData() != null) {
                CloudHelper.sendCommand(message.replyTo, message.what, message.peekData());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        extras = null;
        replyTo = null;
    }
}
