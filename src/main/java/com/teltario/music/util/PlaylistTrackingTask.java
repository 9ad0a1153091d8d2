/*
 * Classifies a played list of track ids as local only, cloud only or mixed, and sends the result
 * as a PlayList event. It builds an IN clause from the ids, queries the matching tracks with the
 * context that Analytics stored, and scans rows until both kinds have been seen.
 */
package com.teltario.music.util;

import android.database.Cursor;

import com.teltario.music.database.MusicDatabase;

final class PlaylistTrackingTask implements Runnable {
    final long[] trackIds;

    PlaylistTrackingTask(long[] trackIds) {
        this.trackIds = trackIds;
    }

	@Override
	public final void run() {
		// A null or empty array would give an empty IN list, so nothing is queried or sent.
		if (this.trackIds == null || this.trackIds.length == 0)
			return;

        StringBuilder where = new StringBuilder();
        where.append("track_id");
        where.append(" IN (");
        // For ids 5 and 9 the clause becomes track_id IN (5,9); the ids are numbers, so they are
        // appended without quoting.
        for (int i = 0; i < trackIds.length; i++) {
        	where.append(this.trackIds[i]);
        	if (i < trackIds.length - 1) {
        		where.append(",");
        	}
        }
        where.append(")");

        Cursor cursor = null;
        cursor = MusicDatabase.getInstance(Analytics.context).queryTracks(null, where.toString(), new String[0]);
        // bit 1: local track seen, bit 2: cloud track seen
        int playlistSource = 0;
        if(cursor.moveToFirst() && cursor.getCount() > 0)
        {
            do
            {
                // A non-null cloud_type marks a cloud track, and the loop stops early once both
                // bits are set.
                if(cursor.getString(cursor.getColumnIndex("cloud_type")) != null)
                    playlistSource |= 2;
                else
                    playlistSource |= 1;
            } while(playlistSource != 3 && cursor.moveToNext());
            switch(playlistSource)
            {

            case 1:
            	Analytics.sendEvent("MusicTracking", "PlayList", "LocalOnly");
                break;

            case 2:
            	Analytics.sendEvent("MusicTracking", "PlayList", "CloudOnly");
                break;

            case 3:
            	Analytics.sendEvent("MusicTracking", "PlayList", "Mixed");
                break;

            default:
                break;
            }
        }

        if(cursor != null)
            cursor.close();
    }

}
