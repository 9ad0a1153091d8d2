/*
 * Presents database track rows in the order of the id list from TrackActions.getTrackIds, rather
 * than the order the database returns them. reloadCursor queries all listed ids in one IN clause,
 * keeps their track_id values, and removes from TrackActions any id the database no longer has.
 * onMove then maps each position in the id list to the matching row of the inner cursor. Column
 * reads pass through to that inner cursor, and requery rebuilds everything.
 */
package com.teltario.music.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.database.TrackColumns;
import com.teltario.music.util.TrackActions;

import java.util.Arrays;

@SuppressLint("NewApi")
public final class TrackIdCursor extends AbstractCursor {

    private final Context mContext;
    private Cursor cursor;
    /**
     * Row count reported to callers, taken from the id list rather than from the query.
     */
    private int mSize;
    private long[] trackIds;
    /**
     * track_id values in inner-cursor row order. Both reloadCursor and onMove binary-search this
     * array, so it must be ascending, which depends on queryTracks returning rows sorted by
     * track_id.
     */
    private long cachedTrackIds[];
    private int position;

    public TrackIdCursor(final Context context) {
        mContext = context;
        reloadCursor();
    }

    /**
     * Called from the constructor and from requery; any previous inner cursor is closed first.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        trackIds = TrackActions.getTrackIds();
        mSize = trackIds.length;
        if (mSize == 0) {
            return;
        }
        // Example: ids 5, 9, 2 give "track_id IN (5,9,2)".
        StringBuilder where = new StringBuilder();
        where.append("track_id IN (");
        for (int i = 0; i < mSize; i++) {
            where.append(trackIds[i]);
            if (i < mSize - 1) {
                where.append(",");
            }
        }
        where.append(")");

        Cursor cachedCursor = MusicDatabase.getInstance(mContext.getApplicationContext())
                .queryTracks((String[]) null,
                where.toString(), (String[]) null);
        // A null result leaves the count at 0 and the inner cursor null.
        if (cachedCursor == null) {
            mSize = 0;
            return;
        }

        int size = cachedCursor.getCount();
        cachedTrackIds = new long[size];
        cachedCursor.moveToFirst();
        int colidx = cachedCursor.getColumnIndexOrThrow("track_id");
        for (int i = 0; i < size; i++) {
            cachedTrackIds[i] = cachedCursor.getLong(colidx);
            cachedCursor.moveToNext();
        }
        // Rewound after the copy so the inner cursor starts at its first row.
        cachedCursor.moveToFirst();
        cursor = cachedCursor;

        position = -1;

        // at this point we have the last updated trackIds array - lets see if
        // it's changed
        int removed = 0;
        // Any listed id with no row in the query is removed from TrackActions, and the counts that
        // removeTrack returns are summed.
        for (int i = trackIds.length - 1; i >= 0; i--) {
            long trackId = trackIds[i];
            int crsridx = Arrays.binarySearch(cachedTrackIds, trackId);
            if (crsridx < 0) {
                removed += TrackActions.removeTrack(trackId);
            }
        }
        // After a removal the id list is reloaded so mSize matches it; an empty list also clears
        // cachedTrackIds, which makes onMove return false.
        if (removed > 0) {
            // okay, the id list has changed. Let's adjust accordingly
            trackIds = TrackActions.getTrackIds();
            mSize = trackIds.length;
            if (mSize == 0) {
                cachedTrackIds = null;
                return;
            }
        }
    }

    @Override
    public void close() {
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
        }
        super.close();
    }

    @Override
    public void deactivate() {
        if (cursor != null) {
            cursor.deactivate();
        }
    }

    /**
     * Column indexes looked up through this array are passed unchanged to the inner cursor, so its
     * columns must come in the same order.
     */
    @Override
    public String[] getColumnNames() {
        return TrackColumns.TRACK_COLUMNS;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        // On a read failure, getInt, getLong and getString notify observers through onChange(true)
        // and return 0 or an empty string; the other getters let the exception through.
        try {
            return cursor.getInt(column);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public long getLong(int column) {
        try {
            return cursor.getLong(column);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public String getString(int column) {
        try {
            return cursor.getString(column);
        } catch (Exception e) {
            onChange(true);
            return "";
        }
    }

    @Override
    public int getType(int column) {
        return cursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    /**
     * Example: ids 9, 5 with cachedTrackIds 5, 9 map position 0 to id 9 and then to inner row 1.
     * The false return covers the null arrays left by an empty id list and positions past its end.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return true;
        }
        if (trackIds == null || cachedTrackIds == null || newPosition >= trackIds.length) {
            return false;
        }
        long id = trackIds[newPosition];
        int crsridx = Arrays.binarySearch(cachedTrackIds, id);
        cursor.moveToPosition(crsridx);
        position = newPosition;
        return true;
    }

    @Override
    public boolean requery() {
        reloadCursor();
        return true;
    }

}
