/*
 * Writes changed track metadata back to the track table. For each non-null TrackSource whose
 * unique id is a key of the id map, it builds content values and updates every row whose audio_id
 * or cloud_id equals that id. It then logs the list size and the elapsed time. The whole pass
 * locks the owner's context, so it never overlaps other code locking that same object.
 */
package com.teltario.music.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltario.music.model.source.TrackSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class TrackUpdateTask implements Runnable {
	final MusicDatabase owner;
	final List tracks;
	final HashMap idMap;
    final SQLiteDatabase db;

    TrackUpdateTask(MusicDatabase database, List tracks, HashMap idMap, SQLiteDatabase db) {
        this.owner = database;
        this.tracks = tracks;
        this.idMap = idMap;
        this.db = db;
    }

	@Override
	public final void run() {
		// With no context there is nothing to lock on, so the whole update is skipped, log line
		// included.
		if (this.owner.mContext != null)
        synchronized (this.owner.mContext) {
        	long start = System.currentTimeMillis();
        	Iterator iterator = this.tracks.iterator();
        	while (iterator.hasNext()) {
        		TrackSource source = (TrackSource)iterator.next();
        		if (source == null) continue;
                String objectId = source.getUniqueId();
                if (this.idMap.containsKey(objectId)) {
                	ContentValues values = TrackSource.toContentValuesWithSampleRate(source);
                    String[] objectIds = { objectId, objectId };
                    if (this.db != null && this.db.isOpen()) {
	                    // Each matching track commits in its own transaction, so tracks processed
	                    // earlier stay written if a later update throws.
	                    this.db.beginTransaction();
	                    try {
	                        this.db.update("track", values, "audio_id=? OR cloud_id=?", objectIds);
	                        this.db.setTransactionSuccessful();
	                    } finally {
	                        this.db.endTransaction();
	                    }
                    }
                }
        	}
            long end = System.currentTimeMillis();
            Log.v("AsusMusic.DB", "update track table count= " + this.tracks.size() + ", milliseconds= " + (end - start));
        }
	}
}
