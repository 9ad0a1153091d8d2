/*
 * Holds the shared message vocabulary for the DLNA client: integer command and feedback codes,
 * broadcast action strings, and string keys for the values that travel with each message. The
 * codes sit in numeric blocks, and most blocks are headed by a *_BEGIN base with its members just
 * above it. getCmdName maps feedback codes back to their constant names as text and labels every
 * other value as unknown.
 */
package com.teltario.music.playfrom;

public class DMCConstData {

	/**
	 * These broadcast identifiers are plain strings, separate from the int codes below. Senders
	 * and receivers must use exactly the same literal.
	 */
	public static final String BC_EVT_REFRESH_ALL_DEVICES = "broadcast.event.refresh.all.devices";
	public static final String BC_EVT_GET_DMS_LIST = "broadcast.event.get.dms.list";
	public static final String BC_EVT_UPDATE_DMS_LIST = "broadcast.event.update.dms.list";	
	public static final String BC_EVT_GET_DMR_LIST = "broadcast.event.get.dmr.list";
	public static final String BC_EVT_UPDATE_DMR_LIST = "broadcast.event.update.dmr.list";
	
	
	//Client Command
	public static final int CLIENT_CMD_RELATED_BEGIN = 0;
	/**
	 * Client codes sit just above their base of 0. The binder request is 10, and its reply,
	 * DLNA_CMD_FEEDBACK_AIDL_BINDER, is 11.
	 */
	public static final int CLIENT_CMD_REGISTER_CLIENT = 1;
	public static final int CLIENT_CMD_UNREGISTER_CLIENT = 2;
	public static final int CLIENT_CMD_GET_AIDL_BINDER = 10;
	//DLNA Feedback
	public static final int DLNA_CMD_FEEDBACK_AIDL_BINDER = 11;
	
	//Devices Related Command
	public static final int DEVICES_CMD_RELATED_BEGIN = 50;
	/**
	 * The device block starts at base 50, and its members run from 51 to 53.
	 */
	public static final int DEVICES_CMD_REFRESH_ALL_DEVICES = 51;
	//DMS List Related
	public static final int DEVICES_CMD_GET_DMS_LIST = 52;
	//DMR List Related
	public static final int DEVICES_CMD_GET_DMR_LIST = 53;
	public static final int DEVICES_CMD_CHECK_DMR_EXIST = 53;
	
	//DMS Command
	public static final int DMS_CMD_RELATED_BEGIN = 100;
	/**
	 * DMS commands use 101 to 103, above base 100. getCmdName names none of them, so it turns 102
	 * into "Unknown cmd: 102".
	 */
	public static final int DMS_CMD_SELECT_TARGET_DMS = 101;
	public static final int DMS_CMD_BROWSE_FOLDER = 102;
	public static final int DMS_CMD_GO_BACK_PREVIOUS_FOLDER = 103;
	
	//DMS Feedback
	public static final int DMS_FEEDBACK_BEGIN = 200;
	/**
	 * All five DMS feedback codes from 201 to 205, and their base 200, have names in getCmdName.
	 */
	public static final int DMS_FEEDBACK_UPDATE_DMS_LIST = 201;
	public static final int DMS_FEEDBACK_BROWSE_RESULT = 202;
	public static final int DMS_FEEDBACK_BROWSE_CACHE_RESULT = 203;
	public static final int DMS_FEEDBACK_SEARCH_RESULT = 204;
	public static final int DMS_FEEDBACK_SELECTED_DMS_REMOVED = 205;
	
	//DMS Extra Command
	public static final int DMS_EXTRACMD_RELATED_BEGIN = 300;
	/**
	 * The extra DMS commands use 301 and 302, above base 300.
	 */
	public static final int DMS_EXTRACMD_SEARCH_TARGET_KEYWORD = 301;
	public static final int DMS_EXTRACMD_UPDATE_SORTBY = 302;

	//DMC Command
	public static final int DMC_CMD_RELATED_BEGIN = 500;
	/**
	 * DMC commands use 501 to 508. getCmdName names none of them.
	 */
	public static final int DMC_CMD_SELECT_TARGET_DMR = 501;
	public static final int DMC_CMD_SET_LOCAL_URI = 502;
	public static final int DMC_CMD_SET_DMS_URI = 503;
	public static final int DMC_CMD_SET_INTERNET_URI_VIA_PUSHBUFFER = 504;
	public static final int DMC_CMD_SET_INTERNET_URI_VIA_PIPESTREAM = 505;
	public static final int DMC_CMD_SET_AUDIO_URI_VIA_PUSHBUFFER = 506;
	public static final int DMC_CMD_SET_IMAGE_URI_VIA_PUSHBUFFER = 507;
	public static final int DMC_CMD_SET_VIDEO_URI_VIA_PUSHBUFFER = 508;
	
	
	//DMC ExtraCommand
	public static final int DMC_EXTRACMD_RELATED_BEGIN = 800;
	/**
	 * Extra DMC commands run in order from 801 to 810.
	 */
	public static final int DMC_EXTRACMD_PLAY = 801;
	public static final int DMC_EXTRACMD_PAUSE = 802;
	public static final int DMC_EXTRACMD_STOP = 803;	
	public static final int DMC_EXTRACMD_SEEKTO = 804;
	public static final int DMC_EXTRACMD_GETPOS = 805;
	public static final int DMC_EXTRACMD_GETPLAYSTATE = 806;
	public static final int DMC_EXTRACMD_GETMUTEVOL = 807;
	public static final int DMC_EXTRACMD_SETMUTE = 808;
	public static final int DMC_EXTRACMD_SETVOL = 809;
	public static final int DMC_EXTRACMD_GETPLAYCMDSTATE = 810;		
	
	public static final int DLNAPLAYER_CMD_RELATED_BEGIN = 1000;
	/**
	 * This value, 1001, differs from DMC_FEEDBACK_SEEK_COMPLETE, which is 701. getCmdName names
	 * only 701, so 1001 comes back as "Unknown cmd: 1001".
	 */
	public static final int DLNAPLAYER_FEEDBACK_SEEK_COMPLETE = 1001;
	
	/**
	 * Feedback of DMC
	 */
	
	public static final int DMC_FEEDBACK_BEGIN = 600;
	/**
	 * Block 600 jumps from 603 to 620. getCmdName names 601–603 and 620–623 but not the base 600.
	 */
	public static final int DMC_FEEDBACK_UPDATE_DMR_LIST = 601;
	public static final int DMC_FEEDBACK_RENDER_NAME = 602;
	public static final int DMC_FEEDBACK_UNBIND_OLD_CLIENT = 603;
	public static final int DMC_FEEDBACK_RENDERER_CAPABILITY = 620;
	public static final int DMC_FEEDBACK_CURRENT_POSITION = 621;
	public static final int DMC_FEEDBACK_MUTE_VOLUME = 622;
	public static final int DMC_FEEDBACK_MIRACAST_IS_RENDER_EXIST = 623;
	
	//DMC PlayCmd Feedback
	public static final int DMC_FEEDBACK_PLAYCMDSTATE_BEGIN = 550;
	/**
	 * Play-command feedback runs from 550 to 554, below the 600 block. All five values, the base
	 * included, have names in getCmdName.
	 */
	public static final int DMC_FEEDBACK_PLAYCMDSTATE_PREPARED = 551;
	public static final int DMC_FEEDBACK_PLAYCMDSTATE_PLAYING = 552;
	public static final int DMC_FEEDBACK_PLAYCMDSTATE_PAUSE = 553;
	public static final int DMC_FEEDBACK_PLAYCMDSTATE_STOP = 554;
	
	/**
	 * In the state block, 701 is seek-complete, 705 to 711 are playback states and 720 is the
	 * error code. getCmdName names all of them, along with the base 700.
	 */
	public static final int DMC_FEEDBACK_STATE_BEGIN = 700;
	public static final int DMC_FEEDBACK_STATE_PLAYING = 705;
	public static final int DMC_FEEDBACK_STATE_PAUSE = 706;
	public static final int DMC_FEEDBACK_STATE_STOP = 707;
	public static final int DMC_FEEDBACK_STATE_PLAYBACK_COMPLETE = 708;
	public static final int DMC_FEEDBACK_STATE_TRANSITIONING = 709;
	public static final int DMC_FEEDBACK_STATE_NO_MEDIA = 710;
	public static final int DMC_FEEDBACK_STATE_UNKNOWN = 711;
	public static final int DMC_FEEDBACK_SEEK_COMPLETE = 701;
	
	
	public static final int DMC_FEEDBACK_ERROR = 720;
	
		
	/**
	 * Payload entries pair up by these literal values, not by the constant names, so renaming a
	 * constant changes nothing at runtime. Changing a literal breaks any code that reads the entry
	 * under the old text.
	 */
	public static final String KEY_AIDL_BINDER = "key_aidl_binder";
	/**
	 * The constant name is spelled FRIRNDLYNAME, but its literal reads "friendlyname". The DMR
	 * counterpart below is spelled the same way.
	 */
	public static final String KEY_DMS_FRIRNDLYNAME_LIST = "key_dms_friendlyname_list";
	public static final String KEY_DMS_UUID_LIST = "key_dms_uuid_list";
	public static final String KEY_DMS_IP_LIST = "key_dms_ip_list";
	public static final String KEY_DMR_FRIRNDLYNAME_LIST = "key_dmr_friendlyname_list";
	public static final String KEY_DMR_UUID_LIST = "key_dmr_uuid_list";
	public static final String KEY_DMR_IP_LIST = "key_dmr_ip_list";	
	public static final String KEY_DEVICE_UUID = "key_device_uuid";
	public static final String KEY_RENDERER_IS_EXIST = "key_renderer_is_exist";
	public static final String KEY_SEARCH_KEYWORD = "key_search_keyword";
	public static final String KEY_SYSTEM_NEW_VOL="key_system_new_vol";

	/**
	 * These keys describe one page of content results: its start index, how many results came back
	 * and how many matched in total.
	 */
	public static final String KEY_CONTENT_ITEMLIST = "key_content_itemlist";
	public static final String KEY_CONTENT_URL = "key_content_url";
	public static final String KEY_CONTENT_START_INDEX = "key_content_start_index";
	public static final String KEY_CONTENT_RESULT_COUNT = "key_content_result_count";
	public static final String KEY_CONTENT_TOTAL_MATCHES = "key_content_total_matches";	
	public static final String KEY_CONTENT_SORT_BY = "key_content_sort_by";
	public static final String KEY_BROWSE_CONTAINER_ID = "key_browse_container_id";
	public static final String KEY_BROWSE_CONTAINER_INDEX = "key_browse_container_index";
	
	/**
	 * These keys match the DataItem fields that the adapter reads, such as title, album, artist
	 * and thumbnail URI.
	 */
	public static final String KEY_DATAITEM_ID = "key_dataitem_id";
	public static final String KEY_DATAITEM_TITLE = "key_dataitem_title";
	public static final String KEY_DATAITEM_THUMBNAILURI = "key_dataitem_thumbnailuri";
	public static final String KEY_DATAITEM_URI = "key_dataitem_uri";
	public static final String KEY_DATAITEM_ALBUM = "key_dataitem_album";
	public static final String KEY_DATAITEM_ARTIST = "key_dataitem_artist";
	public static final String KEY_DATAITEM_GENRE = "key_dataitem_genre";
	public static final String KEY_DATAITEM_DATE = "key_dataitem_date";	
	/**
	 * The constant name and its literal both lack the "dataitem" part that the neighbouring keys
	 * have, which matters when searching by pattern.
	 */
	public static final String KEY_ISCONTAINER = "key_iscontainer";	
	public static final String KEY_DATAITEM_MIMETYPE = "key_dataitem_mimetype";
	public static final String KEY_DATAITEM_SEEKABLE = "key_dataitem_seekable";
	public static final String KEY_DATAITEM_BITRATE = "key_dataitem_bitrate";
	public static final String KEY_DATAITEM_RESOLUTION = "key_dataitem_resolution";	
	public static final String KEY_DATAITEM_DURATION = "key_dataitem_duration";		
	public static final String KEY_DATAITEM_ITEMCLASSNAME = "key_dataitem_itemclassname";
	public static final String KEY_DATAITEM_SIZE = "key_dataitem_size";
	
	/**
	 * These query keys mirror the content keys above: matches and result count come back, and
	 * start index and maximum result go out as parameters.
	 */
	public static final String KEY_QUERY_TOTAL_MATCHES = "key_query_total_matches";	
	public static final String KEY_QUERY_RESULT_COUNT = "key_query_result_count";	
	public static final String KEY_QUERY_PARA_START_INDEX = "key_query_para_start_index";
	public static final String KEY_QUERY_PARA_MAX_RESULT = "key_query_para_max_result";
	
	public static final String KEY_FROM_PLAYTO = "key_from_playto";
	public static final String KEY_DMS_MEDIA_CONTENT_TAG = "key_dms_media_content_tag";
	public static final String KEY_IS_PLAY_DIRECTLY = "key_is_play_directly";
	

	/**
	 * These keys hold the renderer's current seek, mute, volume, duration and position values.
	 */
	public static final String KEY_SEEK_POSITION = "key_seek_position";
	public static final String KEY_RENDERER_PLAYINGITEM_MIMETYPE = "key_renderer_playingitem_mimetype";
	public static final String KEY_RENDERER_CURRENT_MUTE = "key_renderer_current_mute";
	public static final String KEY_RENDERER_CURRENT_VOLUME = "key_renderer_current_volume";
	public static final String KEY_RENDERER_CURRENT_DURATION = "key_renderer_current_duration";
	public static final String KEY_RENDERER_CURRENT_POS = "key_renderer_current_pos";
	
	public static final String KEY_RENDERER_CAPABILITY_SETMUTE = "key_renderer_capability_setmute";
	public static final String KEY_RENDERER_CAPABILITY_SETVOLUME = "key_renderer_capability_setvolume";
	/**
	 * The constant name is spelled with three E's, but its literal is
	 * "key_renderer_capability_seek".
	 */
	public static final String KEY_RENDERER_CAPABILITY_SEEEK = "key_renderer_capability_seek";
	
	public static final String KEY_MEDIAINFO_URI = "key_mediainfo_uri";
	public static final String KEY_MEDIAINFO_DURATION = "key_mediainfo_duration";
	public static final String KEY_MEDIAINFO_PATH = "key_mediainfo_path";
	
	public static final String KEY_MEDIAINFO_INDEX = "key_mediainfo_index";
	
	public static final String KEY_ERROR_CODE = "key_error_code";
	public static final String KEY_ERROR_MESSAGE = "key_error_message";
	public static final String KEY_UPNP_PROTOCOL_ERRORMSG = "key_upnp_protocol_errormsg";
	
	/**
	 * This fixed count of 30 is the only numeric setting among the keys.
	 */
	public static final int CONST_VALUE_MAX_QUERY_RESULT = 30;
	
	public static final String MEDIACONTENT_SORT_BY_NAME_ASC = "";
	/**
	 * The leading "+" or "-" sets ascending or descending order on the dc:date property.
	 */
	public static final String MEDIACONTENT_SORT_BY_DATE_ASC = "+dc:date";
	public static final String MEDIACONTENT_SORT_BY_DATE_DESC = "-dc:date";

	/**
	 * These shortcut identifiers are strings in dotted form, like the broadcast actions.
	 */
	public static final String DLNA_ROOT_CONTENT_SHORTCUT ="dlna.root.content.shortcut";
	public static final String DLNA_MUSIC_CONTENT_SHORTCUT ="dlna.music.content.shortcut";
	public static final String DLNA_PHOTO_CONTENT_SHORTCUT ="dlna.photo.content.shortcut";
	public static final String DLNA_VIDEO_CONTENT_SHORTCUT ="dlna.video.content.shortcut";
	
	
	/**
	 * Push-buffer keys use a separate dotted naming scheme from the "key_" entries above.
	 */
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_UUID= "pushbuffer.uri.bundle.key.uuid";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_RENDERER_INDEX = "pushbuffer.uri.bundle.key.renderer.index";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_TITLE = "pushbuffer.uri.bundle.key.title";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_MIMETYPE = "pushbuffer.uri.bundle.key.mimetype";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_URL = "pushbuffer.uri.bundle.key.url";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_ARTIST = "pushbuffer.uri.bundle.key.artist";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_ALBUM = "pushbuffer.uri.bundle.key.album";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_WIDTH = "pushbuffer.uri.bundle.key.width";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_HEIGHT = "pushbuffer.uri.bundle.key.height";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_AUDIOCODEC = "pushbuffer.uri.bundle.key.audiocodec";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_AUDIOSAMPLINGRATE = "pushbuffer.uri.bundle.key.audiosamplingrate";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_AUDIOCHANNELCOUNT = "pushbuffer.uri.bundle.key.audiochannelcount";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_AUDIOBITRATE = "pushbuffer.uri.bundle.key.audiobitrate";
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_VIDEOCODEC = "pushbuffer.uri.bundle.key.videocodec";
	/**
	 * The constant name is spelled VIDEOFREAMERATE, but its literal reads "videoframerate".
	 */
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_VIDEOFREAMERATE = "pushbuffer.uri.bundle.key.videoframerate";
	/**
	 * The literal leaves out "video" and reads ".bitrate". It still differs from the audio key,
	 * which ends in ".audiobitrate".
	 */
	public static final String PUSHBUFFER_URI_BUNDLE_KEY_VIDEOBITRATE = "pushbuffer.uri.bundle.key.bitrate";
	

	
	/**
	 * Returns the matching constant name for known feedback codes. For example, 202 gives
	 * "DMS_FEEDBACK_BROWSE_RESULT", and any other value, such as 501, gives "Unknown cmd: 501".
	 */
	public static String getCmdName(int value){
		String cmdName;
		
		// Every case label must be a different value. A new case whose constant equals a listed
		// one stops the switch from compiling, even if the constant name is different.
		switch (value) {

		case DMS_FEEDBACK_BEGIN:
			cmdName = "DMS_FEEDBACK_BEGIN";
			break;			
		case DMS_FEEDBACK_UPDATE_DMS_LIST:
			cmdName = "DMS_FEEDBACK_UPDATE_DMS_LIST";
			break;
		case DMS_FEEDBACK_BROWSE_RESULT:
			cmdName = "DMS_FEEDBACK_BROWSE_RESULT";
			break;			
		case DMS_FEEDBACK_BROWSE_CACHE_RESULT:
			cmdName = "DMS_FEEDBACK_BROWSE_CACHE_RESULT";
			break;			
		case DMS_FEEDBACK_SEARCH_RESULT:
			cmdName = "DMS_FEEDBACK_SEARCH_RESULT";
			break;
		case DMS_FEEDBACK_SELECTED_DMS_REMOVED:
			cmdName = "DMS_FEEDBACK_SELECTED_DMS_REMOVED";
			break;
			
		case DMC_FEEDBACK_UPDATE_DMR_LIST:
			cmdName = "DMC_FEEDBACK_UPDATE_DMR_LIST";
			break;
			
		case DMC_FEEDBACK_RENDERER_CAPABILITY:
			cmdName = "DMC_FEEDBACK_RENDERER_CAPABILITY";
			break;
			
		case DMC_FEEDBACK_CURRENT_POSITION:
			cmdName = "DMC_FEEDBACK_CURRENT_POSITION";
			break;
			
		case DMC_FEEDBACK_MUTE_VOLUME:
			cmdName = "DMC_FEEDBACK_MUTE_VOLUME";
			break;
			
		case DMC_FEEDBACK_MIRACAST_IS_RENDER_EXIST:
			cmdName = "DMC_FEEDBACK_MIRACAST_IS_RENDER_EXIST";
			break;
			
		case DMC_FEEDBACK_PLAYCMDSTATE_BEGIN:
			cmdName = "DMC_FEEDBACK_PLAYCMDSTATE_BEGIN";
			break;	
			
		case DMC_FEEDBACK_PLAYCMDSTATE_PREPARED:
			cmdName = "DMC_FEEDBACK_PLAYCMDSTATE_PREPARED";
			break;	
			
		case DMC_FEEDBACK_PLAYCMDSTATE_PLAYING:
			cmdName = "DMC_FEEDBACK_PLAYCMDSTATE_PLAYING";
			break;		
			
		case DMC_FEEDBACK_PLAYCMDSTATE_PAUSE:
			cmdName = "DMC_FEEDBACK_PLAYCMDSTATE_PAUSE";
			break;	
			
		case DMC_FEEDBACK_PLAYCMDSTATE_STOP:
			cmdName = "DMC_FEEDBACK_PLAYCMDSTATE_STOP";
			break;	
						
		case DMC_FEEDBACK_STATE_PLAYING:
			cmdName = "DMC_FEEDBACK_STATE_PLAYING";
			break;		
			
		case DMC_FEEDBACK_STATE_PAUSE:
			cmdName = "DMC_FEEDBACK_STATE_PAUSE";
			break;	
			
		case DMC_FEEDBACK_STATE_STOP:
			cmdName = "DMC_FEEDBACK_STATE_STOP";
			break;		
			
		case DMC_FEEDBACK_STATE_PLAYBACK_COMPLETE:
			cmdName = "DMC_FEEDBACK_STATE_PLAYBACK_COMPLETE";
			break;	
			
		case DMC_FEEDBACK_STATE_TRANSITIONING:
			cmdName = "DMC_FEEDBACK_STATE_TRANSITIONING";
			break;	
			
		case DMC_FEEDBACK_STATE_NO_MEDIA:
			cmdName = "DMC_FEEDBACK_STATE_NO_MEDIA";
			break;		
			
		case DMC_FEEDBACK_STATE_UNKNOWN:
			cmdName = "DMC_FEEDBACK_STATE_UNKNOWN";
			break;		
			
		case DMC_FEEDBACK_STATE_BEGIN:
			cmdName = "DMC_FEEDBACK_STATE_BEGIN";
			break;			
						
		case DMC_FEEDBACK_ERROR:
			cmdName = "DMC_FEEDBACK_ERROR";
			break;				
			
		case DMC_FEEDBACK_SEEK_COMPLETE:
			cmdName = "DMC_FEEDBACK_SEEK_COMPLETE";
			break;			
			
		case DMC_FEEDBACK_RENDER_NAME:
			cmdName = "DMC_FEEDBACK_RENDER_NAME";
			break;
		case DMC_FEEDBACK_UNBIND_OLD_CLIENT:
			cmdName = "DMC_FEEDBACK_UNBIND_OLD_CLIENT";
			break;
			
		case DLNA_CMD_FEEDBACK_AIDL_BINDER:
			cmdName = "DLNA_CMD_FEEDBACK_AIDL_BINDER";			
			break;

			
		// The fallback includes the raw number, so an unnamed code can still be found in the
		// output.
		default:
			cmdName = "Unknown cmd: " +value; 
			break;
		}

		return cmdName;
	}	
	
}
