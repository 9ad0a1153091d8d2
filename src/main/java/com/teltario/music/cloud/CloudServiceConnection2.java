package com.teltario.music.cloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

final class CloudServiceConnection2 implements ServiceConnection {

    public int command = -1;
    public Bundle extras;
    public Messenger replyTo;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Set first, so the replayed command below and later calls can send directly.
        CloudHelper.serviceMessenger = new Messenger(service);

        // The parked command is replayed only when extras are set and command is positive;
        // unbinding resets command to -1.
        if (extras != null && command > 0) {
            CloudHelper.sendCommand(replyTo, command, extras);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only extras and replyTo are cleared; command and serviceMessenger keep their values.
        extras = null;
        replyTo = null;
    }
}
