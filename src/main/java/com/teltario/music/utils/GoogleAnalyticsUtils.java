/*
 * Sends usage events to Google Analytics through one static Tracker. Every send is gated by
 * switches read from the Tag Manager container, checked per category and per action. init must run
 * first: it stores the Context and creates the Tracker, and the send methods that check mTracker
 * do nothing until then. recordListenMusicEvent also relies on init, because it reads preferences
 * through the stored Context. Listening time is added to a SharedPreferences total by
 * recordListenMusicEvent and later flushed as one hit by sendListenMusicEvent. Playlist
 * classification queries the database on a new thread, and the other helpers map codes or sets to
 * labels before calling the shared sendEvent overloads.
 */
package com.teltario.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.provider.DBHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class GoogleAnalyticsUtils {

    /**
     * These category and action strings also act as keys in checkEnable. A category or action
     * listed there is switched by its own container flag. Any other string passes with only the
     * global GA switch.
     */
    public static final String MUSIC_TRACKING = "MusicTracking";
    public static final String LISTEN_MUSIC = "ListenMusic";
    private static final String KEY_OF_LISTENING_TIME = "ListeningTime";
    public static final String PLAY_MUSIC = "PlayMusic";
    public static final String PLAY_LIST = "PlayList";
    public static final String EDITOR_TRACKING = "EditorTracking";
    public static final String AUTO_CORRECTION = "AutoCorrection";
    public static final String MUSIC_EMOTION_TRACKING = "MusicEmotionTracking";
    public static final String LYRICS_TRACKING = "LyricsTracking";
    public static final String SET_RINGTONE = "SetRingtone";
    public static final String LOOK_LYRICS = "LookLyrics";
    public static final String SEARCH_FROM_INTERNET = "SearchFromInternet";
    public static final String EQUALIZER_TRACKING = "EqualizerTracking";
    public static final String START_EQUALIZER = "StartEqualizer";
    public static final String START_AUDIO_WIZARD_EQUALIZER = "StartAudioWizardEqualizer";
    public static final String FOLDER_MANAGER_TRACKING = "FolderManagerTracking";
    public static final String HIDE_FOLDER = "HideFolder";
    public static final String COLOR_THEME_TRACKING = "ColorThemeTracking";
    public static final String SET_DARK_BACKGROUND = "SetDarkBackground";
    public static final String SET_LIGHT_BACKGROUND = "SetLightBackground";
    public static final String BANNER_TRACKING = "BannerTracking";
    public static final String TRY_IT_NOW = "TryItNow";
    public static final String CANCEL_BANNER = "CancelBanner";

    /**
     * Indexes of the custom metric and dimensions set on hits. FORMAT and LISTING_TIME are both 1,
     * but FORMAT is used as a dimension index and LISTING_TIME as a metric index, so they name
     * different slots.
     */
    public static final int LISTING_TIME = 1;
    public static final int FORMAT = 1;
    public static final int DATE_INDEX = 2;
    public static final String EDIT_INFO = "EditInfo";
    public static final String DONE = "Done";
    public static final String ENTER = "Enter";
    public static final String EDIT_ALBUM_ART = "EditAlbumArt";
    public static final String EDIT_LYRICS = "EditLyrics";

    /**
     * Name of the SharedPreferences file that holds the listening total under
     * KEY_OF_LISTENING_TIME until it is sent.
     */
    private static final String SP_NAME = "GA";
    private static final String TAG = "GoogleAnalytics";

    /**
     * Stays null when init skips setup because GA is disabled, which turns every send that checks
     * it into a no-op.
     */
    private static Tracker mTracker;

    private static Context mConext;

    /**
     * Reads the property id and sample rate from the Tag Manager container if one is stored,
     * otherwise from fixed defaults. Because of this, the values used depend on whether
     * GoogleTagManagerUtils has stored its container before this call. Exception reporting and
     * automatic activity tracking are switched on for the new tracker.
     */
    public static void init(Context context){
        if (GoogleTagManagerUtils.enableGA()) {
            mConext = context;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(GoogleTagManagerUtils.getGoogleAnalyticsPropertyId());
            mTracker.setSampleRate(GoogleTagManagerUtils.getGoogleAnalyticsSampleRate());
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
            Log.d(TAG, "GoogleAnalytics init");
        }
    }

    /**
     * Sends one hit whose action joins the device id and the audio id with an underscore. The
     * start time goes in the date dimension and the elapsed whole seconds in the metric; for
     * example, a start 90500 ms ago gives a metric of 90. A start time of zero or less, or one not
     * in the past, sends nothing.
     */
    public static synchronized void sendMusicEmotionEvent(long time, long audioId){
        if(mTracker != null && checkEnable(MUSIC_EMOTION_TRACKING) && (time > 0) && (System.currentTimeMillis() - time) > 0){
            // The date is formatted with the default locale and time zone, and a new formatter is
            // built on each call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String dateString = sdf.format(new Date(time));
            // The clock is read again here, so the metric and the log line can differ from the
            // check above by a few milliseconds.
            mTracker.send(new HitBuilders.EventBuilder().setCategory(MUSIC_EMOTION_TRACKING).setAction(AsusUtils.getDeviceId(mConext).toString() + "_" + audioId).setCustomDimension(DATE_INDEX, dateString).setCustomMetric(LISTING_TIME, (System.currentTimeMillis() - time)/ 1000L).build());
            Log.d(TAG, "sendMusicEmotionEvent : " + ((System.currentTimeMillis() - time)/1000L));
        }
    }

    /**
     * Adds the milliseconds elapsed since time to the stored running total and sends nothing. For
     * example, a stored 60000 plus a session of 30000 ms leaves 90000. This method does not check
     * mTracker, so totals still build up while the tracker is null, as long as the switches pass.
     */
    public static synchronized void recordListenMusicEvent(long time) {
        if (checkEnable(MUSIC_TRACKING, LISTEN_MUSIC)) {
            if ((time > 0)
                    && (System.currentTimeMillis() - time) > 0) {
                // Mode 0 opens the preferences file in private mode.
                SharedPreferences sharedPreferences = mConext
                        .getSharedPreferences(SP_NAME, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                long cacheListeningTime = sharedPreferences.getLong(
                        KEY_OF_LISTENING_TIME, 0);
                editor.putLong(KEY_OF_LISTENING_TIME, cacheListeningTime
                        + (System.currentTimeMillis() - time));
                // commit writes synchronously, so the new total is on disk before the method
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Flushes the stored total as one hit in whole seconds; for example, 90000 ms is sent as 90. A
     * missing or zero total sends nothing.
     */
    public static synchronized void sendListenMusicEvent() {
        if (mTracker != null && checkEnable(MUSIC_TRACKING, LISTEN_MUSIC)) {
            SharedPreferences sharedPreferences = mConext
                    .getSharedPreferences(SP_NAME, 0);
            long cacheListeningTime = sharedPreferences.getLong(
                    KEY_OF_LISTENING_TIME, 0);
            if (cacheListeningTime > 0) {
                SharedPreferences.Editor editor = sharedPreferences
                        .edit();
                // The key is removed before the hit is sent, so any time recorded afterwards
                // starts a fresh total.
                editor.remove(KEY_OF_LISTENING_TIME);
                editor.commit();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(MUSIC_TRACKING).setAction(LISTEN_MUSIC)
                        .setCustomMetric(LISTING_TIME, cacheListeningTime / 1000L)
                        .build());
                Log.d(TAG, "sendListenMusicEvent : " + (cacheListeningTime / 1000L));
            }
        }
    }

    /**
     * Labels the hit with the source name from convertTypeToName and puts the display name's file
     * extension in the format dimension.
     */
    public static synchronized void sendPlayMusicEvent(TrackSource trackSource){
        if (mTracker != null && checkEnable(MUSIC_TRACKING, PLAY_MUSIC)) {
            String cloudTypeStr = convertTypeToName(trackSource.mCloudType);
            String musicFormat = MediaType.getFileExtension(trackSource.mDisplayName);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(MUSIC_TRACKING)
                    .setAction(PLAY_MUSIC)
                    .setLabel(cloudTypeStr)
                    .setCustomDimension(FORMAT, musicFormat)
                    .build());
            Log.d(TAG, "sendPlayMusicEvent : " + cloudTypeStr + ", musicFormat : " +musicFormat);
        }
    }

    /**
     * Turns a numeric cloud type string into a fixed source name. Integer.valueOf throws
     * NumberFormatException on null or non-numeric text, so those inputs, and any number not
     * listed, map to Local.
     */
    private static String convertTypeToName(String typeStr) {
        int type = -1;
        try {
            type = Integer.valueOf(typeStr);
        } catch (NumberFormatException e) {
            type = -1;
        }

        String className = null;
        switch (type) {
        case 3:
            className = "Dropbox";
            break;
        case 5:
            className = "AsusWebStorage";
            break;
        case 4:
            className = "SkyDrive";
            break;
        case 6:
            className = "HomeCloud";
            break;
        case 2:
            className = "GoogleDrive";
            break;
        case 1:
            className = "WifiDirect";
            break;
        case 7:
            className = "Baidu";
            break;
        case 100:
            className = "Dlna";
            break;
        default:
            className = "Local";
            break;
        }

        return className;
    }

    /**
     * Classifies a playlist as LocalOnly, CloudOnly or Mixed by looking up its track ids. The
     * query runs on a new thread so the caller does not wait on the database. The enable check
     * runs on the caller's thread, and sendEvent checks the switches again on the worker. A null
     * or empty array starts the thread but sends nothing.
     */
    public static synchronized void sendPlayListEventInBackground(long[] playList){
        if (checkEnable(MUSIC_TRACKING, PLAY_LIST)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(playList != null && playList.length != 0){
                        // Builds a clause such as track_id IN (12,15,40) with the ids written
                        // inline; they are longs, so no quoting is needed.
                        StringBuilder where = new StringBuilder();
                        where.append("track_id");
                        where.append(" IN (");
                        for (int i = 0; i < playList.length ; ++i) {
                            where.append(playList[i]);
                            // A comma goes after every id except the last, so a single id gives
                            // track_id IN (12).
                            if (i < playList.length - 1) {
                                where.append(",");
                            }
                        }
                        where.append(")");
                        Cursor c = DBHelper.getInstance(mConext).getTrackCursor(null, where.toString(), new String[0]);

                        if(c.moveToFirst() && c.getCount() > 0){
                            // bit 1: local track found, bit 2: cloud track found
                            int tmp = 0;
                            // Stops as soon as both bits are set, since later rows cannot change
                            // the result. For example, a local row followed by a cloud row gives
                            // 1|2 = 3 and ends the loop.
                            do {
                                // A null cloud_type marks a local track, and any non-null value
                                // marks a cloud track.
                                String cloudTypeStr = c.getString(c.getColumnIndex("cloud_type"));
                                if(cloudTypeStr != null){
                                    //Cloud
                                    tmp |= 2;
                                }
                                else{
                                    //Local
                                    tmp |= 1;
                                }
                            } while((tmp != 3) && c.moveToNext());

                            // tmp is at least 1 here, because the first row always sets a bit.
                            switch(tmp){
                                case 1:
                                    sendEvent(MUSIC_TRACKING, PLAY_LIST,"LocalOnly");
                                    break;
                                case 2:
                                    sendEvent(MUSIC_TRACKING, PLAY_LIST,"CloudOnly");
                                    break;
                                case 3:
                                    sendEvent(MUSIC_TRACKING, PLAY_LIST,"Mixed");
                                    break;
                            }
                        }
                        // The cursor is closed whether or not any row matched.
                        c.close();
                    }
                }
            }).start();
        }
    }

    /**
     * Maps field codes 0 to 5, and 65536 for all fields, to a label. Any other code returns
     * without sending.
     */
    public static void sendAutoCorrectionEvent(final int type){
        if(checkEnable(EDITOR_TRACKING,AUTO_CORRECTION)){
            String event = null;
            switch(type){
                case 0:
                    event = "Title";
                    break;
                case 1:
                    event = "Album";
                    break;
                case 2:
                    event = "Artist";
                    break;
                case 3:
                    event = "Geners";
                    break;
                case 4:
                    event = "Composer";
                    break;
                case 5:
                    event = "Lyrics";
                    break;
                case 65536:
                    event = "All";
                    break;
                default:
                    return;
            }
            sendEvent(EDITOR_TRACKING, AUTO_CORRECTION, event);
        }
    }

    /**
     * Sends the hidden folder paths joined by commas as the label and the folder count as the
     * value. For example, {/a, /b} gives label "/a,/b" and value 2, in the set's iteration order.
     * An empty set sends nothing.
     */
    public static void sendFolderManagerEvent(Set<String> folders){
        if(folders.size() > 0 && checkEnable(FOLDER_MANAGER_TRACKING,HIDE_FOLDER)){
            StringBuilder paths = new StringBuilder();
            for (String folder : folders) {
                paths.append(folder);
                paths.append(",");
            }
            // Deletes only the comma appended after the last path.
            paths.delete(paths.lastIndexOf(","), paths.length());
            sendEvent(FOLDER_MANAGER_TRACKING, HIDE_FOLDER,paths.toString(),folders.size());
        }
    }

    /**
     * Maps a theme index to a colour name. Each colour accepts a small index from 1 to 8 and the
     * same index times 100, so 3 and 300 both give PURPLE. Any other index, including 0, keeps the
     * default name. The dark or light choice becomes the action, and neither action has its own
     * switch in checkEnable, so only the category switch and the global switch apply.
     */
    public static void sendColorThemeEvent(boolean darkBackground, int themeIndex){
        if(checkEnable(COLOR_THEME_TRACKING)){
            String colorName = "RIGIN_GREEN";
            switch (themeIndex){
                case 1:
                case 100:
                    colorName = "RED";
                    break;
                case 2:
                case 200:
                    colorName = "ORANGE";
                    break;
                case 3:
                case 300:
                    colorName = "PURPLE";
                    break;
                case 4:
                case 400:
                    colorName = "NAVY";
                    break;
                case 5:
                case 500:
                    colorName = "BLUE";
                    break;
                case 6:
                case 600:
                    colorName = "SKY";
                    break;
                case 7:
                case 700:
                    colorName = "SEAGREEN";
                    break;
                case 8:
                case 800:
                    colorName = "CYAN";
                    break;
            }
            String backgroundLabel = darkBackground ? SET_DARK_BACKGROUND : SET_LIGHT_BACKGROUND;

            sendEvent(COLOR_THEME_TRACKING, backgroundLabel, colorName);
        }
    }

    /**
     * Sends the hit with an empty label.
     */
    public static void sendEvent(String category , String action){
        sendEvent(category,action,"");
    }

    /**
     * Checks the switches for this category and action again, so hits sent straight through this
     * method are gated the same way as those from the helpers above.
     */
    public static void sendEvent(String category , String action , String label){
        boolean result = checkEnable(category,action);

        if (mTracker != null && result) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).setLabel(label).build());
            Log.d(TAG, "category : " + category
                    + ", action : " + action
                    + ", label : " + label);
        }
    }

    public static void sendEvent(String category , String action , String label , long value){
        boolean result = checkEnable(category,action);

        if (mTracker != null && result) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).setLabel(label).setValue(value).build());
            Log.d(TAG, "category : " + category
                    + ", action : " + action
                    + ", label : " + label
                    + ", value : " + value);
        }
    }

    /**
     * Uses an empty action, so only a category switch and the global switch can apply.
     */
    private static boolean checkEnable(String category){
        return checkEnable(category,"");
    }

    /**
     * The result starts as true; an action with its own flag then sets it, and a category with its
     * own flag overrides that. For example, action PlayMusic under category MusicEmotionTracking
     * would use only the emotion flag. The result is then ANDed with the global GA switch, so a
     * disabled GA blocks every event.
     */
    private static boolean checkEnable(String category , String action){
        boolean result = true;
        if(action.equals(AUTO_CORRECTION)){
            result = GoogleTagManagerUtils.enableAutoCorrection();
        }else if(action.equals(EDIT_INFO)){
            result = GoogleTagManagerUtils.enableEditInfo();
        }else if(action.equals(EDIT_ALBUM_ART)){
            result = GoogleTagManagerUtils.enableEditAlbumArt();
        }else if(action.equals(EDIT_LYRICS)){
            result = GoogleTagManagerUtils.enableEditLyrics();
        }else if(action.equals(LOOK_LYRICS)){
            result = GoogleTagManagerUtils.enableLookLyrics();
        }else if(action.equals(SEARCH_FROM_INTERNET)){
            result = GoogleTagManagerUtils.enableSearchFromInternet();
        }else if(action.equals(PLAY_MUSIC)){
            result = GoogleTagManagerUtils.enablePlayMusic();
        }else if(action.equals(PLAY_LIST)){
            result = GoogleTagManagerUtils.enablePlayList();
        }else if(action.equals(LISTEN_MUSIC)){
            result = GoogleTagManagerUtils.enableListenMusic();
        }else if(action.equals(SET_RINGTONE)){
            result = GoogleTagManagerUtils.enableSetRingtone();
        }else if(action.equals(START_EQUALIZER)){
            result = GoogleTagManagerUtils.enableStartEqualizer();
        }else if(action.equals(START_AUDIO_WIZARD_EQUALIZER)){
            result = GoogleTagManagerUtils.enableStartAudioWizard();
        }
        if(category.equals(MUSIC_EMOTION_TRACKING)){
            result = GoogleTagManagerUtils.enableMusicEmotionTracking();
        }else if(category.equals(FOLDER_MANAGER_TRACKING)){
            result = GoogleTagManagerUtils.enableFolderManagerTracking();
        }else if(category.equals(COLOR_THEME_TRACKING)){
            result = GoogleTagManagerUtils.enableColorThemeTracking();
        }else if(category.equals(BANNER_TRACKING)) {
            result = GoogleTagManagerUtils.enableBannerTracking();
        }
        return result && GoogleTagManagerUtils.enableGA();
    }
}
