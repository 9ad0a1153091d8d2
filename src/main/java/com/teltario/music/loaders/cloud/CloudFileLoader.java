/*
 * Loads the audio files of one cloud folder off the main thread and returns them as a list of file
 * items. loadInBackground first reads the folder's file rows through getCloudFileCursor, copying
 * each column into a new item tagged with the loader's cloud type and account. It then queries the
 * local track table once, with an IN clause over the loaded row ids. Audio, album and artist ids
 * and names are copied onto the items whose cloud id matches. A subclass can supply a different
 * file cursor by overriding getCloudFileCursor.
 */
package com.teltario.music.loaders.cloud;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.cloud.FileItem;
import com.teltario.music.provider.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CloudFileLoader extends BaseMediaLoader<List<FileItem>> {

    /**
     * Replaced with a new list on each load, so a list handed back by an earlier load is not
     * cleared or refilled by a later one.
     */
    private ArrayList<FileItem> mFileItemList = new ArrayList<FileItem>();
    private int mCloudType;
    private int mFolderId;
    private String mToken;
    private String mAccount;

    public CloudFileLoader(Context context, String account, int cloudType, 
                           int folderId, String token) {
        super(context);
        mCloudType = cloudType;
        mFolderId = folderId;
        mToken = token;
        mAccount = account;
    }

    @Override
    public List<FileItem> loadInBackground() {
        mFileItemList = new ArrayList<FileItem>();
        Cursor c = getCloudFileCursor();
        // A null or empty cursor skips the loop and ends in the early return below with an empty
        // list.
        if (c != null && c.moveToFirst()) {
            do {
                FileItem item = new FileItem();
                item.setID(c.getInt(c.getColumnIndex("_id")));
                item.setCloudUID(c.getString(c.getColumnIndex("cloud_id")));
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setFolderID(c.getInt(c.getColumnIndex("folder_id")));
                item.setMimeType(c.getInt(c.getColumnIndex("mimetype")));
                item.setThumbnailUri(c.getString(c.getColumnIndex("thumbnail_uri")));
                item.setDuration(c.getInt(c.getColumnIndex("duration")));
                String stUri = c.getString(c.getColumnIndex("rawfile_uri"));
                // A null raw file uri is stored as an empty string, so items never carry a null
                // uri.
                if (stUri == null) {
                    stUri = "";
                }
                StringBuilder uri = new StringBuilder (stUri);
                item.setCloudType(String.valueOf(mCloudType));
                item.setRawFileUri(uri.toString());
                item.setArtist(c.getString(c.getColumnIndex("artist")));
                item.setAlbum(c.getString(c.getColumnIndex("album")));
                item.setAccount(mAccount);
                mFileItemList.add(item);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        // Returning here avoids building a track query whose IN clause holds no ids.
        if (mFileItemList.size() <= 0) {
            return mFileItemList;
        }

        // Look up the local track info for every loaded cloud file
        StringBuilder builder = new StringBuilder();
        builder.append("cloud_file_id IN ( ");
        for (FileItem item : mFileItemList) {
            int cloudFileID = item.getID();
            builder.append(cloudFileID + ",");
        }
        // Drops the trailing comma: row ids 3 and 7 give "cloud_file_id IN ( 3,7)".
        builder.deleteCharAt(builder.length() - 1).append(")");
        c = DBHelper.getInstance(getContext()).getTrackCursor(null, builder.toString(), null);
        if (c != null && c.moveToFirst()) {
            do {
                String cloudUID = c.getString(c.getColumnIndex("cloud_id"));
                long audioID = c.getLong(c.getColumnIndex("audio_id"));
                long albumID = c.getLong(c.getColumnIndex("album_id"));
                long artistID = c.getLong(c.getColumnIndex("artist_id"));
                String album = c.getString(c.getColumnIndex("album"));
                String artist = c.getString(c.getColumnIndex("artist"));
                // Tracks are matched to items by cloud id, not by row id. The first item with an
                // equal id wins, and the break leaves later items with the same id unchanged.
                // TextUtils.equals counts two null ids as equal.
                for (FileItem item : mFileItemList) {
                    if (TextUtils.equals(item.getCloudUID(), cloudUID)) {
                        item.setAudioId(audioID);
                        item.setAlbumId(albumID);
                        item.setArtistId(artistID);
                        item.setAlbum(album);
                        item.setArtist(artist);
                        break;
                    }
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return mFileItemList;
    }

    /**
     * Cursor over the file rows of folder mFolderId; loadInBackground closes it after reading.
     */
    protected Cursor getCloudFileCursor() {
        return CfsUtils.getAllFilesbyID(getContext(), mFolderId);
    }
}
