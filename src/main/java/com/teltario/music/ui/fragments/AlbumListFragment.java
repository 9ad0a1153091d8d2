/*
 * Loads albums with loader id 14 and fills albumAdapter in onLoadFinished. The source is
 * AlbumsByArtistLoader when the intent carries an artist id, and AlbumLoader otherwise. Header
 * rows shift list positions, so toAlbumIndex converts positions for taps and quick-scroll labels.
 * The loader starts only with external storage read permission: onActivityCreated tries first, and
 * onResume starts it later if it is still absent. onReload restarts the loader and hides content
 * until the next result arrives.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.R;
import com.teltario.music.adapter.AlbumListAdapter;
import com.teltario.music.loader.AlbumLoader;
import com.teltario.music.loader.AlbumsByArtistLoader;
import com.teltario.music.loader.TrackLoader;
import com.teltario.music.model.Album;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums page, or one artist's albums when the screen's intent names an artist (artist_id,
 * artist_name): the artist's page has a play-all header and closes once the artist has no
 * albums left. A tap opens the album's tracks in AlbumContentActivity.
 */
public class AlbumListFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, ViewPositionListener, QuickScrollListener {

    protected AlbumListAdapter albumAdapter;
    /**
     * Picks the grid or list layout in onCreateView and decides which cast toAlbumIndex and
     * onInflateHeader use; onCreate sets it to false.
     */
    protected boolean gridMode;
    /**
     * Either a HeaderGridView or a ListView, matching gridMode.
     */
    protected AbsListView absListView;
    /** The artist whose albums are listed, or null for all albums. */
    protected String artistId;
    protected String artistName;

    /**
     * The adapter is cleared first, so each result replaces the previous list instead of adding to
     * it. An empty result closes the activity only on the artist page; otherwise the quick
     * scroller is hidden and the empty view takes over.
     */
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
        List<Album> data = (List<Album>) result;
        showContent();
        albumAdapter.clear();
        if (data.isEmpty()) {
            if (artistId != null) {
                getActivity().finish();
                return;
            }
            quickScroll.setVisibility(View.INVISIBLE);
            absListView.setEmptyView(rootView.findViewById(R.id.empty_list));
        } else {
            quickScroll.setVisibility(View.VISIBLE);
            albumAdapter.addAll(data);
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        albumAdapter.clear();
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        if (artistId != null) {
            // Long.valueOf throws NumberFormatException if the intent's artist_id is not a decimal
            // number.
            return new AlbumsByArtistLoader(getActivity(), Long.valueOf(artistId), artistName);
        }
        return new AlbumLoader(getActivity());
    }

    /** Turns a list position into an album index, past the header rows. */
    private int toAlbumIndex(int position) {
        if (gridMode) {
            // A grid header spans a whole row, so it covers header count times column count
            // positions: with one header and 3 columns, position 5 becomes album 2.
            position -= ((HeaderGridView) absListView).getHeaderViewCount()
                    * ((HeaderGridView) absListView).getNumColumns();
        } else {
            position -= ((ListView) absListView).getHeaderViewsCount();
        }
        // Positions inside the header clamp to album 0.
        return position < 0 ? 0 : position;
    }

    @Override
    public final String getSectionName(int position) {
        // An empty adapter gives an empty label, so getItem is never asked for a missing index.
        if (albumAdapter.getCount() == 0) {
            return "";
        }
        // The index is also capped at the last album, so a position past the end takes the final
        // album's letter: with 4 albums and no header, position 6 uses album 3.
        String name = albumAdapter.getItem(Math.min(toAlbumIndex(position), albumAdapter.getCount() - 1)).name;
        return TextUtils.isEmpty(name) ? "" : Character.toString(name.charAt(0));
    }

    @Override
    public final void onMetaChanged() {
    }

    @Override
    public final void onPlayStateChanged() {
    }

    @Override
    public final void onQueueChanged() {
    }

    @Override
    public final void onFavoriteChanged() {
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onShuffleChanged() {
    }

    @Override
    public void onReload() {
        // hideContent keeps the content hidden until onLoadFinished calls showContent.
        getLoaderManager().restartLoader(14, null, this);
        hideContent();
    }

    @Override
    public final void onTagsChanged() {
    }

    @Override
    public void showItemMenu(View view, int position) {
    }

    /** The artist's page gets a play-all row above the albums. */
    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        if (artistId == null) {
            return;
        }
        // The list is passed as the parent only for layout params; the view is not attached here,
        // and the cast below adds it as a header.
        headerView = inflater.inflate(R.layout.list_header, absListView, false);
        headerView.findViewById(R.id.play_all_header_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track list is built at click time from whatever albums the adapter holds
                // then.
                TrackActions.playAll(getActivity(), getArtistTracks());
            }
        });
        if (gridMode) {
            ((HeaderGridView) absListView).addHeaderView(headerView);
        } else {
            ((ListView) absListView).addHeaderView(headerView);
        }
    }

    /** The listed albums' tracks by this artist, album by album. */
    final List<TrackSource> getArtistTracks() {
        // Each album runs its own TrackLoader synchronously through loadInBackground on the
        // calling thread, filtered to this artist. Results are appended in adapter order, and with
        // no albums the list is empty.
        List<TrackSource> tracks = new ArrayList<TrackSource>();
        for (int i = 0; i < albumAdapter.getCount(); i++) {
            TrackLoader loader = new TrackLoader(getActivity(), String.valueOf(albumAdapter.getItem(i).albumId));
            loader.setArtistId(artistId);
            tracks.addAll(TrackSource.fromLibraryItems((List<Track>) loader.loadInBackground()));
        }
        return tracks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Without read permission no loader starts here; onResume tries again.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(14, null, this);
            hideContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Both extras are absent on the all-albums page, which leaves artistId null.
        artistId = intent.getStringExtra("artist_id");
        artistName = intent.getStringExtra("artist_name");
        if (artistName != null) {
            getActivity().setTitle(artistName);
        }
        gridMode = false;
        // Created before onCreateView, which binds it to the list.
        albumAdapter = new AlbumListAdapter(getActivity(), R.layout.generic_list_item,
                R.drawable.music_album_default_icon, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item appears when the extra is missing or true; only an explicit false hides
        // it.
        if (!getActivity().getIntent().hasExtra("is_show_search_icon")
                || getActivity().getIntent().getBooleanExtra("is_show_search_icon", true)) {
            MenuItem item = menu.add(Menu.NONE, 15, Menu.NONE, R.string.title_local_list);
            item.setIcon(R.drawable.ic_ab_local_flat_holo_dark);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        inflateSelectMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(gridMode ? R.layout.simple_simple_grid_list
                : R.layout.simple_simple_list, null);
        absListView = (AbsListView) rootView.findViewById(R.id.list_view);
        onInflateHeader(inflater);
        absListView.setAdapter(albumAdapter);
        absListView.setOnItemClickListener(this);
        absListView.setOnCreateContextMenuListener(this);
        quickScroll = (QuickScroll) rootView.findViewById(R.id.quickscroll);
        quickScroll.init(3, absListView, this, 1);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A tap on the header row itself opens nothing.
        if (headerView != null && view == headerView) {
            return;
        }
        Album album = albumAdapter.getItem(toAlbumIndex(position));
        Intent intent = new Intent(getActivity(), AlbumContentActivity.class);
        intent.putExtra("album_id", String.valueOf(album.albumId));
        intent.putExtra("album_name", album.name);
        intent.putExtra("artist_name", album.artist);
        // artist_id is null when all albums are listed.
        intent.putExtra("artist_id", artistId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 15:
            // Item 15 is the search item added in onCreateOptionsMenu, and it opens the local
            // query screen.
            MusicUtils.openLocalQuery(getActivity());
            return true;
        case 2100:
            MusicUtils.showMediaScanDialog(getActivity());
            return true;
        case 2110:
            MusicUtils.initFeedbackHelper(getActivity());
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the loader only when none exists yet, which covers a permission granted after
        // onActivityCreated skipped it.
        if (getLoaderManager().getLoader(14) == null
                && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(14, null, this);
        }
    }
}
