package com.teltario.service.account.clouds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.teltario.service.cloudstorage.CloudStorageService;

import java.io.File;

/**
 * Stand-in for the device's account service that lists the clouds the cloud-storage service can
 * reach (content://com.teltario.service.account.clouds/available): one row (service, account
 * type) for each cloud that has a folder in the cloud folder of this machine (CloudStorageService).
 */
public class AvailableCloudsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.teltario.service.account.clouds";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor clouds = new MatrixCursor(new String[] {"service", "account_type"});
        for (String[] cloud : CloudStorageService.CLOUDS) {
            if (new File(CloudStorageService.root(), cloud[0]).isDirectory()) {
                clouds.addRow(new Object[] {cloud[0], cloud[1]});
            }
        }
        return clouds;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
