/*
 * Lists albums either across the whole library or, when the hosting intent names an artist, only
 * that artist's albums under a play-all header. onCreate reads the grid or list preference and the
 * artist extras, and the layout, adapter item layout, header and click handling all branch on
 * those two values for the fragment's lifetime. A loader fills the adapter; tapping an album opens
 * AlbumContentActivity with album and artist extras, and the quick-scroll bar calls getSectionName
 * for the first letter of the album at a position. In both grid and list modes, header offsets are
 * subtracted so list positions line up with adapter indexes.
 */
package com.teltario.music.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapters.AlbumAdapter;
import com.teltario.music.loader.AlbumsByArtistLoader;
import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.loaders.AlbumLoader;
import com.teltario.music.model.Album;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.PreferenceUtils;
import com.teltario.music.utils.StringUtils;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.List;

public class AlbumFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Album>>,
        AdapterView.OnItemClickListener, Communicatable, QuickScrollListener {
    /**
     * Loader id shared by initLoader and restartLoader.
     */
    private static final int LOADER = 10;

    protected AlbumAdapter mAdapter;
    /**
     * Read once in onCreate; it picks the layout, the adapter item layout and which view class the
     * list is cast to.
     */
    protected boolean mShowAsGrid;
    private boolean mShouldRefresh = false;
    protected String mArtistId;
    protected String mArtistName;
    protected AbsListView mListView;
    private TextView mPlayAllText;

    /**
     * An artist page is one whose intent carried an artist_id extra.
     */
    private boolean isArtistAlbumPage() {
        return mArtistId != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAsGrid = PreferenceUtils.getInstance(getActivity()).isAlbumGrid();

        Bundle extras = getActivity().getIntent().getExtras();

        // Without extras the fragment shows the whole library, with no header and the default
        // title.
        if (extras != null) {
            mArtistId = extras.getString("artist_id", null);
            mArtistName = extras.getString("artist_name", null);

            if (mArtistName != null) {
                String title = StringUtils.makeArtistString(getActivity(), mArtistName);
                getActivity().setTitle(title);
            }
        }

        // Grid items use the larger placeholder art, list items the list-sized one.
        if (mShowAsGrid) {
            mAdapter = new AlbumAdapter(getActivity(), R.layout.list_item_album_grid,
                    R.drawable.albumart_mp_unknown_album_content, this);
        } else {
            mAdapter = new AlbumAdapter(getActivity(), R.layout.list_item_album,
                    R.drawable.albumart_mp_unknown_album_list, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mShowAsGrid) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.list_base_grid_with_scrollbar, null);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.list_base_with_scrollbar, null);
        }

        mListView = (AbsListView) mRootView.findViewById(R.id.list_base);
        mListView.setOnItemClickListener(this);
        mListView.setOnCreateContextMenuListener(this);

        // The header is added before setAdapter, which older ListView versions require.
        if (isArtistAlbumPage()) {
            initHeaderView(inflater);
        }
        mListView.setAdapter(mAdapter);

        mQuickScroll = (QuickScroll) mRootView.findViewById(R.id.quickscroll);
        mQuickScroll.init(3, mListView, this, 1);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        getLoaderManager().initLoader(LOADER, null, this);
    }

    @Override
    public void onPause() {
        // Stops any media rescan when the screen leaves the foreground.
        AsusUtils.stopRescanMediaFiles();
        super.onPause();
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        mHeaderView = inflater.inflate(R.layout.play_all_item, mListView, false);
        View playAll = mHeaderView.findViewById(R.id.play_all_area);
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays every track by the artist, queried by artist id, not just the albums
                // loaded here.
                if (mAdapter != null && isArtistAlbumPage()) {
                    Long artistId = Long.valueOf(mArtistId);
                    List<TrackSource> sources = MusicUtils.getTrackSourcesByArtistId(getActivity(),
                            artistId);
                    MusicUtils.playOrShuffleAll(getActivity(), sources);
                }
            }
        });

        mPlayAllText = (TextView) mHeaderView.findViewById(R.id.play_all_text);

        mDurationText = (TextView) mHeaderView.findViewById(R.id.duration_text);

        mShuffleButton = (ImageButton) mHeaderView.findViewById(R.id.shuffle_play_all_button);
        MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

        // The cast follows mShowAsGrid, so the grid layout must supply a HeaderGridView.
        if (mShowAsGrid) {
            ((HeaderGridView) mListView).addHeaderView(mHeaderView);
        } else {
            ((ListView) mListView).addHeaderView(mHeaderView);
        }

    }

    @Override
    protected void updateHeaderView() {
        if (mAdapter != null && isArtistAlbumPage()) {
            // need to query all songs of this artist to calculate duration
            Long artistId = Long.valueOf(mArtistId);
            List<TrackSource> sources = MusicUtils.getTrackSourcesByArtistId(getActivity(), artistId);
            MusicUtils.setDurationText(getActivity(), mDurationText, sources);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    @Override
    public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
        BaseMediaLoader<List<Album>> loader;

        // Artist pages load only that artist's albums; otherwise every album is loaded.
        if (isArtistAlbumPage()) {
            Long artistId = Long.valueOf(mArtistId);
            loader = new AlbumsByArtistLoader(getActivity(), artistId, mArtistName);
        } else {
            loader = new AlbumLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Album>> loader, List<Album> data) {
        // Cleared before branching so no stale albums remain, even when the result is empty.
        mAdapter.clear();
        if (data.isEmpty()) {
            // An artist with no albums closes the screen, while the library page hides the scroll
            // bar and shows the empty view.
            if (isArtistAlbumPage()) {
                getActivity().finish();
            } else {
                // hide quick scroll
                mQuickScroll.setVisibility(View.INVISIBLE);
                // show "No content to display"
                View emptyView = mRootView.findViewById(R.id.list_empty);
                mListView.setEmptyView(emptyView);
            }
        } else {
            // show quick scroll
            mQuickScroll.setVisibility(View.VISIBLE);
            // load data into adapter
            for (Album album : data) {
                mAdapter.add(album);
            }

            // update header view
            updateHeaderView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Album>> loader) {
        mAdapter.clear();
    }

    public void refresh() {
        // Waits 10 ms, then restarts the load with no arguments.
        SystemClock.sleep(10);
        getLoaderManager().restartLoader(LOADER, null, this);
    }

    @Deprecated
    public void restartLoader() {
        if (mShouldRefresh) {
            getLoaderManager().restartLoader(LOADER, null, this);
        }
        mShouldRefresh = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos;
        if (mShowAsGrid) {
            int headerViewCount = ((HeaderGridView) mListView).getHeaderViewCount();
            // In a grid each header takes a full row: with 3 columns and one header, positions 0
            // to 2 are header cells and position 5 maps to album index 2.
            pos = position - ((HeaderGridView) mListView).getNumColumns() * headerViewCount;
        } else {
            pos = position - ((ListView) mListView).getHeaderViewsCount();
        }

        if (pos >= 0) {
            Album album = mAdapter.getItem(pos);

            // transfer parameters
            Bundle bundle = new Bundle();
            // String.valueOf turns a null name into the text "null" rather than leaving the extra
            // null.
            bundle.putString("album_id", String.valueOf(album.mAlbumId));
            bundle.putString("album_name", String.valueOf(album.mAlbumName));
            bundle.putString("artist_name", String.valueOf(album.mArtistName));
            // The artist id is forwarded as is, null on the library page, so the content screen
            // filters by artist only on artist pages.
            bundle.putString("artist_id", mArtistId);

            Intent intent = new Intent(getActivity(), AlbumContentActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    public void notifyListItemButtonClicked(View button, int position) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Search is added first and shown as an action when room allows; rescan appears only when
        // enabled.
        MenuItem query = menu.add(0, 15, 0, R.string.search_title);
        if (AsusUtils.enabledRescan()) {
            menu.add(0, 2110, 0, R.string.rescan_device);
        }
        AsusUtils.addDeleteAllOption(getActivity(), menu);
        AsusUtils.addAsusMusicCommonOptions(menu);

        query.setIcon(R.drawable.asus_ic_search);
        query.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case 15:
            AsusUtils.startMusicQueryLocalActivity(getActivity());
            break;
        case 2100:
            AsusUtils.launchDeleteAllProcess(getActivity());
            break;
        case 2110:
            AsusUtils.rescanMediaFiles(getActivity());
            break;
        default:
            // Ids not handled here go to the shared helper, whose result is returned.
            handled = AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
            break;
        }
        return handled;
    }

    @Override
    public void onMetaChanged() {}

    @Override
    public void onPlayStateChanged() {}

    @Override
    public void onQueueChanged() {}

    @Override
    public void onFavoriteChanged() {}

    @Override
    public void onPlayListChanged() {}

    @Override
    public void onShuffleChanged() {
        // Only artist pages build the header that holds the shuffle button.
        if (isArtistAlbumPage()) {
            MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);
        }
    }

    @Override
    public void onLocalMediaContentChanged() {
        refresh();
    }

    @Override
    public void onID3TagChanged() {}

    @Override
    public String getSectionName(int childposition) {
        int pos;
        if (mShowAsGrid) {
            int headerViewCount = ((HeaderGridView) mListView).getHeaderViewCount();
            // Same header offset as onItemClick; positions inside the header are clamped to the
            // first album.
            pos = childposition - ((HeaderGridView) mListView).getNumColumns() * headerViewCount;
        } else {
            pos = childposition - ((ListView) mListView).getHeaderViewsCount();
        }
        if (pos < 0) {
            pos = 0;
        }
        Album album = mAdapter.getItem(pos);
        String albumName = album.mAlbumName;

        // return first character of album name
        return TextUtils.isEmpty(albumName) ? "" : Character.toString(albumName.charAt(0));
    }
}
