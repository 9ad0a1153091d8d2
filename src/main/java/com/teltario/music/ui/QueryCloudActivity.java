/*
 * Cloud variant of the local search screen: it swaps in a CloudSearchLoader fed with searchQuery,
 * along with a CloudTrackAdapter. A tapped result starts playback of that single track, and the
 * screen then finishes with a result.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.R;
import com.teltario.music.loader.CloudSearchLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public class QueryCloudActivity extends QueryLocalActivity {
    CloudSearchLoader cloudLoader;

    private final String TAG = "QueryCloudActivity";

    @Override
    public final void onLoadFinished(Loader<List<TrackSource>> loader, List<TrackSource> data) {
        // If no loader was recorded yet, the delivered one is adopted and given the current query,
        // so the field matches the loader in use.
        if (cloudLoader == null) {
            cloudLoader = (CloudSearchLoader) loader;
            cloudLoader.setKeyword(searchQuery);
        }

        showResults(data);
    }

    @Override
    public final Loader<List<TrackSource>> createLoader() {
        cloudLoader = new CloudSearchLoader(this);
        cloudLoader.setKeyword(searchQuery);
        return cloudLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackAdapter = new CloudTrackAdapter(this, this, R.layout.playlist_header_layout, this);
        listView.setAdapter(trackAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are offset by the header count. A tap on a header gives a negative index and is
        // ignored, while with one header a tap at position 3 plays item 2.
        if (position - listView.getHeaderViewsCount() < 0) {
            return;
        }

        // A missing loader is only logged; the click still plays.
        if (cloudLoader == null) {
            Log.e(TAG, "Click item but there is no LOADER");
        }

        TrackSource track = trackAdapter.getItem(position - listView.getHeaderViewsCount());
        List<TrackSource> tracks = new ArrayList<TrackSource>();
        tracks.add(track);

        TrackActions.playTracks(this, tracks, 0, false);
        finishWithResult();
    }
}
