/*
 * Main-thread handler for MediaListFragment: the fragment passes it to
 * MusicDataUtils.querySampleRates after each load, and a message with code 100 carries the loaded
 * tracks. For each track whose cached sample rate is high, the hint icon tagged with its path in
 * the fragment's list is made visible. The sampling thread is cleared once the batch is done.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.model.Track;
import com.teltario.music.util.MusicDataUtils;

import java.util.List;

final class ListArtHandler extends Handler {
    final MediaListFragment fragment;
    
    ListArtHandler(MediaListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 100:
                List<Track> tracks = (List<Track>) msg.obj;
                for (int i = 0; i < tracks.size(); i++) {
                    Track track = tracks.get(i);
                    String data = track.path;
                    // A rate above 80000 reveals the hint view whose tag equals the track's
                    // path string.
                    if (MusicDataUtils.getCachedSampleRate(data) > 80000
                        || MusicDataUtils.getCachedSampleRate(data) > 80000) {
                        // A null result means no row in the list currently holds a view tagged
                        // with this path, so nothing changes.
                        ImageView hiresHintView = (ImageView) fragment.listView.findViewWithTag(data);
                        if (hiresHintView != null) {
                            hiresHintView.setVisibility(View.VISIBLE);
                            hiresHintView.invalidate();
                        }
                    }
                }
                MusicDataUtils.clearSampleRateThread();
                break;
            default:
                break;
        }
    }
}
