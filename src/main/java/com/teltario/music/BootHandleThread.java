/*
 * Runs the media-library maintenance pass on its own thread after the device boots. It first
 * checks that the app may read external storage. If it may, it asks the MusicDatabase singleton to
 * re-sync the stored audio ids and stores the current build number in preferences. It then removes
 * missing tracks and tells the owning BootHandler to stop. Each step is timed and logged, and any
 * exception ends the pass in the catch block.
 */
package com.teltario.music;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;

public final class BootHandleThread extends Thread {
	final BootHandler handler;
    protected MusicDatabase mediaSync;
    protected Context mContext;

	public BootHandleThread(BootHandler handler, Context context) {
		this.handler = handler;
		Log.d("AsusMusic.BootHandler", "BootHandleThread init ");
		mContext = context;
		// The database singleton is fetched here, on the thread that constructs this object, not
		// inside run.
		mediaSync = MusicDatabase.getInstance(mContext);

	}

	@Override
	public final void run() {
		try {
			// Without the permission, run returns at once: nothing is synced, no preference is
			// written and stopBootHandler is not called.
			int permissionState = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (PackageManager.PERMISSION_GRANTED != permissionState) {
				Log.w("AsusMusic.BootHandler", "Need to require " + Manifest.permission.READ_EXTERNAL_STORAGE + "!!!");
				return;
			}
			// BootHandler feature: sync
			String name = MusicUtils.getBuildNumber();
			PreferenceStore store = PreferenceStore.getInstance(this.handler
					.getApplicationContext());
			// prefBuild is only used in the log line below; the same slot is overwritten with the
			// current build a few steps later.
			String prefBuild = store.getSystemImageNumber();
			// The wall-clock milliseconds are taken around syncAudioIds alone, so the logged t
			// covers only that call.
			long elapsedTime = System.currentTimeMillis();
			int tracksUpdated = mediaSync.syncAudioIds(mContext);
			elapsedTime = System.currentTimeMillis() - elapsedTime;
			Log.i("AsusMusic.BootHandler", "Update from old image: '"
					+ prefBuild + "' to '" + name + "'");
			Log.v("AsusMusic.BootHandler", "Update " + tracksUpdated
					+ " track audio ids (t=" + elapsedTime + ")");
			// The current build number is stored under this key after the id sync has finished.
			com.teltario.music.util.PreferenceStore.getInstance(
					this.handler.getApplicationContext())
					.setString("system_image_number_a", name);
			// The timer is restarted so that the second log line times only removeMissingTracks.
			elapsedTime = System.currentTimeMillis();
			int tracksRemoved = mediaSync.removeMissingTracks(mContext, false);
			Log.v("AsusMusic.BootHandler", "Sync deleted " + tracksRemoved
					+ " tracks (t="
					+ (System.currentTimeMillis() - elapsedTime) + ")");
			// This is reached only when every step above succeeded; an exception jumps to the
			// catch, which logs it and skips this call.
			handler.stopBootHandler();
		} catch (Exception e) {
			Log.e("AsusMusic.BootHandler", "BootHandleThread run exception= ", e);
		}
	}
}
