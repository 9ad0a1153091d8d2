/*
 * Shows every genre from GenreLoader as a list or, when the genre-grid preference is on at
 * creation, as a grid with matching item and root layouts. The loader with id LOADER fills
 * mAdapter in onLoadFinished. The same callback toggles the quick-scroll bar and empty view, and
 * hides the processing indicator that onActivityCreated and refresh show. Tapping a genre packs
 * its id, name and album id into extras, plus the loader's unknown-genre ids for the genre named
 * <unknown>, and opens GenreContentActivity. getSectionName supplies quick-scroll labels from the
 * first letter of each genre name.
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
import android.widget.ListView;

import com.teltario.music.R;
import com.teltario.music.adapters.GenreAdapter;
import com.teltario.music.loaders.GenreLoader;
import com.teltario.music.model.Genre;
import com.teltario.music.ui.GenreContentActivity;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.PreferenceUtils;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the music by genres. By default, it shows a genre list view; it shows
 * a grid view instead when the genre grid preference is set.
 */
public class GenreFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Genre>>, AdapterView.OnItemClickListener, Communicatable,
        QuickScrollListener {

    /**
     * Same id for initLoader and restartLoader, so refresh replaces the running query.
     */
    private static final int LOADER = 15;

    protected AbsListView mListView;
    protected GenreAdapter mAdapter;
    /**
     * Kept so that onItemClick can ask the loader for its unknown-genre ids.
     */
    protected GenreLoader mLoader;

    /**
     * Read once in onCreate. It picks the adapter layout there and the root layout in
     * onCreateView. getSectionName casts mListView to HeaderGridView when this is true and to
     * ListView otherwise, so each root layout must supply the matching view type.
     */
    protected boolean mShowAsGrid;

    private boolean mShouldRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAsGrid = PreferenceUtils.getInstance(getActivity()).isGenreGrid();
        if (mShowAsGrid) {
            mAdapter = new GenreAdapter(getActivity(),
                    R.layout.list_item_album_grid,
                    R.drawable.albumart_mp_unknown_album_content, this);
        } else {
            mAdapter = new GenreAdapter(getActivity(),
                    R.layout.list_item_album,
                    R.drawable.albumart_mp_unknown_album_list, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mShowAsGrid) {
            mRootView = (ViewGroup) inflater.inflate(
                    R.layout.list_base_grid_with_scrollbar, null);
        } else {
            mRootView = (ViewGroup) inflater.inflate(
                    R.layout.list_base_with_scrollbar, null);
        }
        // The list is bound before QuickScroll.init, which receives it.
        initListView();

        // Init QuickScroll
        mQuickScroll = (QuickScroll) mRootView.findViewById(R.id.quickscroll);
        mQuickScroll.init(3, mListView, this, 1);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(LOADER, null, this);
        // The indicator stays visible until onLoadFinished hides it.
        showProcessing();
    }

    @Override
    public void onPause() {
        // Stops a media rescan, such as the one the rescan menu item starts, whenever the fragment
        // pauses.
        AsusUtils.stopRescanMediaFiles();
        super.onPause();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public Loader<List<Genre>> onCreateLoader(int id, Bundle args) {
        this.mLoader = new GenreLoader(getActivity());
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Genre>> loader, List<Genre> data) {
        // Reassigns mLoader from the delivered loader, so onItemClick reads unknown ids from the
        // loader that produced these rows.
        mLoader = (GenreLoader) loader;
        hideProcessing();
        mAdapter.clear();
        // An empty result hides the quick-scroll bar and attaches the layout's empty view; the
        // adapter has already been cleared just above.
        if (data.isEmpty()) {
            mQuickScroll.setVisibility(View.INVISIBLE);
            View empty = mRootView.findViewById(R.id.list_empty);
            mListView.setEmptyView(empty);
        } else {
            mQuickScroll.setVisibility(View.VISIBLE);
            mAdapter.addAll(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Genre>> loader) {
        mAdapter.clear();
    }

    /**
     * Reloads the genre list
     */
    public void refresh() {
        // Blocks the calling thread for 10 ms, restarts the genre query and shows the indicator
        // again until onLoadFinished hides it.
        SystemClock.sleep(10);
        getLoaderManager().restartLoader(LOADER, null, this);
        showProcessing();
    }

    private void initListView() {
        mListView = (AbsListView) mRootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Registers this fragment for context-menu creation; selections go to
        // onContextItemSelected, which only defers to the base class.
        mListView.setOnCreateContextMenuListener(this);
    }

    /**
     * Start intent and communicate with GenreContentActivity
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Genre genre = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // Ids are stored as strings, and GenreContentFragment parses them back with Long.valueOf.
        bundle.putString("genre_id",
                String.valueOf(genre.mGenreId));
        bundle.putString("genre", genre.mGenreName);
        bundle.putString("album_id",
                String.valueOf(genre.mAlbumId));
        // Only the genre named <unknown> gets the extra ids. The loader's collection is copied and
        // unboxed into a long[] for putLongArray under the key GenreContentFragment reads.
        if (genre.mGenreName != null && genre.mGenreName.equals("<unknown>")) {
            ArrayList<Long> mUnknowns = new ArrayList<Long>(
                    mLoader.getUnknownGenreId());
            long[] unknown_ids = new long[mUnknowns.size()];
            for (int i = 0; i < unknown_ids.length; i++) {
                unknown_ids[i] = mUnknowns.get(i);
            }
            bundle.putLongArray("genre_unknow_ids", unknown_ids);
        }

        Intent intent = new Intent(getActivity(), GenreContentActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void notifyListItemButtonClicked(View view, int position) {
        // No options menu in genre item
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Id 15 opens the local music search and 2110 starts a rescan. Both are handled in
        // onOptionsItemSelected, where id 2100 launches the delete-all process.
        MenuItem searchItem = menu.add(Menu.NONE, 15, 0,
                R.string.search_title);
        if (AsusUtils.enabledRescan()) {
            menu.add(Menu.NONE, 2110, 0, R.string.rescan_device);
        }
        AsusUtils.addDeleteAllOption(getActivity(), menu);
        AsusUtils.addAsusMusicCommonOptions(menu);
        searchItem.setIcon(R.drawable.asus_ic_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlisted ids fall through to the common options handler, and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {

            case 15: {
                AsusUtils.startMusicQueryLocalActivity(getActivity());
                break;
            }
            case 2100: {
                AsusUtils.launchDeleteAllProcess(getActivity());
                break;
            }
            case 2110: {
                AsusUtils.rescanMediaFiles(getActivity());
                break;
            }
            default:
                handled = AsusUtils.onAsusMusicCommonOptionsItemSelected(
                        getActivity(), item);
        }
        return handled;
    }

    // Do nothing.
    @Override
    public void onMetaChanged() {
    }

    // Do nothing.
    @Override
    public void onPlayStateChanged() {
    }

    // Do nothing.
    @Override
    public void onQueueChanged() {
    }

    // Do nothing.
    @Override
    public void onShuffleChanged() {
    }

    // Do nothing.
    @Override
    public void onFavoriteChanged() {
    }

    // Do nothing.
    @Override
    public void onPlayListChanged() {
    }

    // Do nothing.
    @Override
    public void onID3TagChanged() {
    }

    @Override
    public void onLocalMediaContentChanged() {
        refresh();
    }

    @Override
    public String getSectionName(int childposition) {
        int pos;
        if (mShowAsGrid) {
            int headerViewCount = ((HeaderGridView) mListView)
                    .getHeaderViewCount();
            // Each grid header counts as a whole row of cells, so the header count times the
            // column count is subtracted. With 1 header and 3 columns, child position 5 maps to
            // genre 2.
            pos = childposition
                    - (headerViewCount * ((HeaderGridView) mListView)
                            .getNumColumns());
        } else {
            pos = childposition - ((ListView) mListView).getHeaderViewsCount();
        }
        // Positions that land on a header are clamped to the first genre. For example, list child
        // 0 with one header gives -1, which then becomes 0.
        if (pos < 0) {
            pos = 0;
        }
        Genre genre = mAdapter.getItem(pos);
        String s = genre.mGenreName;
        // Returns the first character of the genre name, or an empty string when the name is null
        // or empty.
        return TextUtils.isEmpty(s) ? "" : Character.toString(s.charAt(0));
    }
}
