package com.teltario.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Follows the PlayTo app's status broadcast for the playback service. When a renderer is
 * connected (active_target_status 2) it binds the PlayTo app and hands its Messenger to the
 * service, which then plays through PlayToPlayer; when none is (0) it unbinds, and the service
 * plays on the phone again.
 */
final class PlayToStatusReceiver extends BroadcastReceiver implements ServiceConnection {
    final MediaPlaybackService service;
    private boolean bound;

    PlayToStatusReceiver(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra("active_target_status", 0);
        if (status == 2 && !bound) {
            bound = service.bindService(new Intent("com.teltario.playto.action.PLAYTO")
                    .setPackage("com.teltario.playto"), this, Context.BIND_AUTO_CREATE);
        } else if (status == 0 && bound) {
            service.unbindService(this);
            bound = false;
            service.switchPlayer(null);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        service.switchPlayer(new Messenger(binder));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service.switchPlayer(null);
    }
}
