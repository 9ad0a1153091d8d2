/*
 * Loads the folders of one cloud account and cloud type off the main thread, turning each cursor
 * row into a folder item that holds its id and name.
 */
package com.teltario.music.loaders.cloud;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.cloud.FolderItem;

import java.util.ArrayList;
import java.util.List;

public class CloudFolderLoader extends BaseMediaLoader<List<FolderItem>> {

    /**
     * Reused across loads and cleared at the start of each one.
     */
    private final ArrayList<FolderItem> mFolderItemList = new ArrayList<FolderItem>();
    private int mCloudType;
    private String mAccount;

    public CloudFolderLoader(Context context, int cloudType, String account) {
        super(context);
        mCloudType = cloudType;
        mAccount = account;
    }

    @Override
    public List<FolderItem> loadInBackground() {
        mFolderItemList.clear();
        Cursor c = getCloudFolderCursor();
        String name;
        if (c != null && c.moveToFirst()) {
            do {
                FolderItem folder = new FolderItem();
                int Id = c.getInt(c.getColumnIndex("_id"));
                name = c.getString(c.getColumnIndex("name"));
                folder.setID(Id);
                folder.setName(name);
                // Rows whose name is null or empty are read but left out of the result.
                if (!TextUtils.isEmpty(name)) {
                    mFolderItemList.add(folder);
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        // A copy is returned so the next load's clear does not empty a list already delivered.
        return new ArrayList<FolderItem>(mFolderItemList);
    }

    protected Cursor getCloudFolderCursor() {
        return CfsUtils.getAllFoldersByUser(getContext(), mCloudType, mAccount);
    }

}
