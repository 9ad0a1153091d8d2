package com.teltario.music.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

/**
 * Track actions of the screens: playback-service client, queries, playlists, broadcasts.
 */
public final class TrackActions {

    // ---- util layer (issue #6): ringtones; executeTask as in the service-client half ----

    /**
     * Runs the task on the thread pool when parallel is true, else on the serial executor.
     */
    @SafeVarargs
    public static <T> void executeTask(boolean parallel, AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);
    }

    /** Makes the library track the phone's ringtone (the first SIM's on a dual-SIM phone). */
    public static void setRingtone(Context context, long trackId) {
        writeRingtone(context, Settings.System.RINGTONE, trackId);
    }

    public static void addContactToSim1(Activity activity, long trackId) {
        setRingtone(activity, trackId);
    }

    public static void addContactToSim2(Activity activity, long trackId) {
        writeRingtone(activity, Settings.System.RINGTONE + "_2", trackId);
    }

    /** True on a phone set up for two SIMs (the radio's multi-SIM setting dsds or dsda). */
    public static boolean isDualSim() {
        String config = SystemProperties.get("persist.radio.multisim.config");
        return "dsds".equals(config) || "dsda".equals(config);
    }

    private static void writeRingtone(Context context, String setting, long trackId) {
        String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId).toString();
        try {
            Settings.System.putString(context.getContentResolver(), setting, uri);
        } catch (SecurityException e) {
            Log.e("TrackActions", "no permission to write the ringtone setting", e);
        }
    }
}
