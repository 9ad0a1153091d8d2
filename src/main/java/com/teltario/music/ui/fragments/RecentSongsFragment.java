/*
 * Lists the tracks that SongLoader loads. Once a load finishes, it turns off the quick-scroll
 * section index and starts a sample-rate query on the tracks, with the results sent to
 * AlbumArtHandler. The inherited options menu is kept, but item 50 is taken out.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;

import com.teltario.music.loader.SongLoader;
import com.teltario.music.model.Track;
import com.teltario.music.util.MusicDataUtils;

import java.util.List;

public final class RecentSongsFragment extends MediaListFragment {
    private final Handler mHandler = new AlbumArtHandler(this);
    
    @Override
    public final void onLoadFinished(Loader<List<Track>> loader, List<Track> tracks) {
        super.onLoadFinished(loader, tracks);
        
        // quickScroll may not exist yet when a load finishes, so it is skipped when null.
        if (this.quickScroll != null) {
            this.quickScroll.setSectionIndexing(false);
        }
        MusicDataUtils.querySampleRates(tracks, this.mHandler);
    }
    
    @Override
    public final Loader<List<Track>> createLoader() {
        return new SongLoader(getActivity());
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        actionMenuController.removeItem(50);
    }
    
}
