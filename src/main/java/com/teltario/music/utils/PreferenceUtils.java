/*
 * Wraps one SharedPreferences file, named after the app package, behind typed getters and setters
 * for playback state, widget display text, network and cloud-sync switches, cached cloud refresh
 * times and list sort orders. Callers get the shared instance from getInstance. Each typed setter
 * opens an editor, writes one key and calls apply, and most getters read that key with a fixed
 * default. Sort-order setters hand their write to an AsyncTask, while the other setters write on
 * the calling thread. The nested interfaces hold the strings stored under the sort keys, and
 * getCloudSyncPreferenceKey turns a numeric cloud type into the key that isCloudSync reads.
 */
package com.teltario.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public final class PreferenceUtils {
    /**
     * Built lazily by getInstance from the application context, so the cached object holds no
     * activity; the public constructor can still create further instances over the same preference
     * file.
     */
    private static PreferenceUtils sInstance;

    /**
     * These strings are the persisted key names, so changing one leaves any value already saved
     * under the old name unread and falls back to the getter's default.
     */
    public static final String CATEGORY_GAPLESS = "category_gapless";

    public static final String CATEGORY_DOWNLOAD_WIFI_ONLY = "download_wifi_only_pg";
    public static final String CATEGORY_STREAM_WIFI_ONLY = "stream_wifi_only_pg";
    public static final String CATEGORY_SYNC_CLOUD = "category_sync_cloud";
    public static final String CATEGORY_PLAY_FROM = "category_dlna";

    public static final String CATEGORY_EQ = "eq_settings_pg";
    public static final String CATEGORY_DESK_LYRIC = "category_desk_lyric";
    public static final String CATEGORY_ABOUT = "category_about";

    /**
     * Stored as a string rather than an int, which is why getGaplessValues parses it.
     */
    public static final String PREF_GAPLESS = "gapless_select";

    public static final String PREF_DOWNLOAD_WIFI_ONLY = "download_wifi_only";
    public static final String PREF_STREAM_WIFI_ONLY = "stream_wifi_only";
    /**
     * Only these five sync keys are returned by getCloudSyncPreferenceKey, and isCloudSync then
     * reads them as booleans.
     */
    public static final String PREF_SYNC_BAIDU = "syncBaidu";
    public static final String PREF_SYNC_GOOGLE_DRIVE = "syncGoogledrive_";
    public static final String PREF_SYNC_SKY_DRIVE = "syncSkydrive";
    public static final String PREF_SYNC_DROPBOX = "syncDropbox";
    public static final String PREF_SYNC_AWS = "syncAWS";
    public static final String PREF_PLAY_FROM_ENABLED = "play_from_enabled";

    public static final String PREF_EQ = "eq_settings";
    public static final String PREF_OPEN_SOURCE_LICENSE = "open_source_license";
    public static final String PREF_DESK_LYRIC = "desk_lyric_enabled";
    public static final String PREF_EQ_OPTION = "eq_option";

    public static final String PREF_ENCOURAGE_US = "encourage_us";
    public static final String PREF_VERSION = "version";

    /**
     * Refresh windows in milliseconds: 3,600,000 for isCloudContentOverdue and 60,000 for
     * isHomeCloudOverdue, both compared against the same stored refresh timestamp.
     */
    public static final long CLOUD_CACHE_TIME = 1 * 3600 * 1000; // 1 hour
    public static final long HOMECLOUD_CACHE_TIME = 1 * 60 * 1000; // 1 minute

    public static final String PREF_PLAYING_STATE = "play_state";
    public static final String PREF_SLEEP_TIMER_PLAY_TILL_THE_END = "sleep_timer_play_till_the_end";
    public static final String PREF_SHUFFLE_MODE = "shuffle_mode";
    public static final String PREF_REPEATE_MOED = "repeate_mode";

    // for settings layout
    public static final String ARTIST_LAYOUT = "artist_layout";
    public static final String ALBUM_LAYOUT = "album_layout";

    // for sort order
    public static final String ARTIST_SORT_ORDER = "artist_sort_order";
    public static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";
    public static final String ARTIST_ALBUM_SORT_ORDER = "artist_album_sort_order";
    public static final String ALBUM_SORT_ORDER = "album_sort_order";
    public static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    public static final String SONG_SORT_ORDER = "song_sort_order";
    public static final String FOLDER_SORT_ORDER = "folder_sort_order";
    public static final String LOCAL_MUSIC_CLASSFICATION = "local_music_classfication";

    // for widget
    public static final String PREF_WIDGET_IDS = "widget_ids";
    public static final String PREF_WIDGET_IDSNUM = "widget_idsnum";
    public static final String PREF_WIDGET_TITLE = "widget_title";
    public static final String PREF_WIDGET_ALBUM = "widget_album";
    public static final String PREF_WIDGET_ARTIST = "widget_artist";
    public static final String PREF_WIDGET_TOTALTIME = "widget_totaltime";
    public static final String PREF_WIDGET_CURRENTTIME = "widget_currenttime";
    public static final String PREF_WIDGET_PROGREESS = "widget_progress";
    public static final String PREF_WIDGET_ALBUMIMAGE = "widget_albumimage";
    public static final String PREF_WIDGET_QUEUEINDEX = "widget_queueindex";

    public static final String PREF_APP_FORGROUND = "app_is_forground";
    public static final String PREF_CTA_PERMISSION = "cta_permission";
    public static final String RECENT_COUNT = "recent_count";
    /**
     * Private keys, written only through setExternalStoragePath and read by getSDCardPath and
     * getUSBDiskPath.
     */
    private static final String PREF_SDCARD_PATH = "sdcard_path";
    private static final String PREF_USBDISK_PATH = "usbdisk_path";
    public static final String HOMECLOUD_STATUS = "homecloud_status";
    /**
     * Per-account key prefixes: the caller's key is appended, so "last_refresh_time_" plus a key
     * gives one timestamp entry per key.
     */
    private static final String CLOUD_LAST_REFRESH_TIME_PREFIX_ = "last_refresh_time_";
    private static final String CLOUD_GOOGLE_TOKEN_PREFIX_ = "google_token_";
    public static final String HOMECLOUD_DEVICE_ID_PREFIX = "homecloud_device_id_";
    // Stores the current system build number.
    private static final String PREF_IMAGE_VERSION = "system_image_number_a";

    private final SharedPreferences mPreferences;

    /**
     * Returns the single cached instance, creating it on the first call; later calls ignore the
     * context passed in.
     */
    public static final PreferenceUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Opens the preference file named after the package in multi-process mode, so every instance
     * built here reads and writes the same store.
     */
    public PreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_MULTI_PROCESS);
    }

    public void setLocalMusicClassifacation(int type) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(LOCAL_MUSIC_CLASSFICATION, type);
        editor.apply();
    }

    /**
     * Returns 1 until setLocalMusicClassifacation has stored a value.
     */
    public int getLocalMusicClassifacation() {
        return mPreferences.getInt(LOCAL_MUSIC_CLASSFICATION, 1);
    }

    /**
     * The key is normally the result of getCloudSyncPreferenceKey; an unset key reads as false.
     */
    public boolean isCloudSync(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean isCloudContentOverdue(String regularKey) {
        // An unset timestamp reads as -1, so the difference is larger than an hour and the content
        // counts as overdue. For example, if the refresh was stored at 1,000,000 and the time is
        // now 4,700,000, the gap is 3,700,000, which is over 3,600,000, so the result is true.
        long before_time = mPreferences.getLong(CLOUD_LAST_REFRESH_TIME_PREFIX_ + regularKey, -1);
        long current_time = System.currentTimeMillis();
        return current_time - before_time > PreferenceUtils.CLOUD_CACHE_TIME;
    }

    /**
     * Stamps the current time into the key that both isCloudContentOverdue and isHomeCloudOverdue
     * read.
     */
    public void setCloudLastRefreshTime(String regularKey) {
        long time = System.currentTimeMillis();
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(CLOUD_LAST_REFRESH_TIME_PREFIX_ + regularKey, time);
        editor.apply();
    }

    /**
     * After removal, both overdue checks fall back to -1 and report overdue on their next call.
     */
    public void removeCloudLastRefreshTime(String regularKey) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(CLOUD_LAST_REFRESH_TIME_PREFIX_ + regularKey);
        editor.apply();
    }

    /**
     * Reads the same timestamp key as isCloudContentOverdue but uses the one-minute window, so for
     * one stamp this check turns true about 59 minutes sooner.
     */
    public boolean isHomeCloudOverdue(String regularKey) {
        long before_time = mPreferences.getLong(CLOUD_LAST_REFRESH_TIME_PREFIX_ + regularKey, -1);
        long current_time = System.currentTimeMillis();
        return current_time - before_time > PreferenceUtils.HOMECLOUD_CACHE_TIME;
    }

    public String getGoogleToken(String regularKey) {
        // Returns an empty string when no token has been stored under this key.
        return mPreferences.getString(CLOUD_GOOGLE_TOKEN_PREFIX_ + regularKey, "");
    }

    public void setGoogleToken(String regularKey, String token) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(CLOUD_GOOGLE_TOKEN_PREFIX_ + regularKey, token);
        editor.apply();
    }

    public int getHomeCloudStatus() {
        // Returns 0 until setHomeCloudStatus stores a value.
        return mPreferences.getInt(HOMECLOUD_STATUS, 0);
    }

    public void setHomeCloudStatus(int status) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(HOMECLOUD_STATUS, status);
        editor.apply();
    }

    public void setHomeCloudDeviceId(String key, String mDeviceId) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(HOMECLOUD_DEVICE_ID_PREFIX + key, mDeviceId);
        editor.apply();
    }

    /**
     * Returns an empty string when no device id is stored for this key.
     */
    public String getHomeCloudDeviceId(String key) {
        return mPreferences.getString(HOMECLOUD_DEVICE_ID_PREFIX + key, "");
    }

    public void setEqualizerOption(boolean value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_EQ_OPTION, value);
        editor.apply();
    }

    /**
     * Reads the flag that setEqualizerOption writes, and returns true while the flag is unset.
     */
    public boolean isAudioWizard() {
        return mPreferences.getBoolean(PREF_EQ_OPTION, true);
    }

    public void setStreamWifiOnly(boolean value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_STREAM_WIFI_ONLY, value);
        editor.apply();
    }

    public void setDownloadWifiOnly(boolean value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_DOWNLOAD_WIFI_ONLY, value);
        editor.apply();
    }

    /**
     * Both network flags default to true, so streaming and downloading stay Wi-Fi only until a
     * false value is saved.
     */
    public boolean isStreamWifiOnly() {
        return mPreferences.getBoolean(PREF_STREAM_WIFI_ONLY, true);
    }

    public boolean isDownloadWifiOnly() {
        return mPreferences.getBoolean(PREF_DOWNLOAD_WIFI_ONLY, true);
    }

    /**
     * Only this class reads the key, with a default of false; no setter here writes it.
     */
    public boolean isEnablePlayFrom() {
        return mPreferences.getBoolean(PREF_PLAY_FROM_ENABLED, false);
    }

    /**
     * Returns false until setPlayingState has run.
     */
    public boolean getPlayingState() {
        return mPreferences.getBoolean(PREF_PLAYING_STATE, false);
    }

    public void setPlayingState(boolean state) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_PLAYING_STATE, state);
        editor.apply();
    }

    /**
     * Repeat and shuffle modes are stored as plain ints with a default of 0; this class attaches
     * no meaning to the values.
     */
    public int getRepeatMode() {
        return mPreferences.getInt(PREF_REPEATE_MOED, 0);
    }

    public void setRepeatMode(int mode) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_REPEATE_MOED, mode);
        editor.apply();
    }

    public int getShuffleMode() {
        return mPreferences.getInt(PREF_SHUFFLE_MODE, 0);
    }

    public void setShuffleMode(int mode) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_SHUFFLE_MODE, mode);
        editor.apply();
    }

    /**
     * Each widget getter returns its own fixed placeholder, such as "NO_TITLE", until the matching
     * setter has written a value.
     */
    public String getWidgetTitle() {
        return mPreferences.getString(PREF_WIDGET_TITLE, "NO_TITLE");
    }

    public void setWidgetTitle(String title) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_TITLE, title);
        editor.apply();
    }

    public String getWidgetAlbum() {
        return mPreferences.getString(PREF_WIDGET_ALBUM, "NO_ALBUM");
    }

    public void setWidgetAlbum(String album) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_ALBUM, album);
        editor.apply();
    }

    public String getWidgetArist() {
        return mPreferences.getString(PREF_WIDGET_ARTIST, "NO_ARTIST");
    }

    public void setWidgetArtist(String artist) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_ARTIST, artist);
        editor.apply();
    }

    public String getWidgetTotalTime() {
        return mPreferences.getString(PREF_WIDGET_TOTALTIME, "NO_TOTALTIME");
    }

    public void setWidgetTotalTime(String totalTime) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_TOTALTIME, totalTime);
        editor.apply();
    }

    public String getWidgetCurrentTime() {
        return mPreferences.getString(PREF_WIDGET_CURRENTTIME, "NO_CURRENTTIME");
    }

    public void setWidgetCurrentTime(String currentTime) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_CURRENTTIME, currentTime);
        editor.apply();
    }

    /**
     * Progress is the only widget field stored as an int; it defaults to 0.
     */
    public int getWidgetProgress() {
        return mPreferences.getInt(PREF_WIDGET_PROGREESS, 0);
    }

    public void setWidgetProgress(int progress) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_WIDGET_PROGREESS, progress);
        editor.apply();
    }

    public String getWidgetAlbumImage() {
        return mPreferences.getString(PREF_WIDGET_ALBUMIMAGE, "NO_ALBUMIMAGE");
    }

    public void setWidgetAlbumImage(String albumImage) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_ALBUMIMAGE, albumImage);
        editor.apply();
    }

    /**
     * The queue index is stored as a string, so it defaults to the placeholder "NO_QUEUEINDEX"
     * rather than to a number.
     */
    public String getWidgetQueueIndex() {
        return mPreferences.getString(PREF_WIDGET_QUEUEINDEX, "NO_QUEUEINDEX");
    }

    public void setWidgetQueueIndex(String queueIndex) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WIDGET_QUEUEINDEX, queueIndex);
        editor.apply();
    }

    /**
     * Returns false until setPlayTillTheEnd stores a value.
     */
    public boolean isPlayTillTheEnd() {
        return mPreferences.getBoolean(PREF_SLEEP_TIMER_PLAY_TILL_THE_END, false);
    }

    public void setPlayTillTheEnd(boolean playToEnd) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_SLEEP_TIMER_PLAY_TILL_THE_END, playToEnd);
        editor.apply();
    }

    /**
     * Returns true until setAppIsForground first writes the flag.
     */
    public boolean isAppIsForground() {
        return mPreferences.getBoolean(PREF_APP_FORGROUND, true);
    }

    public void setAppIsForground(boolean isForground) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_APP_FORGROUND, isForground);
        editor.apply();
    }

    /**
     * Generic string and boolean accessors that let callers use any key, including the private
     * path and image-version keys used below.
     */
    public void setStringPref(String key, String value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringPref(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setBooleanPref(String key, boolean value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getRecentCount() {
        // Returns 500 when no count has been saved.
        return mPreferences.getInt(RECENT_COUNT, 500);
    }

    public void setRecentCount(int count) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(RECENT_COUNT, count);
        editor.apply();
    }

    /**
     * Returns an empty string until setSystemImageVersion has stored a build number.
     */
    public String getSystemImageVersion() {
        return getStringPref(PREF_IMAGE_VERSION, "");
    }

    public void setSystemImageVersion(String image_version) {
        setStringPref(PREF_IMAGE_VERSION, image_version);
    }

    /**
     * Get previous usb disk path
     */
    public String getUSBDiskPath() {
        return getStringPref(PREF_USBDISK_PATH, "");
    }

    /**
     * Get previous sdcard path
     */
    public String getSDCardPath() {
        return getStringPref(PREF_SDCARD_PATH, "");
    }

    /**
     * Stores the path as usb disk path if it contains "USB", otherwise as sdcard path.
     */
    public void setExternalStoragePath(String path) {
        // The check is case-sensitive: a path containing "USB" goes to the USB key, while "usb" or
        // a null path is written to the sdcard key.
        if (path != null && path.contains("USB"))
            setStringPref(PREF_USBDISK_PATH, path);
        else
            setStringPref(PREF_SDCARD_PATH, path);
    }

    /**
     * These four layout checks return fixed values and do not read ARTIST_LAYOUT, ALBUM_LAYOUT or
     * any stored preference.
     */
    public boolean isAlbumGrid() {
        return true;
    }

    public boolean isArtistGrid() {
        return false;
    }

    public boolean isGenreGrid() {
        return false;
    }

    public boolean isComposerGrid() {
        return false;
    }

    /**
     * Only the sort-order setters use this path. The editor write runs in the task's
     * doInBackground, so the value changes only when that task runs.
     */
    private void setSortOrder(final String key, final String sortOrder) {
        MusicUtils.execute(false, new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... paramArrayOfParams) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(key, sortOrder);
                editor.apply();
                return null;
            }
        }, (Void[]) null);
    }

    public void setArtistSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SORT_ORDER, sortOrder);
    }

    public final String getArtistSortOrder() {
        // A stored "_data" value, the file-name order string from ArtistSongSortOrder, is replaced
        // with artist A-Z, so that value never comes back from this getter.
        String sort_order = mPreferences.getString(ARTIST_SORT_ORDER, ArtistSortOrder.ARTIST_A_Z);
        if (sort_order.equals(ArtistSongSortOrder.SONG_FILENAME)) {
            sort_order = ArtistSortOrder.ARTIST_A_Z;
        }
        return sort_order;
    }

    public void setArtistSongSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SONG_SORT_ORDER, sortOrder);
    }

    public final String getArtistSongSortOrder() {
        // The artist-song, artist-album, album, album-song, song and folder getters return what
        // their setter saved, or a fixed default: title, album key, album, track then title, and
        // title for both song and folder.
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, ArtistSongSortOrder.SONG_A_Z);
    }

    public void setArtistAlbumSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_ALBUM_SORT_ORDER, sortOrder);
    }

    public final String getArtistAlbumSortOrder() {
        return mPreferences.getString(ARTIST_ALBUM_SORT_ORDER, ArtistAlbumSortOrder.ALBUM_A_Z);
    }

    public void setAlbumSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SORT_ORDER, sortOrder);
    }

    public final String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, AlbumSortOrder.ALBUM_A_Z);
    }

    public void setAlbumSongSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SONG_SORT_ORDER, sortOrder);
    }

    public final String getAlbumSongSortOrder() {
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, AlbumSongSortOrder.SONG_TRACK_LIST);
    }

    public void setSongSortOrder(final String sortOrder) {
        setSortOrder(SONG_SORT_ORDER, sortOrder);
    }

    public final String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, SongSortOrder.SONG_A_Z);
    }

    public void setFolderSongOrder(final String sortOrder) {
        setSortOrder(FOLDER_SORT_ORDER, sortOrder);
    }

    public final String getFolderSongOrder() {
        return mPreferences.getString(FOLDER_SORT_ORDER, SongSortOrder.SONG_A_Z);
    }

    /**
     * Each constant is an ORDER BY fragment made of column names with an optional DESC, and it is
     * stored as is under the sort keys.
     */
    public interface AlbumSortOrder {
        String ALBUM_A_Z = "album";
        String ALBUM_Z_A = "album DESC";
        String ALBUM_NUMBER_OF_SONGS = "numsongs DESC";
        String ALBUM_YEAR = "minyear DESC";
        String ALBUM_ARTIST = "artist";
    }

    @Deprecated
    public interface ArtistAlbumSortOrder {
        String ALBUM_A_Z = "album_key";
        String ALBUM_Z_A = "album_key DESC";
        String ALBUM_NUMBER_OF_SONGS = "numsongs DESC";
        String ALBUM_YEAR = "minyear DESC";
    }

    public interface SongSortOrder {
        String SONG_A_Z = "title";
        String SONG_FILENAME = "_data";
        String SONG_ALBUM = "album";
        String SONG_ARTIST = "artist";
        String SONG_DATE = "date_added DESC";
    }

    public interface AlbumSongSortOrder {
        String SONG_FILENAME = "_data";
        String SONG_A_Z = "title";
        String SONG_Z_A = "title DESC";
        String SONG_TRACK_LIST = "track, title";
    }

    public interface ArtistSongSortOrder {
        String SONG_FILENAME = "_data";
        String SONG_A_Z = "title";
        String SONG_Z_A = "title DESC";
        String SONG_ALBUM = "album";
        String SONG_YEAR = "year DESC";
        String SONG_DURATION = "duration DESC";
        String SONG_DATE = "date_added DESC";
    }

    public interface ArtistSortOrder {
        String ARTIST_A_Z = "artist";
        String ARTIST_Z_A = "artist DESC";
        String ARTIST_NUMBER_OF_ALBUMS = "number_of_albums DESC";
        String ARTIST_NUMBER_OF_SONGS = "number_of_tracks DESC";
    }

    /**
     * Parses the type as an int and maps codes 7, 3, 5, 2 and 4 to the five sync keys. Any other
     * number gives an empty string, and so does a type that is not a number, because the parse
     * exception is caught and the initial value is kept.
     */
    public static String getCloudSyncPreferenceKey(String cloudType) {
        String ret = "";
        try {
            int type = Integer.parseInt(cloudType);
            switch (type) {
                case 7:
                    ret = PREF_SYNC_BAIDU;
                    break;
                case 3:
                    ret = PREF_SYNC_DROPBOX;
                    break;
                case 5:
                    ret = PREF_SYNC_AWS;
                    break;
                case 2:
                    ret = PREF_SYNC_GOOGLE_DRIVE;
                    break;
                case 4:
                    ret = PREF_SYNC_SKY_DRIVE;
                    break;
                default:
                    ret = "";
                    break;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public final int getGaplessValues() {
        // Returns -1 while the key is unset. A stored string that is not a whole number makes
        // parseInt throw NumberFormatException to the caller.
        return Integer.parseInt(mPreferences.getString(PREF_GAPLESS, "-1"));
    }

}
