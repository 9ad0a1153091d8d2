/*
 * Names the SQLite tables, views and MIME types, and the column names for file rows, folder rows
 * and combined folder-and-file view rows. Each column interface pairs its name constants with an
 * ALL_COLUMNS array that can be passed as a query projection. In a projection, a cursor column's
 * index equals its position in that array. Sub-interfaces inherit their parent's constants, and
 * each declares its own ALL_COLUMNS, which hides the inherited one. Because these arrays differ in
 * content and order, an index found in one of them does not carry over to another.
 */
package com.teltario.service.cloudstorage.dataprovider.database;

import android.provider.BaseColumns;

public class DataBaseConstants {
    public static interface Tables {
        public static final String FILE        = "file";
        public static final String FOLDER      = "folder";
        public static final String TEMP_FOLDER = "tmp_folder";
        public static final String TEMP_FILE   = "tmp_file";
    }

    public static interface Views {
        public static final String FILES_IMAGE = "view_files_image";
        public static final String FILES_VIDEO = "view_files_video";
        public static final String FILES_MUSIC = "view_files_music";
        public static final String FILE_ALL    = "view_file";
    }

    /**
     * These follow the Android convention: vnd.android.cursor.item/ marks a single row and
     * vnd.android.cursor.dir/ marks a set of rows. The part after the slash is shared within each
     * folder pair and each file pair.
     */
    public static interface ContentType {
        public static final String FOLDER_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dataprovider.folder";
        public static final String FOLDER_CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.dataprovider.folder";

        public static final String FILE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dataprovider.file";
        public static final String FILE_CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.dataprovider.file";
    }

    public static interface FileColumns {
        /**
         * Takes the value "_id" from BaseColumns, which is the column name CursorAdapter requires.
         */
        public static final String _ID = BaseColumns._ID;

        public static final String CLOUD_ID   = "cloud_id";
        public static final String NAME       = "name";
        public static final String MIMETYPE   = "mimetype";
        public static final String MIMETYPE_DETAIL   = "mimetype_detail";
        public static final String URL_EXPIRED_TIME   = "url_expired_time";
        public static final String FOLDERID   = "folderid";
        public static final String THUMBNAIL      = "thumbnail";
        public static final String THUMBNAIL_URI  = "thumbnail_uri";
       



        public static final String RAWFILE        = "rawfile"; // downloaded save
                                                               // path
        public static final String RAWFILE_WIDTH  = "rawfile_width";
        public static final String RAWFILE_HEIGHT = "rawfile_height";
        public static final String RAWFILE_URI    = "rawfile_uri";


        public static final String LINK_URI = "linkuri"; // image, video, music
        public static final String DURATION = "duration"; // only for video and
                                                           // music
        public static final String ARTIST     = "artist"; // only for video and
                                                           // music
        public static final String TRACK_NAME = "track_name"; // only for video
                                                                // and music
        public static final String ALBUM      = "album"; // only for video and
                                                           // music

        public static final String SIZE  = "size";
        public static final String CAMERA_MAKE        = "camera_make"; // only for image
        public static final String CAMERA_MODEL       = "camera_model"; // only for image
        public static final String LOCATION_LATITUDE  = "location_latitude"; // only for image
        public static final String LOCATION_LONGITUDE = "location_longitude"; // only for image
        public static final String LOCATION_ALTITUDE  = "location_altitude"; // only for image

        public static final String LAST_TIME  = "lastmodifytime";
        public static final String CREATE_TIME   = "createtime";

        public static final String VERIFY     = "verify"; // for sync verify
        public static final String SYNC_STATUS = "sync_status"; // for
                                                                               // sync
                                                                               // status
        public static final String EXT        = "ext";

        /**
         * Lists all 29 FileColumns names in declaration order. Used as a projection, NAME is at
         * index 2 and SIZE at index 18. Inserting a name in the middle shifts every later index.
         */
        public static final String[] ALL_COLUMNS = {_ID,CLOUD_ID, NAME, MIMETYPE, MIMETYPE_DETAIL,URL_EXPIRED_TIME, FOLDERID,THUMBNAIL, THUMBNAIL_URI,  
                RAWFILE, RAWFILE_WIDTH, RAWFILE_HEIGHT, RAWFILE_URI, LINK_URI, DURATION, ARTIST, TRACK_NAME, ALBUM, SIZE, CAMERA_MAKE, CAMERA_MODEL, 
                LOCATION_LATITUDE, LOCATION_LONGITUDE, LOCATION_ALTITUDE,  LAST_TIME,CREATE_TIME, VERIFY, SYNC_STATUS, EXT};
        
        /**
         * A six-name subset. The trailing comma is legal Java and adds no element.
         */
        public static final String[] GENERAL_COLUMNS = {_ID, NAME, MIMETYPE, FOLDERID, THUMBNAIL,  
            RAWFILE,};
       
    }

    /**
     * Folder rows share the names _id, cloud_id, name, lastmodifytime, createtime and ext with
     * file rows. A query that joins the two tables must therefore qualify or alias those names.
     */
    public static interface FolderColumns {
        public static final String _ID        = BaseColumns._ID;
        public static final String CLOUD_ID   = "cloud_id";
        public static final String CLOUD_TYPE = "cloud_type";
        public static final String NAME       = "name";
        public static final String USER_ID    = "user_id";

        public static final String PATH       = "path";
        public static final String HASFILE    = "hasfile";
        public static final String UPERID     = "upperid"; // Super Folder id;

        public static final String LAST_TIME  = "lastmodifytime";
        public static final String CREATE_TIME   = "createtime";
        public static final String COVER_CLOUD_ID   = "cover_cloud_id";
        public static final String EXT        = "ext";

        /**
         * Lists all 12 FolderColumns names in declaration order, with _ID at index 0 and UPERID
         * ("upperid") at index 7.
         */
        public static final String[] ALL_COLUMNS = {_ID, CLOUD_ID, CLOUD_TYPE, NAME, USER_ID, PATH,
                HASFILE, UPERID,
                LAST_TIME, CREATE_TIME, COVER_CLOUD_ID, EXT };
        /**
         * A four-name subset; the trailing comma adds no element.
         */
        public static final String[] GENERAL_COLUMNS = { _ID, NAME, PATH, HASFILE, };
    }

    /**
     * Inherits every FileColumns constant, so the unqualified names below resolve to the
     * FileColumns fields.
     */
    public static interface TempFileColumns extends FileColumns {
        public static final String EXT1 = "ext1";
        public static final String EXT2 = "ext2";

        /**
         * Hides FileColumns.ALL_COLUMNS. It holds the same 29 names in the same order, followed by
         * ext1 at index 29 and ext2 at index 30, so the first 29 indices match. This array is
         * written out separately, so a new FileColumns column must be added here as well.
         */
        public static final String[] ALL_COLUMNS = { _ID, CLOUD_ID, NAME, MIMETYPE, MIMETYPE_DETAIL,URL_EXPIRED_TIME, FOLDERID,
                THUMBNAIL, THUMBNAIL_URI,  RAWFILE, RAWFILE_WIDTH, RAWFILE_HEIGHT, RAWFILE_URI, LINK_URI, DURATION,
                ARTIST, TRACK_NAME, ALBUM, SIZE, CAMERA_MAKE, CAMERA_MODEL, LOCATION_LATITUDE, LOCATION_LONGITUDE, LOCATION_ALTITUDE,  LAST_TIME,
                CREATE_TIME, VERIFY, SYNC_STATUS, EXT, EXT1, EXT2 };
    }
    
    public static interface AuCloud {
        public static final String ROOT_FOLDER = "AuCloud_RootFolder_3CD249C5-53D9-4D8B-B3AD-806B12B088A7";
    }
    
    /**
     * Folder columns whose names clash with a file column (_id, cloud_id, name, lastmodifytime and
     * createtime) appear here under folder_ names. cloud_type, user_id, path and hasfile, which no
     * file column shares, keep their table names. FOLDER_COVER_ID is renamed as well.
     */
    public static interface BaseViewColumns {
        public static final String FOLDER_ID         = "folder_id";
        public static final String FOLDER_CLOUD_ID   = "folder_cloud_id";
        public static final String FOLDER_CLOUD_TYPE   = "cloud_type";
        public static final String FOLDER_NAME       = "folder_name";
        public static final String USER_ID           = "user_id";

        public static final String FOLDER_PATH       = "path";
        public static final String FOLDER_HASFILE    = "hasfile";
        public static final String FOLDER_LAST_TIME  = "folder_lastmodifytime";
        public static final String FOLDER_CREATE_TIME   = "folder_createtime";
        /**
         * folder_coverid appears only in this interface's ALL_COLUMNS, not in any sub-interface's
         * array.
         */
        public static final String FOLDER_COVER_ID      = "folder_coverid";

        public static final String _ID        = BaseColumns._ID;
        public static final String CLOUD_ID   = "cloud_id";
        public static final String NAME       = "name";
        public static final String MIMETYPE   = "mimetype";
        public static final String MIMETYPE_DETAIL   = "mimetype_detail";
        public static final String THUMBNAIL      = "thumbnail";
        public static final String THUMBNAIL_URI  = "thumbnail_uri";



        public static final String RAWFILE        = "rawfile"; // downloaded save
                                                               // path
        public static final String RAWFILE_URI    = "rawfile_uri";

        public static final String LINK_URI = "linkuri"; // image, video, music

        public static final String SIZE  = "size";

        public static final String LAST_TIME  = "lastmodifytime";
        public static final String CREATE_TIME   = "createtime";

        public static final String VERIFY     = "verify"; // for sync verify
        public static final String SYNC_STATUS = "sync_status"; // for
                                                                               // sync
                                                                               // status
        public static final String EXT        = "ext";

        /**
         * Lists 26 names: the ten folder columns first, then 16 file columns, so _ID is at index
         * 10 here.
         */
        public static final String[] ALL_COLUMNS = {FOLDER_ID, FOLDER_CLOUD_ID, FOLDER_CLOUD_TYPE, FOLDER_NAME, USER_ID, 
            FOLDER_PATH, FOLDER_HASFILE, FOLDER_LAST_TIME, FOLDER_CREATE_TIME, FOLDER_COVER_ID, _ID, CLOUD_ID, NAME, MIMETYPE, MIMETYPE_DETAIL,
            THUMBNAIL, THUMBNAIL_URI, RAWFILE, RAWFILE_URI, LINK_URI, SIZE, LAST_TIME, CREATE_TIME, VERIFY, SYNC_STATUS, EXT};
    }

    /**
     * Adds size and media-detail columns to the inherited set. Unqualified names such as FOLDER_ID
     * below resolve to the BaseViewColumns fields.
     */
    public static interface ViewColumns extends BaseViewColumns{
        public static final String RAWFILE_WIDTH  = "rawfile_width";
        public static final String RAWFILE_HEIGHT = "rawfile_height";
        public static final String DURATION   = "duration";
        public static final String ARTIST     = "artist";
        public static final String TRACK_NAME = "track_name";
        public static final String ALBUM      = "album";

        /**
         * Lists 31 names and leaves out folder_coverid, so _ID is at index 9 here instead of 10 as
         * in the inherited array.
         */
        public static final String[] ALL_COLUMNS = { FOLDER_ID, FOLDER_CLOUD_ID, FOLDER_CLOUD_TYPE, FOLDER_NAME,
            USER_ID, FOLDER_PATH, FOLDER_HASFILE, FOLDER_LAST_TIME, FOLDER_CREATE_TIME, _ID, CLOUD_ID, NAME, MIMETYPE,
            MIMETYPE_DETAIL, THUMBNAIL, THUMBNAIL_URI, RAWFILE, RAWFILE_WIDTH, RAWFILE_HEIGHT, 
            RAWFILE_URI, LINK_URI, DURATION, ARTIST, TRACK_NAME, ALBUM, SIZE, LAST_TIME,
            CREATE_TIME, VERIFY, SYNC_STATUS, EXT };
    }

    /**
     * Adds width, height, camera and location columns, and has no duration, artist, track or album
     * columns.
     */
    public static interface ViewColumns_IMAGE extends BaseViewColumns{

        public static final String RAWFILE_WIDTH = "rawfile_width";
        public static final String RAWFILE_HEIGHT = "rawfile_height";
        public static final String CAMERA_MAKE        = "camera_make"; // only for image
        public static final String CAMERA_MODEL       = "camera_model"; // only for image
        public static final String LOCATION_LATITUDE  = "location_latitude"; // only for image
        public static final String LOCATION_LONGITUDE = "location_longitude"; // only for image
        public static final String LOCATION_ALTITUDE  = "location_altitude"; // only for image
    
      /**
       * Lists 32 names, with _ID at index 9 and the five camera and location names at indices 22
       * to 26.
       */
      public static final String[] ALL_COLUMNS = { FOLDER_ID, FOLDER_CLOUD_ID, FOLDER_CLOUD_TYPE, FOLDER_NAME,
          USER_ID, FOLDER_PATH, FOLDER_HASFILE, FOLDER_LAST_TIME, FOLDER_CREATE_TIME, _ID, CLOUD_ID, NAME, MIMETYPE,
          MIMETYPE_DETAIL, THUMBNAIL, THUMBNAIL_URI, RAWFILE, RAWFILE_WIDTH, RAWFILE_HEIGHT, 
          RAWFILE_URI, LINK_URI, SIZE, CAMERA_MAKE, CAMERA_MODEL,LOCATION_LATITUDE, LOCATION_LONGITUDE, LOCATION_ALTITUDE, LAST_TIME, CREATE_TIME, VERIFY,
          SYNC_STATUS, EXT };
    }
    
    /**
     * Adds duration, artist, track and album columns, and has no width or height columns.
     */
    public static interface ViewColumns_VIDEO extends BaseViewColumns{
        public static final String DURATION = "duration"; // only for video
        public static final String ARTIST     = "artist"; // only for video 
        public static final String TRACK_NAME = "track_name"; // only for video
        public static final String ALBUM      = "album"; // only for video
        
        /**
         * Lists 29 names, with RAWFILE_URI at 17, LINK_URI at 18 and SIZE at 19.
         */
        public static final String[] ALL_COLUMNS = { FOLDER_ID, FOLDER_CLOUD_ID, FOLDER_CLOUD_TYPE, FOLDER_NAME,
            USER_ID, FOLDER_PATH, FOLDER_HASFILE, FOLDER_LAST_TIME, FOLDER_CREATE_TIME, _ID, CLOUD_ID, NAME, MIMETYPE,
            MIMETYPE_DETAIL, THUMBNAIL, THUMBNAIL_URI, RAWFILE, 
            RAWFILE_URI, LINK_URI, SIZE, DURATION, ARTIST, TRACK_NAME, ALBUM, LAST_TIME,
            CREATE_TIME, VERIFY, SYNC_STATUS, EXT };
    }
    /**
     * Declares the same four extra columns as ViewColumns_VIDEO.
     */
    public static interface ViewColumns_MUSIC extends BaseViewColumns{
        public static final String DURATION = "duration"; // only for music 
        public static final String ARTIST     = "artist"; // only for music
        public static final String TRACK_NAME = "track_name"; // only for music
        public static final String ALBUM      = "album"; // only for music
        
      /**
       * Holds the same 29 names as the video array, but SIZE comes right after RAWFILE at index
       * 17, which moves RAWFILE_URI to 18 and LINK_URI to 19. Code serving both video and music
       * rows should look columns up by name with getColumnIndex rather than reuse fixed indices.
       */
      public static final String[] ALL_COLUMNS = { FOLDER_ID, FOLDER_CLOUD_ID,FOLDER_CLOUD_TYPE, FOLDER_NAME, 
          USER_ID, FOLDER_PATH, FOLDER_HASFILE, FOLDER_LAST_TIME, FOLDER_CREATE_TIME, _ID, CLOUD_ID, NAME, MIMETYPE, 
          MIMETYPE_DETAIL, THUMBNAIL, THUMBNAIL_URI, RAWFILE, SIZE, RAWFILE_URI, LINK_URI,
          DURATION, ARTIST, TRACK_NAME, ALBUM, LAST_TIME, CREATE_TIME, VERIFY,
          SYNC_STATUS, EXT };
  }

}
