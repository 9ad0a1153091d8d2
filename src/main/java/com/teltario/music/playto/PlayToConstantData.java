/*
 * Shared codes and Bundle keys for a binder protocol between this app and a separate play-to
 * service. CMD_ values serve both as Messenger message what codes and as function keys for the
 * multitask service's doFunction. KEY_PLAYER_FUNC_ values are requests into a remote player, and
 * KEY_PLAYER_EVENT_ values are its callbacks. The numeric ranges overlap across groups:
 * CMD_FEEDBACK_AIDL_BINDER and KEY_PLAYER_FUNC_START are both 101. A code therefore has meaning
 * only together with the channel that carries it.
 */
package com.teltario.music.playto;

public class PlayToConstantData {
    /**
     * Request codes. CMD_GET_MULTITASK_AIDL_BINDER goes out as a Messenger message with replyTo
     * set. CMD_CREATE_REMOTEPLAYER and CMD_GET_REMOTEPLAYER are instead passed as the function key
     * of the service binder's doFunction, which answers with a player binder under
     * KEY_BUNDLE_BINDER.
     */
    public static final int CMD_REGISTER_CLIENT = 1;
    public static final int CMD_UNREGISTER_CLIENT = 2;
    public static final int CMD_GET_AIDL_BINDER = 3;
    public static final int CMD_DISCONNECT_REMOTE_TARGET = 4;
    public static final int CMD_START_PUSH_LOCAL_PHOTO = 5;
    public static final int CMD_START_PUSH_INTERNET_PHOTO = 6;
    public static final int CMD_STOP_PUSH_PHOTO = 7;
    public static final int CMD_GET_PLAYTO_STATUS = 8;
    public static final int CMD_GET_MULTITASK_AIDL_BINDER = 9;
    public static final int CMD_CREATE_REMOTEPLAYER = 10;
    public static final int CMD_GET_REMOTEPLAYER = 11;

    /**
     * Reply codes sent back to the replyTo Messenger; RemoteMediaPlayer handles only
     * CMD_FEEDBACK_AIDL_BINDER and ignores any other what value.
     */
    public static final int CMD_FEEDBACK_AIDL_BINDER = 101;
    public static final int CMD_FEEDBACK_PHOTO_ERROR = 102;
    public static final int CMD_FEEDBACK_PHOTO_PLAYED = 103;
    public static final int CMD_FEEDBACK_PHOTO_STOPPED = 104;
    public static final int CMD_FEEDBACK_PLAYTO_STATUS = 105;

    /**
     * KEY_AIDL_BINDER names the service binder inside the CMD_FEEDBACK_AIDL_BINDER reply Bundle.
     */
    public static final String KEY_AIDL_BINDER = "key.aidl.binder";
    public static final String KEY_URL = "key.url";
    public static final String KEY_MIMETYPE = "key.mimetype";
    public static final String KEY_TITLE = "key.title";
    public static final String KEY_WIDTH = "key.width";
    public static final String KEY_HEIGHT = "key.height";

    public static final String KEY_ACTIVE_TARGET_TYPE = "active_target_type";
    public static final String KEY_ACTIVE_TARGET_STATUS = "active_target_status";
    public static final String KEY_ACTIVE_TARGET_FRIENDLY_NAME = "active_target_friendly_name";

    public static final String KEY_BOOKMARK_URL = "key_bookmark_url";
    public static final String KEY_BOOKMARK_POSITION = "key_bookmark_position";
    public static final String KEY_BOOKMARK_DURATION = "key_bookmark_duration";
    public static final String KEY_BOOKMARK_BUNDLE = "key_bookmark_bundle";

    public static final String KEY_SCREEN_SHARING_VIDEO_MODE_ON = "screen_sharing_video_mode_on";
    public static final String KEY_PRESENTATION_NOTICE_DIALOG_SHOW = "presentation_notice_dialog_show";
    public static final String KEY_WFD_INIT_SETTINGS_SHOW = "wfd_init_settings_show";
    public static final String KEY_WFD_ADVANCE_SETTINGS_SLIDE_OUT = "wfd_advance_settings_slide_out";

    /**
     * Connection states of a remote target, numbered 0 for not connected, 1 for connecting and 2
     * for connected.
     */
    public static final int REMOTE_TARGET_STATE_NOT_CONNECTED = 0;
    public static final int REMOTE_TARGET_STATE_CONNECTING = 1;
    public static final int REMOTE_TARGET_STATE_CONNECTED = 2;
    public static final int REMOTE_TARGET_TYPE_WFD = 1;
    public static final int REMOTE_TARGET_TYPE_DMR = 2;

    /**
     * Error codes in the 800 range, clear of the command (1 to 11, 101 to 105), function (100 to
     * 110) and event (200 to 207) ranges above.
     */
    public static final int ERROR_UNKNOWN = 800;
    public static final int ERROR_UNSUPPORTED = 801;

    /**
     * Function keys for IRemoteMediaPlayer.doFunction, with arguments and results carried under
     * the KEY_BUNDLE_ keys. 100 takes a source id string, 104 a millisecond int, 108 a listener
     * binder and 109 a package and class name. 105, 106 and 107 answer with an int or a boolean.
     */
    public static final int KEY_PLAYER_FUNC_PREPAREDATASOURCE = 100;
    public static final int KEY_PLAYER_FUNC_START = 101;
    public static final int KEY_PLAYER_FUNC_PAUSE = 102;
    public static final int KEY_PLAYER_FUNC_RELEASE = 103;
    public static final int KEY_PLAYER_FUNC_SEEKTO = 104;
    public static final int KEY_PLAYER_FUNC_GETCURRENTPOSITION = 105;
    public static final int KEY_PLAYER_FUNC_GETDURATION = 106;
    public static final int KEY_PLAYER_FUNC_ISPLAYING = 107;
    public static final int KEY_PLAYER_FUNC_SETLISTENER = 108;
    public static final int KEY_PLAYER_FUNC_SHOWNOTIFICATION = 109;
    public static final int KEY_PLAYER_FUNC_HIDENOTIFICATION = 110;

    /**
     * Event keys the remote player passes to the listener stub. Buffering carries a percent, and
     * error and info carry what and extra ints. Completion, prepared, seek-completed and released
     * events need no Bundle.
     */
    public static final int KEY_PLAYER_EVENT_BUFFERING = 200;
    public static final int KEY_PLAYER_EVENT_ERROR = 201;
    public static final int KEY_PLAYER_EVENT_INFO = 202;
    public static final int KEY_PLAYER_EVENT_PLAYBACKCOMPLETED = 203;
    public static final int KEY_PLAYER_EVENT_PREPARED = 204;
    public static final int KEY_PLAYER_EVENT_SEEKCOMPLETED = 205;
    public static final int KEY_PLAYER_EVENT_UPDATE_PLAYER_STATUS = 206;
    public static final int KEY_PLAYER_EVENT_RELEASED = 207;

    public static final String KEY_PID = "android.app.presentation.key.PID";
    public static final String ACTION_START_PLAYTO = "com.teltario.playto.action.PLAYTO";
    public static final String ACTION_START_PLAYTO_DIALOG = "com.teltario.playto.action.START_PLAYTO_DIALOG";
    public static final String ACTION_START_PLAYTO_DIALOG_SETTINGS = "com.teltario.playto.action.START_PLAYTO_DIALOG_SETTINGS";
    public static final String ACTION_START_PLAYTO_SETTINGS = "com.teltario.playto.action.PLAYTO_SETTINGS";
    public static final String ACTION_PLAYTO_STATUS_CHANGED = "com.teltario.playto.action.PLAYTO_STATUS_CHANGED";
    public static final String ACTION_PRESENTATION_SHOW = "android.app.presentation.action.PRESENTATION_SHOW";
    public static final String ACTION_DISCONNECT_FROM_PLAYTO = "com.teltario.playto.action.DISCONNECT_FROM_PLAYTO";
    public static final String ACTION_START_PLAYTO_SERVICE = "com.teltario.playto.action.START_PLAYTO_SERVICE";
    public static final String ACTION_PLAYTO_REMOTEPLAYER_RELEASE = "com.teltario.playto.action.PLAYTO_REMOTEPLAYER_RELEASE";
    public static final String ACTION_PLAYTO_REMOTEPLAYER_RELEASE_NO_BOOKMARK = "com.teltario.playto.action.PLAYTO_REMOTEPLAYER_RELEASE_NO_BOOKMARK";
    public static final String ACTION_START_ACTIVITY = "intent.action.com.asus.playto.START_ACTIVITY";
    public static final String ACTION_REMOTEPLAYER_PAUSE = "intent.action.com.asus.playto.REMOTEPLAYE_PAUSE";
    public static final String ACTION_REMOTEPLAYER_CLOSE = "intent.action.com.asus.playto.REMOTEPLAYER_CLOSE";

    /**
     * Bundle keys shared by requests and replies. KEY_BUNDLE_INT_EXTRA is reused for seek targets,
     * positions, durations, buffering percent and error extras, so the accompanying function or
     * event key decides how to read it.
     */
    public static final String KEY_BUNDLE_BINDER = "key_bundle_binder";
    public static final String KEY_BUNDLE_INT_WHAT = "key_bundle_int_what";
    public static final String KEY_BUNDLE_INT_EXTRA = "key_bundle_int_extra";
    public static final String KEY_BUNDLE_BOOLEAN = "key_bundle_boolean";
    public static final String KEY_BUNDLE_STRING = "key_bundle_string";
    public static final String KEY_BUNDLE_STRING_HOOKPACKAGE = "key_bundle_string_hookpackage";
    public static final String KEY_BUNDLE_STRING_HOOKCLASS = "key_bundle_string_hookclass";

    public static final String KEY_PLAYTO_COMMAND = "playto_command";

    public static final String PLAYTO_EXTRA_COMMAND_USER_SWITCH_BACKGROUND = "user_switch_background";
}
