package com.teltario.music.util;

import android.os.AsyncTask;

/**
 * Playback and library actions the screens call. Only the members the view layer needs so far.
 */
public final class TrackActions {

    /** Whether the playback service is playing; the service binding comes with the playback work. */
    public static boolean isPlaying() {
        return false;
    }

    /** Runs the task on the serial executor when serial is set, else on the thread pool. */
    @SuppressWarnings("unchecked")
    public static void executeTask(boolean serial, AsyncTask task, Object[] params) {
        task.executeOnExecutor(serial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
