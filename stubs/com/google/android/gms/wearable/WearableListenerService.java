package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' wearable listener service (not served as a jar): a service
 * that the wearable data layer hands each message from a watch through onMessageReceived.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A message the service does not handle is dropped. */
    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
