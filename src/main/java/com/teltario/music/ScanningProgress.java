/*
 * Shows a small untitled scanning progress window, picking its layout by whether external storage
 * is removable, and schedules message 0 on ScanProgressHandler one second after creation;
 * onDestroy removes that message so it isn't delivered once the activity is gone.
 */
package com.teltario.music;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class ScanningProgress extends Activity {
    private Handler mHandler;

    public ScanningProgress() {
        mHandler = new ScanProgressHandler(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The volume keys adjust music volume here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // no title for this activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Environment.isExternalStorageRemovable())
            setContentView(R.layout.scanning_progress);
        else
            setContentView(R.layout.scanning_progress_signe_nc);
        getWindow().setLayout(-2, -2);
        setResult(0);
        Message msg = mHandler.obtainMessage(0);
        mHandler.sendMessageDelayed(msg, 1000L);

    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(0);
        super.onDestroy();
    }
}
