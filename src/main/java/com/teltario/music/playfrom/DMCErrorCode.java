/*
 * Defines error codes and the two keys that carry them. Because interface fields are implicitly
 * public static final, implementors can use them unqualified. The key literals match
 * KEY_ERROR_CODE and KEY_ERROR_MESSAGE in DMCConstData, so either constant reads the same entry.
 */
package com.teltario.music.playfrom;

public interface DMCErrorCode {
	public static final String KEY_ERROR_CODE = "key_error_code";
	public static final String KEY_ERROR_MESSAGE = "key_error_message";
	
	public static final int DMS_FEEDBACK_ERROR_RELATED_BEGIN = 9100;
	public static final int DMS_FEEDBACK_ERROR_SERVER_REMOVED = 9001;
	public static final int DMS_FEEDBACK_ERROR_DMC_CMD_ERROR = 9002;
	
	public static final int DMC_FEEDBACK_ERROR_RELATED_BEGIN = 9000;
	/**
	 * DMC errors are built from base 9000, so renderer-removed is 9000 + 2 = 9002 and the last
	 * entry is 9007.
	 */
	public static final int DMC_FEEDBACK_ERROR_RENDERER_REMOVED = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 2);
	public static final int DMC_FEEDBACK_ERROR_NO_THIS_RENDERER = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 1);
	public static final int DMC_FEEDBACK_ERROR_UNKNOWN_ERROR = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 3);
	public static final int DMC_FEEDBACK_ERROR_UPNP_PROTOCOL_ERROR = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 4);
	public static final int DMC_FEEDBACK_ERROR_UPNP_SEEK_ERROR = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 5);
	public static final int DMC_FEEDBACK_ERROR_FAILED_TO_PLAY_MEDIA_FILE = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 6);
	public static final int DMC_FEEDBACK_ERROR_DMR_NOT_SUPPORT_THIS_MEDIA_FILE = (DMC_FEEDBACK_ERROR_RELATED_BEGIN + 7);			
	
	public static final int DMS_CMD_ERROR_RELATED_BEGIN = 9500;
	/**
	 * The value is 9500 + 1 = 9501.
	 */
	public static final int DMS_CMD_ERROR_NO_THIS_DMS = (DMS_CMD_ERROR_RELATED_BEGIN + 1);
}
