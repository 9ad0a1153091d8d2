/*
 * Presents the current play queue as a Cursor in queue order, backed by a track-table cursor whose
 * rows come back in database order. makeQueueCursor reads the queued ids from MusicUtils and
 * fetches their rows with a single IN query. It records each backing row's track_id and drops
 * queued ids that no longer have a row. onMove then maps a queue position to its backing row by
 * binary search over those recorded ids. The column getters forward to the backing row, and
 * getString, getInt and getLong return defaults and notify observers instead of throwing.
 */
package com.teltario.music.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;

import com.teltario.music.provider.DBHelper;
import com.teltario.music.utils.MusicUtils;

import java.util.Arrays;

@SuppressLint("NewApi")
public class QueueCursor extends AbstractCursor {
    private final Context mContext;
    /**
     * Track rows for the queued ids; null when the queue is empty or the query returned null.
     */
    private Cursor mQueueCursor;
    /**
     * Queue position the backing cursor was last moved for; set to -1 after each rebuild.
     */
    private int mCurPos;
    /**
     * Queued track ids in play order.
     */
    private long[] mQueue;
    /**
     * Row count reported to callers; removeItem lowers it without shrinking mQueue.
     */
    private int mSize;
    /**
     * track_id of each backing row, indexed by backing row position, so a search result is a
     * position to move to.
     */
    private long[] mCursorIndexes;

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return true;
        }
        // Returning false makes AbstractCursor treat the move as failed; this covers an empty
        // queue and positions past the queue.
        if (mQueue == null || mCursorIndexes == null || newPosition >= mQueue.length) {
            return false;
        }
        long id = mQueue[newPosition];
        // Arrays.binarySearch is defined only for ascending data, so the backing rows are expected
        // in track_id order. For example, with indexes {4, 9, 12}, queue position 0 holding id 12
        // resolves to backing row 2.
        int crsridx = Arrays.binarySearch(mCursorIndexes, id);
        mQueueCursor.moveToPosition(crsridx);
        mCurPos = newPosition;

        return true;
    }

    @Override
    public String getString(int column) {
        try {
            return mQueueCursor.getString(column);
        } catch (Exception ex) {
            // A failed read calls onChange(true) and returns "" instead of throwing; getInt and
            // getLong do the same with 0, while the other getters let exceptions through.
            onChange(true);
            return "";
        }
    }

    @Override
    public short getShort(int column) {
        return mQueueCursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        try {
            return mQueueCursor.getInt(column);
        } catch (Exception ex) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public long getLong(int column) {
        try {
            return mQueueCursor.getLong(column);
        } catch (Exception ex) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public float getFloat(int column) {
        return mQueueCursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return mQueueCursor.getDouble(column);
    }

    @Override
    public int getType(int column) {
        return mQueueCursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return mQueueCursor.isNull(column);
    }

    @Override
    public String[] getColumnNames() {
        // Column names come from a fixed list, not from the backing cursor, yet the getters pass
        // indexes straight to mQueueCursor, so this list must follow the backing cursor's column
        // order.
        return DBHelper.TrackColumns.mColums;
    }

    @Override
    public void deactivate() {
        if (mQueueCursor != null) {
            mQueueCursor.deactivate();
        }
    }

    @Override
    public boolean requery() {
        // A requery discards the backing cursor and rebuilds everything from the queue as it is
        // now.
        if (mQueueCursor != null) {
            mQueueCursor.close();
        }
        makeQueueCursor();
        return true;
    }

    @Override
    public void close() {
        // An exception from closing the backing cursor is swallowed so that super.close still
        // runs.
        try {
            if (mQueueCursor != null) {
                mQueueCursor.close();
                mQueueCursor = null;
            }
        } catch (Exception ex) {
        }
        super.close();
    }

    private void makeQueueCursor() {
        mQueueCursor = null;
        mQueue = MusicUtils.getQueue();
        mSize = mQueue.length;
        // An empty queue leaves mQueueCursor null and mSize 0, so a move fails before any lookup.
        if (mSize == 0) {
            return;
        }

        // Builds one IN list from the queued ids; for example, a queue {5, 8, 2} gives "track_id
        // IN (5,8,2)".
        StringBuilder where = new StringBuilder();
        where.append("track_id IN (");
        for (int i = 0; i < mSize; i++) {
            where.append(mQueue[i]);
            if (i < mSize - 1) {
                where.append(",");
            }
        }
        where.append(")");

        mQueueCursor = DBHelper.getInstance(mContext.getApplicationContext()).getTrackCursor(null, where.toString(), null);
        if (mQueueCursor == null) {
            mSize = 0;
            return;
        }
        int size = mQueueCursor.getCount();
        mCursorIndexes = new long[size];
        // The first pass records each backing row's track_id; a queued id seen twice still matches
        // a single backing row.
        mQueueCursor.moveToFirst();
        int colidx = mQueueCursor.getColumnIndexOrThrow("track_id");
        for (int i = 0; i < size; i++) {
            mCursorIndexes[i] = mQueueCursor.getLong(colidx);
            mQueueCursor.moveToNext();
        }
        mQueueCursor.moveToFirst();
        mCurPos = -1;

        // At this point we can verify the 'now playing' list we got
        // earlier to make sure that all the items in there still exist
        // in the database, and remove those that aren't. This way we
        // don't get any blank items in the list.
        int numdeleted = 0;
        for (int i = mQueue.length - 1; i >= 0; i--) {
            long trackid = mQueue[i];
            int crsridx = Arrays.binarySearch(mCursorIndexes, trackid);
            if (crsridx < 0) {
                // removeTrack's return value is added up as the number of entries it removed for
                // that id.
                numdeleted += MusicUtils.removeTrack(trackid);
            }
        }
        if (numdeleted > 0) {
            // After any removal the queue is read again so that mQueue and mSize match what
            // remains.
            mQueue = MusicUtils.getQueue();
            mSize = mQueue.length;
            if (mSize == 0) {
                mCursorIndexes = null;
                return;
            }
        }
    }

    /**
     * Asks the playback service to remove the range which..which. On success it shifts later ids
     * down one place and shrinks mSize; for example, {3, 7, 9} with which 1 becomes {3, 9, 9} with
     * size 2. It then moves to mCurPos again so the backing row follows the shifted queue. It
     * returns false on a RemoteException or when the service removed nothing.
     */
    public boolean removeItem(int which) {
        try {
            if (MusicUtils.sService.removeTracks(which, which) == 0) {
                return false; // delete failed
            }
            int i = which;
            mSize--;
            while (i < mSize) {
                mQueue[i] = mQueue[i + 1];
                i++;
            }
            onMove(-1, mCurPos);
            return true;
        } catch (RemoteException ex) {
        }
        return false;
    }

    /**
     * Construction queries the database at once and can prune the queue through MusicUtils.
     */
    public QueueCursor(Context context) {
        mContext = context;
        makeQueueCursor();
    }
}
