/*
 * Serves reads of the SQLite file that open() creates, which the service also opens, so its syncs
 * land where queries read. table() adds an autoincrement _id and then the listed columns from
 * index 1, taking index 0 to be _id. query() returns null for an unknown last segment, and the
 * write methods change nothing.
 */
package com.teltario.service.cloudstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.teltario.service.cloudstorage.dataprovider.database.DataBaseConstants;
import com.teltario.service.cloudstorage.dataprovider.database.DataBaseConstants.Tables;
import com.teltario.service.cloudstorage.dataprovider.database.DataBaseConstants.Views;

/**
 * Stand-in for the content provider of the cloud-storage service app (authority
 * com.teltario.service.cloudstorage.dataprovider): the folders and files of the signed-in cloud
 * accounts that CloudStorageService syncs, in SQLite with the schema of DataBaseConstants. It
 * answers /folder (table folder), /file (view view_file: each file with its folder's columns) and
 * /file_music (view view_files_music, the music files); the app only reads.
 */
public class CloudDataProvider extends ContentProvider {
    private static final String FOLDER_COLUMNS_AS_VIEW = "folder._id AS folder_id, folder.cloud_id AS folder_cloud_id,"
            + " folder.cloud_type AS cloud_type, folder.name AS folder_name, folder.user_id AS user_id,"
            + " folder.path AS path, folder.hasfile AS hasfile, folder.lastmodifytime AS folder_lastmodifytime,"
            + " folder.createtime AS folder_createtime, folder.cover_cloud_id AS folder_coverid";

    private SQLiteOpenHelper database;

    /** The service's database file, which this provider and the service open alike. */
    static SQLiteOpenHelper open(Context context) {
        return new SQLiteOpenHelper(context, "cloudstorage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(table(Tables.FOLDER, DataBaseConstants.FolderColumns.ALL_COLUMNS));
                db.execSQL(table(Tables.FILE, DataBaseConstants.FileColumns.ALL_COLUMNS));
                db.execSQL("CREATE VIEW " + Views.FILE_ALL + " AS SELECT " + FOLDER_COLUMNS_AS_VIEW
                        + ", file.* FROM file JOIN folder ON file.folderid = folder._id");
                db.execSQL("CREATE VIEW " + Views.FILES_MUSIC + " AS SELECT * FROM " + Views.FILE_ALL
                        + " WHERE mimetype = 4");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String table(String name, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < columns.length; i++) {
            sql.append(", ").append(columns[i]);
        }
        return sql.append(")").toString();
    }

    @Override
    public boolean onCreate() {
        database = open(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String source;
        switch (uri.getLastPathSegment()) {
            case "folder": source = Tables.FOLDER; break;
            case "file": source = Views.FILE_ALL; break;
            case "file_music": source = Views.FILES_MUSIC; break;
            default: return null;
        }
        Cursor cursor = database.getReadableDatabase().query(source, projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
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
