package com.teltario.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs BootHandleThread once the phone has started, to bring the app's track rows in line with
 * the media library, and stops when it is done.
 */
public class BootHandler extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new BootHandleThread(this, getApplicationContext()).start();
        return START_NOT_STICKY;
    }

    final void stopBootHandler() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts the BootHandler on BOOT_COMPLETED. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                context.startService(new Intent(context, BootHandler.class));
            }
        }
    }
}
