/*
 * Walks the shared track list on the thread started by MusicDataUtils.querySampleRates. Each
 * missing rate is taken from MusicDataUtils.sampleRateCache or read with
 * MusicDataUtils.querySampleRate, and the list is posted back through the handler if any rate
 * changed.
 */
package com.teltario.music.util;

import android.os.Handler;

import com.teltario.music.model.Track;

import java.util.List;

/**
 * Runs on the query thread and fills sampleRate, where -1 means not yet read, from the file at
 * path.
 */
final class SampleRateQueryTask implements Runnable {

    final List tracks;
    final Handler handler;

    SampleRateQueryTask(List tracks, Handler handler) {
        this.tracks = tracks;
        this.handler = handler;
    }

    @Override
    public final void run() {
        boolean needUpdate = false;

        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.get(i);
            String uri = track.path;

            if (track.sampleRate == -1) {
                Object cached = MusicDataUtils.sampleRateCache.get(uri);
                // A cache miss is read from the file and cached even when the result is -1, so
                // unreadable paths are not reopened on later runs.
                int sampleRate = cached != null ? (Integer) cached : MusicDataUtils.querySampleRate(uri);
                if (cached == null) {
                    MusicDataUtils.sampleRateCache.put(uri, sampleRate);
                }
                // A -1 result leaves the track as it was and does not count as a change.
                if (sampleRate != -1) {
                    track.sampleRate = sampleRate;
                    needUpdate = true;
                }
            }
        }

        // Message what is 100 with the list as obj. It is sent only when at least one track
        // changed, and nothing here clears sampleRateThread.
        if (needUpdate) {
            handler.sendMessage(handler.obtainMessage(
                    100, tracks));
        }
    }
}
