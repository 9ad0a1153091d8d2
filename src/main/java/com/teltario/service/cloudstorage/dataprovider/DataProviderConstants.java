/*
 * Defines the shared constants for a content provider and the apps that talk to it: content URIs,
 * integer message codes, key strings, account and token type strings, storage paths and media file
 * suffix lists. Every member is a static final field inside a nested interface, and there are no
 * methods. ContentUri builds each of its URIs from CommonConstants.AUTHORITY. CommonConstants
 * reads the external storage directory once, when it is first initialized, and derives
 * DOWNLOAD_FILE_DIR from it. Command pairs each request code with a response code of the same
 * suffix.
 */
package com.teltario.service.cloudstorage.dataprovider;

import android.net.Uri;
import android.os.Environment;

public class DataProviderConstants {

    public static interface ContentUri
    {
        public static final Uri FOLDER_LIST        = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/folder");
        public static final Uri FILE_LIST          = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/file");
        public static final Uri FILES_IMAGE        = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/file_image");
        public static final Uri FILES_VIDEO        = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/file_video");
        public static final Uri FILES_MUSIC        = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/file_music");
        public static final Uri FILES_UNDER_FOLDER = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/filesunderfolder");
        public static final Uri INTERNAL_FILES     = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/fileinternal");
        public static final Uri TEMP_FOLDER        = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/tmpfolder");
        public static final Uri TEMP_FILE          = Uri.parse("content://"
                + CommonConstants.AUTHORITY + "/tmpfile");
    }

    public static interface CommonConstants
    {
        /**
         * Four distinct int outcomes, so a caller can tell an absent result (NULL, 2) or a caught
         * error (EXCEPTION, 3) apart from FALSE (0) and TRUE (1). Compare these with ==, and do
         * not treat nonzero as true.
         */
        public static interface ReturnValue {
            public static final int FALSE = 0;
            public static final int TRUE = 1;
            public static final int NULL = 2;
            public static final int EXCEPTION = 3;
        }

        /**
         * IMAGE, VIDEO and MUSIC are 1, 2 and 4, so each one sets a single distinct bit. UNKNOWN
         * is 0 and sets no bit.
         */
        public static interface MimeTypes {
            public static final int UNKNOWN = 0;
            public static final int IMAGE = 1;
            public static final int VIDEO = 2;
            public static final int MUSIC = 4;
        }

        /**
         * Command numbers run without gaps from 0 to 7, and each value is used once. The spelling
         * DWONLOAD is part of the identifier.
         */
        public static interface DiffCmds {
            public static final int GETALBUMLIST = 0;
            public static final int SEARCH = 1;
            public static final int DWONLOAD = 2;
            public static final int GETDEVICELIST = 3;
            public static final int GETURI = 4;
            public static final int DOWNLOADRAWFILE = 5;
            public static final int GETFILESIZE = 6;
            public static final int GETTOKEN = 7;
        }
        /**
         * Every ContentUri entry is built on this string, so changing it changes all of those URIs
         * together.
         */
        public static final String AUTHORITY = "com.teltario.service.cloudstorage.dataprovider";
        public static final String SERVICE_CLASS_NAME = "com.teltario.service.cloudstorage.CloudStorageService";
        public static final String SERVICE_PACKAGE_NAME = "com.teltario.service.cloudstorage";
        /**
         * This is not a compile-time constant, so reading it triggers initialization of
         * CommonConstants. The call to Environment runs once, and because the field is final, a
         * later change of storage location is not picked up.
         */
        public static final String SD_DIR = Environment.getExternalStorageDirectory().toString();
        /**
         * Built from SD_DIR. With an SD_DIR of /sdcard this becomes
         * /sdcard/Android/data/com.teltario.service.cloudstorage/cache/DataProvider.
         */
        public static final String DOWNLOAD_FILE_DIR = String.format("%s/Android/data/%s/cache/DataProvider", SD_DIR, SERVICE_PACKAGE_NAME);
        /**
         * The prefix ends in an underscore and the extension starts with a dot, so neither needs
         * an extra separator when joined with other text.
         */
        public static final String DOWNLOAD_FILE_PX = "AsusDP_";
        public static final String DOWNLOAD_FILE_EX = ".cloud";

        /**
         * The leading slash lets this be appended straight to a directory path. With an SD_DIR of
         * /sdcard, SD_DIR plus this gives /sdcard/clouds.
         */
        public static final String SAVED_FOLDER_NAME = "/clouds";

        public static final int REFRESH_TOKEN_TIMES = 1;

        public static final int BATCH_WRITEFILE_NUM = 10;
        public static final int MAX_THREADPOOL_NUM_ = 5;

        /**
         * Entries are lowercase and include the leading dot. String.endsWith is case-sensitive, so
         * "PHOTO.JPG" matches ".jpg" only after lowercasing. Final fixes the array references, not
         * their elements, so any code can overwrite an entry.
         */
        public static final String[] imgSuffixn = new String[] { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".tif", ".tiff", ".mpo", ".jps" };
        public static final String[] videoSuffixn = new String[] { ".mp4", ".avi", ".3gp", ".m4v", ".flv", ".wmv", ".3g2", ".rmvb" };
        public static final String[] musicSuffixn = new String[] { ".mp3", ".wma", ".m4a", ".aac", ".ogg", ".amr", ".mid", ".midi", ".wav", ".wave",".3gpp" };
    }



    /**
     * Integer message codes. Each request from 10001 to 10018 has a response with the same suffix
     * at the request value plus 10000, for example MSG_APP_REQUEST_URI 10014 and
     * MSG_CFS_PROVIDER_RESPONE_URI 20014. A new request code needs its paired response code kept
     * in step.
     */
    public static interface Command {
        public static final int MSG_APP_REQUEST_IMG = 10001;
        public static final int MSG_APP_REQUEST_VIDEO = 10002;
        public static final int MSG_APP_REQUEST_MUSIC = 10003;

        public static final int MSG_APP_REQUEST_ALL = 10004;

        public static final int MSG_APP_REQUEST_ACCOUT_ISLOGIN = 10005;
        public static final int MSG_APP_REQUEST_ACCOUT_LOGIN = 10006;
        public static final int MSG_APP_REQUEST_HC_GETDEVICELIST = 10007;

        public static final int MSG_APP_REQUEST_DOWNLOAD_IMG_VIA_FILEID = 10008;
        public static final int MSG_APP_REQUEST_DOWNLOAD_VIDEO_VIA_FILEID = 10009;
        public static final int MSG_APP_REQUEST_DOWNLOAD_MUSIC_VIA_FILEID = 10010;

        public static final int MSG_APP_REQUEST_DOWNLOAD_IMG_VIA_FOLDERID = 10011;
        public static final int MSG_APP_REQUEST_DOWNLOAD_VIDEO_VIA_FOLDERID = 10012;
        public static final int MSG_APP_REQUEST_DOWNLOAD_MUSIC_VIA_FOLDERID = 10013;

        public static final int MSG_APP_REQUEST_URI = 10014;
        public static final int MSG_APP_REQUEST_DOWNLOAD_RAWFILE_VIA_FILEID = 10015;

        public static final int MSG_APP_REQUEST_AUCLOUD_FILE_SIZE  = 10016;

        public static final int MSG_APP_REQUEST_AUTOSYNC_STATE = 10017;

        public static final int MSG_APP_REQUEST_GETTOKEN = 10018;

        /**
         * This request sits in a separate 11xxx range and has no matching 2xxxx response constant.
         */
        public static final int MSG_APP_REQUEST_TRIGGER_DB_AUTOTEST = 11001;

        public static final int MSG_CFS_PROVIDER_RESPONE_IMG = 20001;
        public static final int MSG_CFS_PROVIDER_RESPONE_VIDEO = 20002;
        public static final int MSG_CFS_PROVIDER_RESPONE_MUSIC = 20003;
        public static final int MSG_CFS_PROVIDER_RESPONE_ALL = 20004;

        public static final int MSG_CFS_PROVIDER_RESPONE_ACCOUT_ISLOGIN = 20005;
        public static final int MSG_CFS_PROVIDER_RESPONE_ACCOUT_LOGIN = 20006;
        public static final int MSG_CFS_PROVIDER_RESPONE_HC_GETDEVICELIST = 20007;

        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_IMG_VIA_FILEID = 20008;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_VIDEO_VIA_FILEID = 20009;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_MUSIC_VIA_FILEID = 20010;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_IMG_VIA_FOLDERID = 20011;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_VIDEO_VIA_FOLDERID = 20012;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_MUSIC_VIA_FOLDERID = 20013;

        public static final int MSG_CFS_PROVIDER_RESPONE_URI = 20014;
        public static final int MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_RAWFILE_VIA_FILEID = 20015;

        public static final int MSG_CFS_PROVIDER_RESPONE_AUCLOUD_FILE_SIZE = 20016;

        public static final int MSG_CFS_PROVIDER_RESPONE_AUTOSYNC_STATE = 20017;

        public static final int MSG_CFS_PROVIDER_RESPONE_GETTOKEN = 20018;

        /**
         * The codes 101 to 103 lie outside both the request and the response ranges, so they
         * cannot collide with either.
         */
        public static final int MSG_GET_TOCKEN_FINISHED = 101;
        public static final int MSG_GET_TOCKEN_FINISHED_NULL = 102;
        public static final int MSG_THREAD_EXIT = 103;


    }


    /**
     * Only the string values are shared between sender and reader, not the field names. Changing a
     * value breaks any reader that still uses the old string.
     */
    public static interface CommandArgs {
        public static final String KEY_MEDIA_REQUEST_MODEL = "requestdmodel";
        public static final String KEY_MEDIA_RESPONCE_MODEL = "responsemodel";
        public static final String KEY_MEDIA_FILE_IDS = "mediafileids";
        public static final String KEY_MEDIA_FOLDER_ID = "mediafileids";
        public static final String KEY_DEVICE_ID_LIST = "homedeviceidlist";
        public static final String KEY_DEVICE_NAME_LIST = "homedevicenamelist";
        public static final String KEY_DEVIDE_ID = "homecloudid";
        public static final String KEY_ACCOUNT_TYPE = "accountType";
        public static final String KEY_ACCOUNT_NAME = "accountname";
        public static final String KEY_INTENT = "cloud_type_key";
        public static final String KEY_ACCOUNT_TOKEN_TYPE = "authTokenType";
        public static final String KEY_ACCOUNT_ISLOGIN = "accountIsLoginKey";
    }

    /**
     * Each service has one account-type string and one token-type string, listed in the same order
     * in the two groups. Account-type fields end in _ACCOUNTTYPE_ or ACCOUNT_TYPE, and token-type
     * fields end in AUTHTOKENTYPE or AUTHTOKEN_TYPE.
     */
    public static interface AccountType {
        public static final String GOOGLEDRIVER_ACCOUNTTYPE_  = "com.google";
        public static final String HOMECLOUD_ACCOUNTTYPE_  = "com.teltario.account.asusservice";
        public static final String ASUSWEBSTORAGE_ACCOUNTTYPE_  = "com.teltario.account.asusservice";
        public static final String SKYDRIVER_ACCOUNTTYPE_  = "com.teltario.account.skydriver";
        public static final String DROPBOX_ACCOUNTTYPE_  = "com.dropbox.android.account";
        public static final String ASUS_BAIDU_ACCOUNT_TYPE  = "com.teltario.account.baidupcs";
        public static final String AUCLOUD_ACCOUNT_TYPE = "com.teltario.account.aucloud";

        public static final String GOOGLEDRIVER_AUTHTOKENTYPE  = "oauth2: https://www.googleapis.com/auth/drive";
        public static final String HOMECLOUD_AUTHTOKENTYPE  = "com.teltario.asusservice.aae";
        public static final String ASUSWEBSTORAGE_AUTHTOKENTYPE  = "com.teltario.asusservice.aws";
        public static final String SKYDRIVER_AUTHTOKENTYPE  = "com.teltario.service.authentication.sd";
        public static final String DROPBOX_AUTHTOKENTYPE  = "com.teltario.service.authentication.dbx";
        public static final String ASUS_BAIDU_AUTHTOKEN_TYPE  = "com.teltario.service.authentication.bd";
        public static final String AUCLOUD_AUTHTOKEN_TYPE = "com.teltario.service.authentication.auc";
    }

    /**
     * Holds the strings for a token request and reply exchange: a package name, an intent action
     * and a helper service action. The KEY_ fields name entries in that exchange, and the
     * TOKEN_ACTION_ fields are values placed under those keys.
     */
    public static interface AsusAccountType {
        public static final String INENT_TOKEN_HELPER_PACKAGE = "com.teltario.service.AccountAuthenticator";

        public static final String INENT_ACTION_TOKEN_HELPER = "com.teltario.service.tokenhelper";

        public static final String TOKEN_HELPER_SERVICE_ACTION = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper";
        public static final String KEY_MESSENGER_REPLYTO       = "asus_account_messenger_replyTo";
        public static final String KEY_MSG_WHAT                = "asus_account_msg_what";

        public static final String TOKEN_ACTION_COMMAND        = "TOKEN_ACTION_COMMAND";
        public static final String KEY_TOKEN_ACTION_COMMAND    = "TOKEN_ACTION_COMMAND";

        public static final String KEY_TOKEN_ACTION_RESULT     = "KEY_TOKEN_ACTION_RESULT";

        /**
         * These six action strings are all distinct, so a receiver can tell every action apart
         * with a string equality check.
         */
        public static final String TOKEN_ACTION_LOGIN          = "token_action_login";
        public static final String TOKEN_ACTION_REFRESH        = "token_action_refresh";
        public static final String TOKEN_ACTION_INVALIDATE     = "token_action_invalidate";
        public static final String TOKEN_ACTION_GET            = "token_action_get";
        public static final String TOKEN_ACTION_ISLOGIN        = "token_action_is_login";
        public static final String TOKEN_ACTION_RESULT_CANCEL  = "token_action_result_cancel";
    }
}
