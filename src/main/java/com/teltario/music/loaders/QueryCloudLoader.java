/*
 * Searches music files stored across cloud accounts by name and returns them as track sources.
 * setFilter must be called before a load. makeQueryCursor runs one query per cloud type, merges
 * the results in a fixed order and records the offset where each type's block begins;
 * loadInBackground maps each merged row to a FileItem and then to a TrackSource. The offset fields
 * are written by makeQueryCursor and read by the position getters, so they reflect only the last
 * query. The track list field is cleared and refilled on each load.
 */
package com.teltario.music.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.cloud.FileItem;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.StringUtils;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;

import java.util.ArrayList;
import java.util.List;

public class QueryCloudLoader extends BaseMediaLoader<List<TrackSource>>{
    /**
     * Search text; replaced by its lowercased, normalized form on each query.
     */
    private String mFilter;
    private final ArrayList<TrackSource> mTrackList;
    /**
     * Start offsets of each cloud type's block within the merged cursor and the returned list.
     */
    private int  mGoogleDrivePos;
    private int mDropboxPos;
    private int mSkydrivePos;
    private int mBaiduPos;
    private int mAwsPos;
    private int mHomeBoxPos;
    
    public QueryCloudLoader(Context context) {
        super(context);
        mTrackList = new ArrayList<TrackSource>();
    }
    
    public void setFilter(String filter){
        mFilter = filter;
    }
    
    @Override
    public List<TrackSource> loadInBackground() {
        // An empty filter gives a null cursor, and with it an empty list.
        mTrackList.clear();
        Cursor c = makeQueryCursor(getContext());
        if (c != null) {
            if(c.moveToFirst()){
                do {
                    
                    FileItem item = new FileItem();
                    item.setID(c.getInt(c.getColumnIndex("_id")));
                    item.setCloudUID(c.getString(c.getColumnIndex("cloud_id")));
                    item.setName(c.getString(c.getColumnIndex("name")));
                    item.setFolderID(c.getInt(c.getColumnIndex("folder_id")));
                    item.setMimeType(c.getInt(c.getColumnIndex("mimetype")));
                    item.setThumbnailUri(c.getString(c.getColumnIndex("thumbnail_uri")));
                    item.setDuration(c.getInt(c.getColumnIndex("duration")));
                    
                    // A null raw file uri becomes an empty string.
                    StringBuilder uri = new StringBuilder(c.getString(c.getColumnIndex("rawfile_uri")) != null ? c.getString(c.getColumnIndex("rawfile_uri")) : "");
                    
                    int cloud_type = c.getInt(c.getColumnIndex("cloud_type"));
                    // The numeric cloud type is stored on the item as its decimal string.
                    item.setCloudType(String.valueOf(cloud_type));
                    
                    item.setRawFileUri(uri.toString());  
                    
                    item.setArtist(c.getString(c.getColumnIndex("artist")));
                    item.setAlbum(c.getString(c.getColumnIndex("album")));
                    String user_id = c.getString(c.getColumnIndex("user_id"));
                    item.setAccount(user_id);

                    TrackSource source = TrackSource.cteateTrackSourceFromCloudItem(item);
                                          
                    mTrackList.add(source);
                } while (c.moveToNext());
            }
        }
        if(c != null) c.close();
        return mTrackList;
    }
    
    
    
    /**
     * Queries the matching music files of each cloud type and merges them in a
     * fixed order, recording where each cloud's block starts.
     */
    public final Cursor makeQueryCursor(final Context context) {
        // An empty or null filter runs no queries and leaves the offsets from the previous query
        // in place.
        if(TextUtils.isEmpty(mFilter)){
            return null;
        }
        // Lowercasing the filter pairs with LOWER(name) in each selection, so the match ignores
        // case.
        mFilter = StringUtils.getNormalizeQueryString(mFilter.toLowerCase());
        Uri uri = DataProviderConstants.ContentUri.FILES_MUSIC;
        String[] columns = null;
        // The filter is wrapped in % for a substring LIKE match, so a filter abc becomes %abc% and
        // matches any name containing it.
        String[] filterArgs = new String[] { "%" + mFilter + "%" };
        Cursor googleDrive,dropBox,skyDrive,baidu,aws,homeBox;
        
        ContentResolver rslvr = context.getContentResolver();
        mGoogleDrivePos = 0;
        String googleDriveSelection = " AND LOWER(name) LIKE ?";
        googleDrive = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 2"
                + googleDriveSelection, filterArgs, null);
        // Each offset is the previous offset plus the previous block's row count: with 3, 0 and 5
        // rows in the first three blocks, the starts are 0, 3, 3 and 8.
        mDropboxPos = mGoogleDrivePos + googleDrive.getCount();
        String dropBoxSelection = " AND LOWER(name) LIKE ?";
        dropBox = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 3" + dropBoxSelection, filterArgs, null);
        
        mSkydrivePos = mDropboxPos + dropBox.getCount();
        String skydriveSelection = " AND LOWER(name) LIKE ?";
        skyDrive = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 4" + skydriveSelection, filterArgs, null);
        
        mBaiduPos = mSkydrivePos + skyDrive.getCount();
        String baiduSelection = " AND LOWER(name) LIKE ?";
        baidu = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 7" + baiduSelection, filterArgs, null);
        
        
        mAwsPos = mBaiduPos + baidu.getCount();
        String awsSelection = " AND LOWER(name) LIKE ?";
        aws = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 5" + awsSelection, filterArgs, null);
        
        mHomeBoxPos = mAwsPos + aws.getCount();
        String homeBoxSelection = " AND LOWER(name) LIKE ?";
        homeBox = rslvr.query(uri, columns, "mimetype =4 AND cloud_type = 6" + homeBoxSelection, filterArgs, null);
        // The merge order must match the order in which the offsets were summed, or the getters
        // would point at the wrong block.
        MergeCursor mergeCursor = new MergeCursor(new Cursor[] { googleDrive,dropBox,
                skyDrive, baidu, aws, homeBox });
        return mergeCursor;
    }
    
    /**
     * Valid only after makeQueryCursor has run; before that every position is 0.
     */
    public int getGoogleDrivePos(){
        return mGoogleDrivePos;
    }
    
    public int getDropboxPos(){
    	return mDropboxPos;
    }
    
    public int getSkydrivePos(){
    	return mSkydrivePos;
    }
    
    public int getBaiduPos(){
    	return mBaiduPos;
    }
    
    public int getAwsPos(){
    	return mAwsPos;
    }
    
    public int getHomeBoxPos(){
    	return mHomeBoxPos;
    }
}
