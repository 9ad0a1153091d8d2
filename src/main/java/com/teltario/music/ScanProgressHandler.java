/*
 * Polls until the external playlists content URI can be queried, then finishes the
 * ScanningProgress activity with RESULT_OK. If external storage is not mounted, it finishes the
 * activity without setting a result.
 */
package com.teltario.music;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.teltario.music.util.TrackActions;

final class ScanProgressHandler extends Handler {
	final ScanningProgress activity;

	ScanProgressHandler(ScanningProgress progress) {
		this.activity = progress;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// "mounted" is the string value of Environment.MEDIA_MOUNTED.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				this.activity.finish();
			} else {
				Cursor cursor = TrackActions.queryMediaStore(this.activity,
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
				// The cursor is only a readiness probe, so it is closed at once; a null cursor
				// schedules another message 0 after 3000 ms, and polling goes on until a query
				// succeeds or storage is unmounted.
				if (cursor != null) {
					cursor.close();
					this.activity.setResult(Activity.RESULT_OK);
					this.activity.finish();
				} else {
					// Media store not ready yet, retry later
					sendMessageDelayed(obtainMessage(0), 3000);
				}
			}
		// Any other message code is ignored.
		default:
		}
	}
}
