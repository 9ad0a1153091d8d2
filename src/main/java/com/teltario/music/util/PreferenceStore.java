/*
 * Wraps one SharedPreferences file, named after the app's package and opened with
 * MODE_MULTI_PROCESS, behind a lazily created singleton. Typed getters supply a default for each
 * key. Setters write through an Editor with apply, which updates the in-memory values at once and
 * saves to disk in the background. Some keys are built from a prefix plus a user name or target
 * key, giving one entry per account or per refresh target. getIntPref, setIntPref, getBoolPref,
 * setBoolPref, getString and setString accept arbitrary keys, which ColorThemeBanner uses for its
 * flag and version codes.
 */
package com.teltario.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Set;

public final class PreferenceStore {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static PreferenceStore sInstance;
    final SharedPreferences prefs;

    private PreferenceStore(final Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Uses the application context so the singleton does not keep the calling activity. Later
     * calls ignore their context and return the first instance.
     */
    public static final PreferenceStore getInstance(final Context context) {
        if (PreferenceStore.sInstance == null) {
            PreferenceStore.sInstance = new PreferenceStore(context.getApplicationContext());
        }
        return PreferenceStore.sInstance;
    }

    // Maps a cloud type id to the prefix of its sync preference keys
    public static String getSyncPrefix(String cloudType) {
        // A non-numeric or null id makes parseInt throw, and the exception is caught. That case
        // and any unlisted number, such as "6", return "", while "3" gives "syncDropbox".
        try {
            switch (Integer.parseInt(cloudType)) {
            case 2:
                return "syncGoogledrive_";
            case 3:
                return "syncDropbox";
            case 4:
                return "syncSkydrive";
            case 5:
                return "syncAWS";
            case 7:
                return "syncBaidu";
            }
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * The sort-order getters return stored strings unchanged; their defaults are MediaStore column
     * names or order clauses such as "track, title".
     */
    public final String getArtistAlbumSortOrder() {
        return this.prefs.getString("artist_album_sort_order", MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public final String getAlbumSortOrder() {
        return this.prefs.getString("album_sort_order", "album");
    }

    public final String getAlbumSongSortOrder() {
        return this.prefs.getString("album_song_sort_order", "track, title");
    }

    public final String getSongSortOrder() {
        return this.prefs.getString("song_sort_order", MediaStore.Audio.Media.TITLE);
    }

    public final String getFolderSortOrder() {
        return this.prefs.getString("folder_sort_order", MediaStore.Audio.Media.TITLE);
    }

    public final Set<String> getHideFolders() {
        // A fresh empty HashSet is the default when nothing is stored. SharedPreferences may
        // return its own stored set, so edit a copy and write it back through setHideFolders.
        return this.prefs.getStringSet("hide_folders", new HashSet<String>());
    }

    public final void setHideFolders(Set<String> list) {
        Editor editor = this.prefs.edit();
        editor.putStringSet("hide_folders", list);
        editor.apply();
    }

    public final boolean isStreamWifiOnly() {
        // Both Wi-Fi-only limits default to true when never set.
        return this.prefs.getBoolean("stream_wifi_only", true);
    }

    public final boolean isDownloadWifiOnly() {
        return this.prefs.getBoolean("download_wifi_only", true);
    }

    public final void setStreamWifiOnly(final boolean bool) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("stream_wifi_only", bool);
        editor.apply();
    }

    public final void setDownloadWifiOnly(final boolean bool) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("download_wifi_only", bool);
        editor.apply();
    }

    public final int getShuffleMode() {
        return this.prefs.getInt("shuffle_mode", 0);
    }

    public final void setShuffleMode(final int mode) {
        final Editor editor = this.prefs.edit();
        editor.putInt("shuffle_mode", mode);
        editor.apply();
    }

    public final int getLocalMusicClassification() {
        return this.prefs.getInt("local_music_classfication", 1);
    }

    public final void setLocalMusicClassification(final int classification) {
        final Editor editor = this.prefs.edit();
        editor.putInt("local_music_classfication", classification);
        editor.apply();
    }

    public final int getGaplessSelect() {
        // Stored as a String but returned as an int; it is -1 when unset, and a non-numeric stored
        // value throws NumberFormatException.
        return Integer.parseInt(this.prefs.getString("gapless_select", "-1"));
    }

    public final boolean isEqOptionEnabled() {
        return this.prefs.getBoolean("eq_option", true);
    }

    public final boolean isPlayFromEnabled() {
        return this.prefs.getBoolean("play_from_enabled", false);
    }

    public final boolean isPlaying() {
        return this.prefs.getBoolean("play_state", false);
    }

    public final void setPlayState(final boolean state) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("play_state", state);
        editor.apply();
    }

    public final String getWidgetTitle() {
        // When unset, each widget string getter returns its own marker, such as "NO_TITLE"; widget
        // progress is the only int and defaults to 0.
        return this.prefs.getString("widget_title", "NO_TITLE");
    }

    public final void setWidgetTitle(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_title", str);
        editor.apply();
    }

    public final String getWidgetAlbum() {
        return this.prefs.getString("widget_album", "NO_ALBUM");
    }

    public final void setWidgetAlbum(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_album", str);
        editor.apply();
    }

    public final String getWidgetArtist() {
        return this.prefs.getString("widget_artist", "NO_ARTIST");
    }

    public final void setWidgetArtist(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_artist", str);
        editor.apply();
    }

    public final String getWidgetTotalTime() {
        return this.prefs.getString("widget_totaltime", "NO_TOTALTIME");
    }

    public final void setWidgetTotalTime(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_totaltime", str);
        editor.apply();
    }

    public final String getWidgetCurrentTime() {
        return this.prefs.getString("widget_currenttime", "NO_CURRENTTIME");
    }

    public final void setWidgetCurrentTime(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_currenttime", str);
        editor.apply();
    }

    public final int getWidgetProgress() {
        return this.prefs.getInt("widget_progress", 0);
    }

    public final void setWidgetProgress(final int value) {
        final Editor editor = this.prefs.edit();
        editor.putInt("widget_progress", value);
        editor.apply();
    }

    public final String getWidgetAlbumImage() {
        return this.prefs.getString("widget_albumimage", "NO_ALBUMIMAGE");
    }

    public final void setWidgetAlbumImage(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_albumimage", str);
        editor.apply();
    }

    public final String getWidgetQueueIndex() {
        return this.prefs.getString("widget_queueindex", "NO_QUEUEINDEX");
    }

    public final void setWidgetQueueIndex(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("widget_queueindex", str);
        editor.apply();
    }

    public final boolean isSleepTimerPlayTillEnd() {
        return this.prefs.getBoolean("sleep_timer_play_till_the_end", false);
    }

    public final void setSleepTimerPlayTillEnd(final boolean s) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("sleep_timer_play_till_the_end", s);
        editor.apply();
    }

    /** The desk lyric shows until its bar's close button turns it off. */
    public final boolean isEnableDeskLyric() {
        return this.prefs.getBoolean("desk_lyric_enabled", true);
    }

    /**
     * Writes the same key that isEnableDeskLyric reads, through the generic setBoolPref.
     */
    public final void setDeskLyricEnable(final boolean enabled) {
        setBoolPref("desk_lyric_enabled", enabled);
    }

    public final int getRecentCount() {
        // Defaults to 500 when unset.
        return this.prefs.getInt("recent_count", 500);
    }

    public final String getSdCardPath() {
        // A stored path containing "emulated/0" is erased on read, so both a missing path and such
        // a path yield "".
        String extSdPath = this.getString("sdcard_path", "");
        if (extSdPath.contains("emulated/0")) {
            this.setString("sdcard_path", "");
            extSdPath = "";
        }
        return extSdPath;
    }

    public final void setStoragePath(String value) {
        // Paths containing "emulated/0" are not stored. Others containing "USB" go to
        // usbdisk_path, and the rest go to sdcard_path, which getSdCardPath reads.
        if (!value.contains("emulated/0")) {
            if (value != null && value.contains("USB")) {
                this.setString("usbdisk_path", value);
            } else {
                this.setString("sdcard_path", value);
            }
        }
    }

    public final void setSongSortOrder(String sorting) {
        // Applied here, so the reload that the sort dialog starts at once reads the new order.
        this.prefs.edit().putString("song_sort_order", sorting).apply();
    }

    public final String getArtistSortOrder() {
        final String order =
                prefs.getString("artist_sort_order", "artist");
        // A stored MediaStore DATA column name is replaced by "artist"; any other stored value is
        // returned as it is.
        if(order.equals(MediaStore.Audio.Media.DATA)) {
            return "artist";
        }
        return order;
    }

    public final String getPlaylistId() {
        return this.prefs.getString("playlist_id", "");
    }

    public final void setPlaylistId(final String id) {
        final Editor editor = this.prefs.edit();
        editor.putString("playlist_id", id);
        editor.apply();
    }

    public final String getPlaylistName() {
        // Unlike playlist_id, whose default is "", the name defaults to null.
        return this.prefs.getString("playlist_name", null);
    }

    public final void setPlaylistName(final String str) {
        final Editor editor = this.prefs.edit();
        editor.putString("playlist_name", str);
        editor.apply();
    }

    public final boolean isPlaylistDrawerEnabled() {
        return this.prefs.getBoolean("playlist_drawer_enabled", true);
    }

    public final boolean isShowContactPermission() {
        return this.prefs.getBoolean("show_contact_permission", true);
    }

    public final void setShowContactPermission(final boolean bool) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("show_contact_permission", bool);
        editor.apply();
    }

    public final String getHomecloudDeviceId(final String username) {
        // One entry per user: the key is the prefix plus the user name, so "u1" reads
        // "homecloud_device_id_u1", with "" when unset.
        return this.prefs.getString("homecloud_device_id_" + username, "");
    }

    public final void setHomecloudDeviceId(final String username, final String deviceId) {
        final Editor editor = this.prefs.edit();
        editor.putString("homecloud_device_id_" + username, deviceId);
        editor.apply();
    }

    public final int getHomecloudStatus() {
        return this.prefs.getInt("homecloud_status", 0);
    }

    public final void setHomecloudStatus(final int status) {
        final Editor editor = this.prefs.edit();
        editor.putInt("homecloud_status", status);
        editor.apply();
    }

    public final void setString(final String key, final String string) {
        final Editor editor = this.prefs.edit();
        editor.putString(key, string);
        editor.apply();
    }

    public final String getString(final String key, final String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final void setAppForeground(final boolean state) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean("app_is_forground", state);
        editor.apply();
    }

    /**
     * Reads any boolean key with false as the default, for example the foreground flag written by
     * setAppForeground.
     */
    public final boolean getFlag(String key) {
        return this.prefs.getBoolean(key, false);
    }

    /**
     * A key that was never marked reads as -1, so the difference exceeds an hour and the refresh
     * is due. If a key was marked at T and is checked at T plus 30 minutes, the difference is
     * 1,800,000 ms, which is not above 3,600,000, so it is not due.
     */
    public final boolean isHourlyRefreshDue(final String key) {
        final long refreshTime =
                this.prefs.getLong("last_refresh_time_" + key, -1);
        final long now = System.currentTimeMillis();
        return (now - refreshTime) > 3600000;
    }

    /**
     * Uses the same last_refresh_time_ prefix as isHourlyRefreshDue and isMinuteRefreshDue, so one
     * mark resets both checks for that key.
     */
    public final void markRefreshTime(final String key) {
        final long now = System.currentTimeMillis();
        final Editor editor = this.prefs.edit();
        editor.putLong("last_refresh_time_" + key, now);
        editor.apply();
    }

    public final void clearRefreshTime(final String key) {
        Editor editor = this.prefs.edit();
        // After the key is removed, the next due check reads -1 and reports due.
        editor.remove("last_refresh_time_" + key);
        editor.apply();
    }

    public final boolean isMinuteRefreshDue(String key) {
        final long refreshTime =
                this.prefs.getLong("last_refresh_time_" + key, -1);
        final long now = System.currentTimeMillis();
        // Works like the hourly check but with a 60,000 ms threshold.
        return (now - refreshTime) > 60000;
    }

    public final String getGoogleToken(String userName) {
        // Stores one token per user under the prefix plus the user name, with "" when unset.
        return this.prefs.getString("google_token_" + userName, "");
    }

    public final void setGoogleToken(String userName, String token) {
        final Editor editor = this.prefs.edit();
        editor.putString("google_token_" + userName, token);
        editor.apply();
    }

    public final void setRepeatMode(final int mode) {
        final Editor editor = this.prefs.edit();
        // The setter and getter share the "repeate_mode" key; the mode is 0 when unset.
        editor.putInt("repeate_mode", mode);
        editor.apply();
    }

    public final int getRepeatMode() {
        return this.prefs.getInt("repeate_mode", 0);
    }

    public final void setTheme(final int mode) {
        final Editor editor = this.prefs.edit();
        editor.putInt("theme", mode);
        editor.apply();
    }

    public final int getTheme() {
        // Returns -1 when no theme has been stored.
        return this.prefs.getInt("theme", -1);
    }

    public final void setIntPref(final String key, final int value) {
        final Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final void setBoolPref(final String key, final boolean value) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final int getIntPref(final String key, final int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public final boolean getBoolPref(final String key, final boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public final String getSystemImageNumber() {
        // Returns "" when unset, through the generic getString.
        return getString("system_image_number_a", "");
    }

}
