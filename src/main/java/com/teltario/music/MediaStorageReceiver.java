/*
 * Keeps the playback queue and the stored storage state in line with removable storage being
 * ejected or mounted. Both actions read the path from the intent's data URI, which must be
 * present. On eject, tracks under that path leave the queue and listeners are told that favorites,
 * playlists and the queue changed; on mount, the storage is marked available again and the queue
 * and metadata are refreshed.
 */
package com.teltario.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;

final class MediaStorageReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;

	MediaStorageReceiver(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String path = intent.getData().getPath();
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			Log.e("AsusMusicService",
					"Recive ACTION_MEDIA_EJECT");
			// Tracks are removed before saveState runs, so the saved queue no longer holds files
			// on the ejected storage.
			service.removeTracksOnPath(path);
			MusicDataUtils.setStoragePath(path, false);
			PreferenceStore.getInstance(this.service).setStoragePath(path);
			TrackActions.sendBroadcast(service, "com.teltario.music.favoritechanged");
			TrackActions.sendBroadcast(service, "com.teltario.music.playlistchanged");
			TrackActions.sendBroadcast(service, "com.android.music.queuechanged");
			service.refreshPlaybackState();
			service.saveState(true);
			service.storageMounted = false;
			service.notifyStorageEjected(intent.getData().getPath());
		} else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
			Log.e("AsusMusicService",
					"Recive ACTION_MEDIA_MOUNTED");
			// Each mount raises the counter and reads the card id again, since the card may now be
			// a different one.
			service.mediaMountedCount = service.mediaMountedCount + 1;
			service.cardId = TrackActions.getCardId(service);
			MusicDataUtils.setStoragePath(path, true);
			PreferenceStore.getInstance(this.service).setStoragePath(path);
			service.storageMounted = true;
			TrackActions.sendBroadcast(service, "com.teltario.music.playlistchanged");
			service.notifyChange("com.android.music.queuechanged");
			service.notifyChange("com.android.music.metachanged");
		}
	}
}
