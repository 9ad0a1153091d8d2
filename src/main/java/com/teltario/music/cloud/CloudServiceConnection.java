/*
 * Connects a bound cloud service to CloudUtils' static state. On connect it wraps the binder in
 * CloudUtils.messenger. It then packs the cloud uid, cloud id, file name and the next-track and
 * download flags from CloudUtils into a message with what set to 109, sent through
 * CloudUtils.serviceMessenger when that is set. On disconnect, both messengers are cleared.
 */
package com.teltario.music.cloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

final class CloudServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        CloudUtils.messenger = new Messenger(service);
        if (CloudUtils.messenger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cloud_uid", CloudUtils.cloudUid);
            bundle.putString("cloud_id", CloudUtils.cloudId);
            bundle.putString("filename", CloudUtils.fileName);
            bundle.putBoolean("isNextTrack", CloudUtils.nextTrack);
            bundle.putBoolean("isDownload", CloudUtils.download);
            Message msg = new Message();
            msg.what = 109;
            msg.setData(bundle);
            try {
                if (CloudUtils.serviceMessenger != null) {
                    CloudUtils.serviceMessenger.send(msg);
                }
            } catch (Exception e) {
                Log.v("Robin", "e : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        CloudUtils.serviceMessenger = null;
        CloudUtils.messenger = null;
    }

}
