/*
 * Holds, in nested classes of static fields, the integer and string codes for handler messages,
 * arguments, results and errors of a cloud-storage service; no nested class has methods. Each
 * nested class numbers its own codes, so one integer can mean different things in different
 * classes and is only meaningful together with its class. The message codes in the three handler
 * classes are mostly written as offsets from a base constant, so changing a base moves its whole
 * block. Static final fields with constant initialisers are compiled into the code that uses them,
 * so changing one needs every user recompiled.
 */
package com.teltario.service.cloudstorage.common;

public class HandlerCommand {
	/**
	 * Key string for a Bundle entry; the writer and the reader must both use this constant for the
	 * lookup to match.
	 */
	public static final String BUNDLE_KEY_MSGOBJ = "bundle_key_msgobj";

	/**
	 * Request codes run from 0 to 29 as offsets from MSG_APP_REGISTER_CLIENT, and response codes
	 * start at 103, so the two groups do not overlap within this class.
	 */
	public static class CloudStorageServiceHandlerMsg {

		public static final int MSG_APP_REGISTER_CLIENT = 0;
		/**
		 * Each value is the base plus an offset; for example MSG_APP_REQUEST_STORAGE_USAGE is 0 +
		 * 19 = 19, and changing the base moves all 30 request codes together.
		 */
		public static final int MSG_APP_UNREGISTER_CLIENT = MSG_APP_REGISTER_CLIENT + 1;
		public static final int MSG_APP_START_DISCOVER_SERVICE = MSG_APP_REGISTER_CLIENT + 2; //2
		public static final int MSG_APP_STOP_DISCOVER_SERVICE = MSG_APP_REGISTER_CLIENT + 3;
		public static final int MSG_APP_CONNECT_DEVICE = MSG_APP_REGISTER_CLIENT + 4; //4
		public static final int MSG_APP_CANCEL_CONNECT_DEVICE = MSG_APP_REGISTER_CLIENT + 5;
		public static final int MSG_APP_DISCONNECT_DEVICE = MSG_APP_REGISTER_CLIENT + 6; //6
		public static final int MSG_APP_UPDATE_DEVICE = MSG_APP_REGISTER_CLIENT + 7; //7
		public static final int MSG_APP_REQUEST_FOLDER_LIST = MSG_APP_REGISTER_CLIENT + 8;
		public static final int MSG_APP_REQUEST_PARENT_FOLDER_LIST = MSG_APP_REGISTER_CLIENT + 9; //9
		public static final int MSG_APP_REQUEST_FILE_INFO = MSG_APP_REGISTER_CLIENT + 10; //10
		public static final int MSG_APP_REQUEST_FILE_THUMBNAIL = MSG_APP_REGISTER_CLIENT + 11;

		public static final int MSG_APP_REQUEST_COPY_FILE_TO_REMOTE = MSG_APP_REGISTER_CLIENT + 12;
		public static final int MSG_APP_REQUEST_COPY_FILE_FROM_REMOTE = MSG_APP_REGISTER_CLIENT + 13;
		public static final int MSG_APP_REQUEST_COPY_FILE_UPDATE_REMOTE = MSG_APP_REGISTER_CLIENT + 14;

		public static final int MSG_APP_COPY_FILE_CANCEL = MSG_APP_REGISTER_CLIENT + 15;
		public static final int MSG_APP_REQUEST_CREATE_FOLDER = MSG_APP_REGISTER_CLIENT + 16;
		public static final int MSG_APP_REQUEST_DELETE_FILES = MSG_APP_REGISTER_CLIENT + 17;
		public static final int MSG_APP_REQUEST_RENAME_FILE = MSG_APP_REGISTER_CLIENT + 18;
		public static final int MSG_APP_REQUEST_STORAGE_USAGE = MSG_APP_REGISTER_CLIENT + 19;

		public static final int MSG_APP_REQUEST_SEARCH_FILES = MSG_APP_REGISTER_CLIENT + 20;
		public static final int MSG_APP_REQUEST_GET_DEVICE_LIST = MSG_APP_REGISTER_CLIENT + 21;
		public static final int MSG_APP_REQUEST_CLOSE_CONNECTION = MSG_APP_REGISTER_CLIENT + 22;

		public static final int MSG_APP_REQUEST_EXIT = MSG_APP_REGISTER_CLIENT + 23;
		public static final int MSG_APP_REQUEST_SEARCH_ALL_MEDIA_FILES = MSG_APP_REGISTER_CLIENT + 24;
		public static final int MSG_APP_REQUEST_CONNECTION_COUNT = MSG_APP_REGISTER_CLIENT + 25;
		public static final int MSG_APP_REQUEST_FILE_URI = MSG_APP_REGISTER_CLIENT + 26;

		public static final int MSG_APP_REQUEST_COPY_FILE_REMOTE_OTHER_REMOTE = MSG_APP_REGISTER_CLIENT + 27;
		/**
		 * Holds 29 although it is declared before the field holding 28; the values, not the
		 * declaration order, set the numbering, so the next new request code would take 30.
		 */
		public static final int MSG_APP_REQUEST_ALL_ALBUM = MSG_APP_REGISTER_CLIENT + 29;
		public static final int MSG_APP_REQUEST_IS_TOKEN_INVALIDATE = MSG_APP_REGISTER_CLIENT + 28;

		/**
		 * 0x80 is 128, which lies outside the 0–29 request block and inside the response block at
		 * 103 + 25, an offset no response constant uses.
		 */
		public static final int MSG_CANCEL_ALL_TASK_BY_LOGIN_ACCOUNT = 0x80;

		/**
		 * Each response is 103 plus an offset, so MSG_CLOUD_RESPONE_FILE_INFO is 103 + 3 = 106.
		 * Offsets 11, 13–15 and 25 are not used, so the block has gaps.
		 */
		public static final int MSG_CLOUD_RESPONE_STORAGE_USAGE = 103;
		public static final int MSG_CLOUD_RESPONE_FOLDER_LIST = MSG_CLOUD_RESPONE_STORAGE_USAGE + 1;
		public static final int MSG_CLOUD_RESPONE_PARENT_FOLDER_LIST = MSG_CLOUD_RESPONE_STORAGE_USAGE + 2;
		public static final int MSG_CLOUD_RESPONE_FILE_INFO = MSG_CLOUD_RESPONE_STORAGE_USAGE + 3;
		public static final int MSG_CLOUD_RESPONE_FILE_THUMBNAIL = MSG_CLOUD_RESPONE_STORAGE_USAGE + 4;
		public static final int MSG_CLOUD_RESPONE_COPY_FILE_TO_CLOUD = MSG_CLOUD_RESPONE_STORAGE_USAGE + 5;
		public static final int MSG_CLOUD_RESPONE_COPY_FILE_FROM_CLOUD = MSG_CLOUD_RESPONE_STORAGE_USAGE + 6;
		public static final int MSG_CLOUD_RESPONE_COPY_FILE_UPDATE_CLOUD = MSG_CLOUD_RESPONE_STORAGE_USAGE + 7;
		public static final int MSG_CLOUD_RESPONE_CREATE_FOLDER = MSG_CLOUD_RESPONE_STORAGE_USAGE + 8;
		public static final int MSG_CLOUD_RESPONE_DELETE_FILES = MSG_CLOUD_RESPONE_STORAGE_USAGE + 9;
		public static final int MSG_CLOUD_RESPONE_RENAME_FILE = MSG_CLOUD_RESPONE_STORAGE_USAGE + 10;
		public static final int MSG_CLOUD_RESPONE_SEARCH_FILES = MSG_CLOUD_RESPONE_STORAGE_USAGE + 12;
		public static final int MSG_CLOUD_RESPONE_SEARCH_ALL_MEDIA_FILES = MSG_CLOUD_RESPONE_STORAGE_USAGE + 16;
		public static final int MSG_CLOUD_RESPONE_GET_DEVICE_LIST = MSG_CLOUD_RESPONE_STORAGE_USAGE + 17;
		public static final int MSG_CLOUD_RESPONE_CLOSE_CONNECTION = MSG_CLOUD_RESPONE_STORAGE_USAGE + 18;
		public static final int MSG_CLOUD_RESPONE_USER_ATTAIN_MAX = MSG_CLOUD_RESPONE_STORAGE_USAGE + 19;
		public static final int MSG_CLOUD_RESPONE_USER_RELOGIN = MSG_CLOUD_RESPONE_STORAGE_USAGE + 20;
		public static final int MSG_CLOUD_RESPONE_CONNECTION_ERROR = MSG_CLOUD_RESPONE_STORAGE_USAGE + 21;

		public static final int MSG_CLOUD_RESPONE_CONNECTION_COUNT = MSG_CLOUD_RESPONE_STORAGE_USAGE + 22;
		public static final int MSG_CLOUD_RESPONE_COPY_FILE_CLOUD_OTHER_CLOUD = MSG_CLOUD_RESPONE_STORAGE_USAGE + 23;
		public static final int MSG_CLOUD_RESPONE_FILE_URI = MSG_CLOUD_RESPONE_STORAGE_USAGE + 23;
		public static final int MSG_CLOUD_RESPONE_IS_TOKEN_INVALIDATE=MSG_CLOUD_RESPONE_STORAGE_USAGE + 24;
		public static final int MSG_CLOUD_RESPONE_ALL_ALBUM = MSG_CLOUD_RESPONE_STORAGE_USAGE + 26;
		
		/**
		 * String constants rather than message codes; compare received values with equals, since
		 * an incoming string need not be the same instance.
		 */
		public static final String DATA_KEY_COMMAND = "data_key_command";

		public static final String COMMAND_REMOVE_LOGIN_ACCOUNT = "command_remove_login_account";
		
	}

	/**
	 * Codes 0 to 14 are written as literals, and they reuse numbers from the other message
	 * classes: 2 is a folder-list response here but MSG_APP_START_DISCOVER_SERVICE in
	 * CloudStorageServiceHandlerMsg.
	 */
	public static class ApplicationHandlerMsg {
		public static final int MSG_STORAGE_CHANGE = 0x00;// 0x00
		public static final int MSG_DISCOVERY_SERVICE_STOPED = 1;// 0x01
		
		public static final int MSG_RESPONE_FOLDER_LIST = 2;// 0x02
		public static final int MSG_RESPONE_PARENT_FOLDER_LIST = 3;// 0x03
		public static final int MSG_RESPONE_FILE_INFO = 4;// 0x04
		public static final int MSG_RESPONE_FILE_THUMBNAIL = 5;// 0x05

		public static final int MSG_RESPONE_COPY_FILE_TO_REMOTE = 6;
		public static final int MSG_RESPONE_COPY_FILE_FROM_REMOTE = 7;
		public static final int MSG_RESPONE_COPY_FILE_UPDATE_REMOTE = 8;
		public static final int MSG_RESPONE_CREATE_FOLDER = 9;
		public static final int MSG_RESPONE_DELETE_FILES = 10;
		public static final int MSG_RESPONE_RENAME_FILE = 11;
		/**
		 * Storage usage is 12 here but 103 as MSG_CLOUD_RESPONE_STORAGE_USAGE, and folder list is
		 * 2 against 104, so converting between the two classes needs a lookup, not a fixed offset.
		 */
		public static final int MSG_RESPONE_STORAGE_USAGE = 12;
		public static final int MSG_RESPONE_SEARCH_FILES = 13;
		public static final int MSG_RESPONE_COPY_FILE_REMOTE_OTHER_REMOTE = 14;
	}

	/**
	 * There is no register/unregister pair here, so discovery through search is 2 lower than the
	 * matching MSG_APP_ code (folder list is 6 here, 8 there). Device list through
	 * remote-to-remote copy then equal their MSG_APP_ codes, and token and album are 2 higher, at
	 * 30 and 31 against 28 and 29.
	 */
	public static class RemoteClientServiceHandlerMsg {
		public static final int MSG_START_DISCOVER_SERVICE = 0;
		public static final int MSG_STOP_DISCOVER_SERVICE = MSG_START_DISCOVER_SERVICE + 1;
		public static final int MSG_CONNECT_DEVICE = MSG_START_DISCOVER_SERVICE + 2; // 2
		public static final int MSG_CANCEL_CONNECT_DEVICE = MSG_START_DISCOVER_SERVICE + 3;
		public static final int MSG_DISCONNECT_DEVICE = MSG_START_DISCOVER_SERVICE + 4; // 4

		public static final int MSG_UPDATE_DEVICE = MSG_START_DISCOVER_SERVICE + 5;
		public static final int MSG_REQUEST_FOLDER_LIST = MSG_START_DISCOVER_SERVICE + 6;
		public static final int MSG_REQUEST_PARENT_FOLDER_LIST = MSG_START_DISCOVER_SERVICE + 7; // 7

		public static final int MSG_REQUEST_FILE_INFO = MSG_START_DISCOVER_SERVICE + 8;
		public static final int MSG_REQUEST_FILE_THUMBNAIL = MSG_START_DISCOVER_SERVICE + 9;

		public static final int MSG_REQUEST_COPY_FILE_TO_REMOTE = MSG_START_DISCOVER_SERVICE + 10;
		public static final int MSG_REQUEST_COPY_FILE_FROM_REMOTE = MSG_START_DISCOVER_SERVICE + 11;
		public static final int MSG_REQUEST_COPY_FILE_UPDATE_REMOTE = MSG_START_DISCOVER_SERVICE + 12;
		public static final int MSG_COPY_FILE_CANCEL = MSG_START_DISCOVER_SERVICE + 13;
		public static final int MSG_REQUEST_CREATE_FOLDER = MSG_START_DISCOVER_SERVICE + 14;
		public static final int MSG_REQUEST_DELETE_FILES = MSG_START_DISCOVER_SERVICE + 15;
		public static final int MSG_REQUEST_RENAME_FILE = MSG_START_DISCOVER_SERVICE + 16;

		public static final int MSG_REQUEST_STORAGE_USAGE = MSG_START_DISCOVER_SERVICE + 17;

		public static final int MSG_REQUEST_SEARCH_FILES = MSG_START_DISCOVER_SERVICE + 18;
		/**
		 * The two LATER codes take 19 and 20 and have no MSG_APP_ counterpart, which is why device
		 * list onward lines up again with the MSG_APP_ values.
		 */
		public static final int MSG_REQUEST_STORAGE_USAGE_LATER = MSG_START_DISCOVER_SERVICE + 20;
		public static final int MSG_REQUEST_FOLDER_LIST_LATER = MSG_START_DISCOVER_SERVICE + 19;
		public static final int MSG_REQUEST_GET_DEVICE_LIST = MSG_START_DISCOVER_SERVICE + 21;

		public static final int MSG_REQUEST_CLOSE_CONNECTION = MSG_START_DISCOVER_SERVICE + 22;
		public static final int MSG_REQUEST_EXIT = MSG_START_DISCOVER_SERVICE + 23;
		public static final int MSG_REQUEST_SEARCH_ALL_MEDIA_FILES = MSG_START_DISCOVER_SERVICE + 24;
		public static final int MSG_REQUEST_CONNECTION_COUNT = MSG_START_DISCOVER_SERVICE + 25;

		public static final int MSG_REQUEST_FILE_URI = MSG_START_DISCOVER_SERVICE + 26;
		public static final int MSG_REQUEST_COPY_FILE_REMOTE_TO_OTHER_REMOTE = MSG_START_DISCOVER_SERVICE + 27;
		/**
		 * The two extra remote-to-remote variants take 28 and 29, which leaves 30 and 31 for token
		 * and album.
		 */
		public static final int MSG_REQUEST_COPY_FILE_REMOTE_TO_OTHER_REMOTE_COPY_LOCAL_TO_REMOTE = MSG_START_DISCOVER_SERVICE + 28;
		public static final int MSG_REQUEST_COPY_FILE_REMOTE_TO_OTHER_REMOTE_CUT_SOURCE_REMOTE = MSG_START_DISCOVER_SERVICE +29;
		public static final int MSG_REQUEST_ALL_ALBUM = MSG_START_DISCOVER_SERVICE + 31;
		public static final int MSG_REQUEST_IS_TOKEN_INVALIDATE = MSG_START_DISCOVER_SERVICE +30;
		
		/**
		 * 1001 lies far outside the 0–31 block, so it cannot clash with any other code in this
		 * class.
		 */
		public static final int AUTHEN_CALLBACK_MSG = 1001;



	}
	
	/**
	 * InitValue -1 lies outside the values 1 and 2, so an unset field can be told apart from
	 * either.
	 */
	public static class RemoteToOtherArgument
	{
		public static final int InitValue = -1;
		public static final int DownLoadOver = 1;
		public static final int UploadOverNeedCut = 2;
	}
	public static class AuCloudThumbnailSize {
		public static final String SMALL = "small";
		public static final String MEDIUM = "media item";
		public static final String LARGE = "large";
	}
	
	
	
	/**
	 * Each value repeats its field name exactly, so only the string text matters to anything that
	 * reads it.
	 */
	public static class SkyDriveThumbnailSize {
		public static final String FULL_2048x2048 = "FULL_2048x2048";
		public static final String ALBUM_176x176 = "ALBUM_176x176";
		public static final String NORMAL_800x800 = "NORMAL_800x800";
		public static final String  SMALL_96x96 =  "SMALL_96x96";
	}
	
	public static class DropBoxThumbnailSize {
		public static final String ICON_32x32 = "ICON_32x32";
		public static final String ICON_64x64 = "ICON_64x64";
		public static final String ICON_128x128 = "ICON_128x128";
		public static final String ICON_256x256 = "ICON_256x256";
		public static final String BESTFIT_320x240 = "BESTFIT_320x240";
		public static final String BESTFIT_480x320 = "BESTFIT_480x320";
		public static final String BESTFIT_640x480 = "BESTFIT_640x480";
		public static final String BESTFIT_960x640 = "BESTFIT_960x640";
		public static final String BESTFIT_1024x768 = "BESTFIT_1024x768";

	}
	
	/**
	 * The values 101–104 here and FileType's 201–202 occupy separate ranges, so a media type and a
	 * file type never share a value. ALL is a code of its own, not a combination of the others.
	 */
	public static class MediaType
	{
		public static final int MUSIC = 101;
		public static final int IMAGE = 102;
		public static final int VIDEO = 103;
		public static final int ALL = 104;
	}
	
	/**
	 * These are numeric strings, not ints: compare them with equals, because "1" never equals the
	 * int 1.
	 */
	public static class ListArgument
	{
		public static final String FolderList = "0";
		public static final String StartedList = "1";
		public static final String TrashCan = "2";
		public static final String ShareWithMe = "3";
		public static final String Recent = "4";
	}
	
	/**
	 * Reuses the strings "0" and "1" from ListArgument, so a value alone does not show which class
	 * it came from.
	 */
	public static class CopyArgument
	{
		public static final String Copy = "0";
		public static final String Move = "1";
	}

	/**
	 * Lowercase extensions without dots, separated by single spaces. A plain substring test also
	 * matches partial names ("mp" occurs in "mp3" and "mp4", and "3gp" in "3gpp"), so
	 * whole-extension checks need the list split on spaces.
	 */
	public static class FileExt
	{
		public static final String MUSIC = "mp3 m4a mid xmf ogg wav amr flac";
		public static final String IMAGE = "jpg gif png jpeg bmp";
		public static final String VIDEO = "avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv"; 
	}
	
	public static class FileType
	{
		public static final int FOLDER = 201;
		public static final int FILE = 202;
	}

	/**
	 * Codes up to 999 are short and those from 6002 on are int. All of them widen to int in
	 * comparisons, but storing an int code in a short variable needs a cast.
	 */
	public static class ErrMsg {
		
		// general response code 
		public static final short NONE = 0;
		public static final short FUNCTION_NOT_SUPPORT = 1; // 0x0001 function not support in cloud storage driver
		public static final short AUTHENTICATION_FAIL = 2; // 0x0002 
		public static final short INSUFFICIENT_STORAGE = 3; // 0x0003
		public static final short TOKEN_IS_INVALIDATE = 4; // 0x0004
		public static final short BAD_REQUEST = 5; // 0x0005 
		public static final short UNSUPPORT_CLOUD_TYPE = 6; // 0x0006
		public static final short MSGOBJ_IS_NULL = 7;
		public static final short DUPLICATE_TASK = 8;
		/**
		 * Declared among the general codes, but numerically it follows the folder and file codes
		 * 103–107.
		 */
		public static final short ACCESS_DENY = 108;
		public static final short PATH_NOT_FOUND = 201;
		public static final short METHOD_NOT_ALLOWED = 202;
		public static final short NOT_ACCEPTABLE = 203;
		public static final short UNSUPPORED_MEDIA = 204;
		public static final short SERVER_ERROR = 205;
		public static final short IO_EXCEPTION = 206;
		public static final short UNLINK_EXCEPTION = 208;
		public static final short INVALIDATE_APP_KEY = 209;
		public static final short REQUEST_EXCEED_LIMIT = 301;
		public static final short TRANSFER_EXCEED_LIMIT = 302;
		
		// folder response code
		public static final short FOLDER_NOT_EXIST = 103;
		
		// file response code
		public static final short FILE_NOT_EXIST = 104;
		public static final short HAVE_SAME_NAME_FILE = 105;
		public static final short	NAME_IS_TOO_LONG = 106;
		public static final short NAME_IS_NULL = 107;
		
		// Asus cloud account error message
		public static final int ACCOUNT_ERROR		= 6010;
		public static final int READ_ONLY			= 6011;
		public static final int PASSWORD_INVALID	= 6012;
		
		// Upload file error message
		public static final int BEYOND_SINGLE_FILESIZE_LIMITED = 6013;
		//general error msg else
		public static final short GENERAL_ERR = 999;
		
		/**
		 * These run from 6002 to 6009, below the account codes 6010–6013 declared above them; 6990
		 * and the 8000s stand apart from both bands.
		 */
		public static final int UNSUPPORTED_ENCODINGEXCEPTION = 6002;
		public static final int CLIENT_PROTOCOL_EXCEPTION = 6003;
		public static final int CANCELED_CONNECTION = 6004;
		public static final int TUNNEL_CONNECTION_ERROR = 6005;
		public static final int GENERATE_CHECKSUM_ERROR = 6006;
		public static final int INVALID_ARGUMENT_ERROR = 6007;
		public static final int FILE_NAME_ERROR = 6009;
		
		public static final int ASUSACCOUNTHELPER_MSERVICE_NULL = 8001;
		public static final int ASUSACCOUNTHELPER_EXCEPTION = 8002;
		public static final int HOMECLOUD_OFFLINE = 6990;

	}
	/**
	 * NONE is 0, like ErrMsg.NONE, and is neither SUCCESS (1) nor ERROR (-1). The copy states are
	 * short, while the authentication outcomes from 801 are int.
	 */
	public static class ResultCode {
		public static final short NONE = 0;
		public static final short SUCCESS = 1;
		public static final short UPDATE_COPY_PROGRESS = 2; // just progress percent
		public static final short WARNING_COPY_FOLDER = 3; // can't recursively copy folder
		public static final short COPY_COMPLETE_CUT_FAIL = 4; // already copy to destination, but remove source file or folder fail.
		public static final short DONE = 5; // copy thread is finish.
		public static final short ERROR = -1; // something error      
		public static final int ACCOUNTNAMEERROR = 801;
		public static final int OTHER = 802; // Some reason authentication fail
		public static final int USERCANCEL = 803;
		
	}
	/**
	 * These are plain static fields, not constants, so they are read at run time, can be
	 * reassigned, and cannot serve as switch case labels.
	 */
	public static class CopyTypeArgument {
		public static int INIT_VALUE = -1;
		public static int CLOUD_TO_CLOUD = 1;
		public static int SAMB_TO_CLOUD = 2; 
	}
}
