package com.teltario.music.callback;

import android.os.Looper;

import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

/**
 * Compares the old uuid list with the fragment's current one, and reports each uuid that is no
 * longer present through TrackActions.removeStaleDevice.
 */
final class StaleDeviceRunnable implements Runnable {
    final ArrayList names;
    final IncomingHandler handler;

    StaleDeviceRunnable(IncomingHandler handler,ArrayList names) {
        this.handler = handler;
        this.names = names;
    }

    @Override
    public final void run() {
        // The thread gets a Looper, and Looper.loop below handles the messages already queued by
        // the removals, then returns. loop is reached only when a host is attached.
        Looper.prepare();
        if (handler.fragment.host2 != null) {
            ArrayList<String> staleOnes =new ArrayList<String>();
            // The comparison runs against a copy of the current list.
            ArrayList<String> newMaybeDevices=(ArrayList<String>)handler.fragment.dmsUuidList.clone();
            // With no previous list, nothing counts as stale.
            if(names!=null){
                // collect old devices that are missing from the new list
                for(int i=0;i<names.size();i++){
                    String curName=(String)names.get(i);
                    boolean removeDevice=true;
                    for(int j=0; j<newMaybeDevices.size(); ++j){
                        if(curName.equals(newMaybeDevices.get(j))){
                            removeDevice = false;
                            break;
                        }
                    }
                    if(removeDevice){
                        staleOnes.add(curName);
                    }
                }
            }

            for(int k=0;k<staleOnes.size();k++){
                TrackActions.removeStaleDevice(handler.fragment.host2,
                        (String)staleOnes.get(k));
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }
}
