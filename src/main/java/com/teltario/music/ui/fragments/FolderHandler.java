/*
 * Handles FolderFragment's sample-rate query result. For message 100 it reveals the indicator view
 * of each listed track whose cached sample rate is above 80000, then calls clearSampleRateThread;
 * other message codes do nothing.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.model.Track;
import com.teltario.music.util.MusicDataUtils;

import java.util.List;

final class FolderHandler extends Handler {
    final FolderFragment fragment;

    FolderHandler(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        switch (message.what) {
            case 100:
                // obj must be a List of Track for this cast to hold.
                List<Track> trackDetailList = (List<Track>) message.obj;

                // show the tagged indicator view of every track above 80000
                for (int i = 0; i < trackDetailList.size(); ++i) {
                    String url =trackDetailList.get(i).path;
                    if (MusicDataUtils.getCachedSampleRate(url) > 80000 || MusicDataUtils.getCachedSampleRate(url) > 80000) {
                        // Indicator views are found by a tag equal to the track path; tracks
                        // without a matching view in the list give null and are skipped.
                        ImageView sr = (ImageView) this.fragment.listView.findViewWithTag(url);
                        if (sr != null) {
                            sr.setVisibility(View.VISIBLE);
                            sr.invalidate();
                        }
                    }
                }

                // Runs once after the loop, and only for message 100; control then falls into the
                // empty default.
                MusicDataUtils.clearSampleRateThread();
                default:
        }
    }
}
