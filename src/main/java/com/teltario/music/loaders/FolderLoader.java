/*
 * Builds the list of folders that contain music, with each folder's song count and the track
 * sources of its files. makeFolderCursor groups music files in the media store's files table by
 * parent directory and storage volume, giving one row per folder. loadInBackground turns each row
 * into a Folder. recordTrackSourcesForFolder then scans every music file again and hands each
 * folder the tracks whose parent and storage id match it. Finally the list is sorted with
 * Folder.getFolderComparatorName().
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Folder;
import com.teltario.music.model.source.TrackSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderLoader extends BaseMediaLoader<List<Folder>> {
    private final ArrayList<Folder> mFolderList = new ArrayList<Folder>();

    /**
     * Under the grouping in makeFolderCursor, COUNT(*) gives the number of music files per folder;
     * the other columns come from one file of the group.
     */
    private static String[] mColumns = new String[]{
        MediaStore.Files.FileColumns._ID, 
        MediaStore.Files.FileColumns.DATA, 
        MediaStore.Files.FileColumns.PARENT,
        MediaStore.Files.FileColumns.DATE_ADDED, 
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        "storage_id",
        "COUNT(*)" + " as count"
    };

    public FolderLoader(Context context) {
        super(context);
    }

    @Override
    public List<Folder> loadInBackground() {
        mFolderList.clear();
        Cursor c = makeFolderCursor(getContext());
        if (c != null && c.moveToFirst()){
            do {
                long id = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String file_path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                int parent_id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.PARENT));
                long date_added = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                long date_modified = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                int storage_id = c.getInt(c.getColumnIndex("storage_id"));
                int count = c.getInt(c.getColumnIndex("count"));
                // The folder name is the path segment before the file name:
                // /storage/emulated/0/Music/Rock/a.mp3 splits into segments ending in Rock and
                // a.mp3, so str[length-2] is Rock.
                String str [] = file_path.split("/");
                String folder_name = str[str.length-2];

                Folder folder = new Folder();
                folder.mFolderName = folder_name;
                folder.mParentId = parent_id;
                folder.mDateAdded = date_added;
                folder.mDateModified = date_modified;
                folder.mStorageId = storage_id;
                folder.mNumSongs = count;
                mFolderList.add(folder);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        // This runs after the folder list is complete and the cursor is closed, and before
        // sorting; sorting only reorders the same Folder objects.
        recordTrackSourcesForFolder(mFolderList);
        Collections.sort(mFolderList, Folder.getFolderComparatorName());
        return mFolderList;
    }
    
    public final static Cursor makeFolderCursor(Context context) {
        // Closes the provider's wrapping parenthesis early so a GROUP BY can be appended
        String selection = "is_music = 1 ) GROUP BY  ( " + MediaStore.Files.FileColumns.PARENT
                            + "), ( " + "storage_id";
        String PARENT = MediaStore.Files.FileColumns.PARENT;
        Uri uri = MediaStore.Files.getContentUri("external");
        return context.getContentResolver().query(uri, mColumns, selection, null, PARENT);
    }

    private void recordTrackSourcesForFolder(List<Folder> folder_list) {
        Cursor c = null;
        // Each folder starts with an empty list, so folders that match no file still receive a
        // list.
        Map<Folder, List<TrackSource>> folder_track_source_map = new HashMap<Folder, List<TrackSource>>();
        for (Folder folder : folder_list) {
            List<TrackSource> track_sources = new ArrayList<TrackSource>();
            folder_track_source_map.put(folder, track_sources);
        }
        String selection = "is_music = 1 ";
        Uri uri = MediaStore.Files.getContentUri("external");
        // A null projection returns all columns, so
        // TrackSource.cteateTrackSourceFromContentProvider can read whatever it needs from the
        // current row.
        c = getContext().getContentResolver().query(uri, null, selection, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int storage_id = c.getInt(c.getColumnIndex("storage_id"));
                    int parent_id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.PARENT));
                    // Every file is compared with every folder, so the work grows with files times
                    // folders; a file is added to each folder whose parent and storage id both
                    // match.
                    for (Folder folder : folder_list) {
                        if (folder.mParentId == parent_id && folder.mStorageId == storage_id) {
                            TrackSource track_source = TrackSource.cteateTrackSourceFromContentProvider(c);
                            List<TrackSource> track_sources = folder_track_source_map.get(folder);
                            track_sources.add(track_source);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        for (Folder folder : folder_list) {
            List<TrackSource> track_sources = folder_track_source_map.get(folder);
            folder.setTrackSourcesForFolder(track_sources);
        }
    }
}
