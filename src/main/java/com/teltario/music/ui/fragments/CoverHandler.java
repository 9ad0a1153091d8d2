/*
 * Receives message 100, whose payload is the track list the track list fragment sent to its
 * sample-rate query. For each track whose cached sample rate is above 80000, it finds the list
 * view tagged with that track's path, makes it visible and redraws it, then clears the sample-rate
 * thread.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.model.Track;
import com.teltario.music.util.MusicDataUtils;

import java.util.List;

final class CoverHandler extends Handler {
    final TrackListFragment owner;

    CoverHandler(TrackListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                String mTrackPath;
                // Unchecked cast: the message object for code 100 must be a List of Track.
                List<Track> trackList = (List<Track>) msg.obj;

                for (int i = 0; i < trackList.size(); i++) {
                    mTrackPath = trackList.get(i).path;
                    if ((MusicDataUtils.getCachedSampleRate(mTrackPath)
                            > 80000)
                            || (MusicDataUtils.getCachedSampleRate(mTrackPath)
                                    > 80000)) {
                        // Returns null when no view currently in the list carries this path as its
                        // tag, so such tracks are skipped.
                        ImageView mCover = (ImageView) owner.listView.findViewWithTag(mTrackPath);
                        if (mCover != null) {
                            mCover.setVisibility(View.VISIBLE);
                            mCover.invalidate();
                        }
                    }
                }
                // Runs once after every track has been checked.
                MusicDataUtils.clearSampleRateThread();
                break;
        }
    }
}
