/*
 * Lists the folders that hold music, each with its file count and the tracks inside it. A first
 * MediaStore Files query groups music files by parent and storage id, and each group becomes a
 * Category named from one file's path. Folders in the selected set may be skipped. A second query
 * reads every music file and attaches it to the category whose parent and storage ids match. The
 * list is then sorted with Category.titleComparator. A new list is built on every load.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.model.Category;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.SelectedFolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FolderLoader extends BaseMediaLoader {

    /**
     * Positions 0 to 5 are read by index in loadInBackground; "count" is the row count per group
     * produced by the GROUP BY.
     */
    private static String[] projection = new String[]{"_id", "_data", "parent", "date_added", "date_modified", "storage_id", "COUNT(*) as count"};
    private final ArrayList<Category> folders = new ArrayList<Category>();

    /**
     * When true, which is the default, folders listed in SelectedFolders are left out of the
     * result.
     */
    private boolean filterMusicOnly = true;

    public FolderLoader(Context context) {
        super(context);
    }

    public FolderLoader(Context context, boolean filterMusicOnly) {
        super(context);
        this.filterMusicOnly = filterMusicOnly;
    }

    @Override
    public final Object loadInBackground() {
        Cursor cursor = null;
        final ArrayList<Category> folders = new ArrayList<Category>();

        Context context = getContext();
        Uri fileUri = MediaStore.Files.getContentUri("external");
        // The closing parenthesis lets a GROUP BY clause follow the provider's WHERE clause
        String where = "is_music = 1 ) GROUP BY  ( parent), ( storage_id";
        cursor = context.getContentResolver().query(fileUri, projection, where, null, MediaStore.Files.FileColumns.PARENT);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // _id,  _data, parent, date_added, date_modified,storage_id, count
                int columnIndex = cursor.getColumnIndex(projection[0]);
                long id = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(projection[1]);
                String data = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(projection[2]);
                int parent = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex(projection[3]);
                long dateAdded = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(projection[4]);
                long dateModified = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(projection[5]);
                int storageId = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex("count");
                int count = cursor.getInt(columnIndex);
                // Example: data "/storage/emulated/0/Music/Song.mp3" gives the folder name "Music"
                // (second-to-last segment) and the display path "/storage/emulated/0/Music". The
                // file is whichever one the provider kept for the group.
                String[] strTemp = data.split("/");
                String fName = strTemp[strTemp.length - 2];
                String displayData = data.substring(0, data.lastIndexOf("/"));
                Category category = new Category();
                category.sortTitle = fName;
                category.subtitle = displayData;
                // Category fields carry folder data: year holds the parent id and rating holds the
                // storage id, which the matching loop below compares against.
                category.year = parent;
                category.dateAdded = dateAdded;
                category.dateModified = dateModified;
                category.rating = storageId;
                category.size = count;
                // A folder is skipped only when filtering is on, selections exist, and its exact
                // display path is in the selected set.
                boolean isInSelectedFolder = filterMusicOnly && (SelectedFolders.getSelectedFolders().contains(category.subtitle)) && SelectedFolders.hasSelectedFolders();
                if (!isInSelectedFolder) {
                    folders.add(category);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        List<Category> folderList = folders;
        // Every kept category gets an empty list up front, so sources.get never returns null in
        // the matching loop below.
        Map<Category, List<TrackSource>> sources = new HashMap<Category, List<TrackSource>>();
        for (Category category : folderList) {
            sources.put(category, new ArrayList<TrackSource>());
        }

        fileUri = MediaStore.Files.getContentUri("external");
        where = "is_music = 1 ";
        // A null projection asks for all columns, which TrackSource.fromCursorBasic then reads
        // from.
        cursor = getContext().getContentResolver().query(fileUri, null, where, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("storage_id");
                    int storageId = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex("parent");
                    int parentId = cursor.getInt(columnIndex);

                    // Each music file is compared with every folder, so the cost is files times
                    // folders. A match needs both parent id and storage id, the same pair the
                    // first query grouped by.
                    for (Category folder : folderList) {
                        if (folder.year == parentId && folder.rating == storageId) {
                            TrackSource source = TrackSource.fromCursorBasic(cursor);
                            sources.get(folder).add(source);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        for (Category folder : folderList) {
            List<TrackSource> list = sources.get(folder);
            folder.setSources(list);
        }

        // Sorting happens after the sources are attached, so the comparator sees fully built
        // categories.
        Collections.sort(folders, Category.titleComparator());

        return folders;
    }

}
