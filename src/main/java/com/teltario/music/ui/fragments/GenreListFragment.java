/*
 * Shows the device's music genres in a list with a letter quick-scroll, and opens a genre's tracks
 * when one is tapped. Loading depends on read-storage permission: onActivityCreated, or a later
 * onResume, starts loader 15 only once permission is granted. onCreateLoader builds a GenreLoader,
 * onLoadFinished refills genreAdapter and shows or hides the quick-scroll, and onLoaderReset
 * empties the adapter. onCreate must build the adapter before onCreateView attaches it to the
 * list. The loader reference kept in genreLoader is read again by onItemClick to get the track ids
 * of the unknown genre.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.teltario.music.adapter.GenreListAdapter;
import com.teltario.music.loader.GenreLoader;
import com.teltario.music.model.TrackCollection;
import com.teltario.music.ui.GenreContentActivity;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader callbacks are implemented with raw types, so load results arrive as Object and are
 * cast to List<TrackCollection> in onLoadFinished.
 */
public class GenreListFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener, ViewPositionListener, QuickScrollListener {

	/**
	 * Assigned in onCreateLoader and again in onLoadFinished, so it holds the loader whose data is
	 * on screen.
	 */
	protected GenreLoader genreLoader;
	protected GenreListAdapter genreAdapter;
	protected boolean gridMode;
	private boolean loadRequested = false;
	/**
	 * Holds either a HeaderGridView or a ListView, depending on gridMode; getSectionName casts it
	 * to match.
	 */
	protected AbsListView absListView;

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
		List<TrackCollection> data = (List<TrackCollection>) result;
		genreLoader = (GenreLoader) loader;
		// Reverses the hideContent call made when loading started, in onActivityCreated or
		// onReload.
		showContent();
		// Clearing first means a reload replaces the old genres instead of appending duplicates.
		genreAdapter.clear();

		// With no genres, the quick-scroll is hidden and the list is pointed at the empty_list
		// view, so that placeholder shows instead of a blank list.
		if (data.isEmpty()) {
			quickScroll.setVisibility(View.INVISIBLE);
			View emptyView = rootView.findViewById(R.id.empty_list);
			absListView.setEmptyView(emptyView);
		} else {
			quickScroll.setVisibility(View.VISIBLE);
			genreAdapter.addAll(data);
		}
	}

	/**
	 * Turns a list position into an adapter index by removing header rows, then returns the
	 * genre's first character as the quick-scroll label, or "" for an empty or null name. In grid
	 * mode each header fills a whole row, so 1 header with 3 columns at position 5 gives index 5 -
	 * 3 = 2. In list mode, 1 header at position 3 gives 2.
	 */
	@Override
	public final String getSectionName(int position) {
		int offset;

		if (gridMode) {
			int headerCount = ((HeaderGridView) absListView).getHeaderViewCount();
			int columnCount =((HeaderGridView) absListView).getNumColumns();
			offset = position - (headerCount * columnCount);
		} else {
			int headerViewCount = ((ListView) absListView).getHeaderViewsCount();
			offset = position - headerViewCount;
		}

		// Positions that fall on a header come out negative and are clamped to the first genre;
		// for example, list position 0 with 1 header gives -1, which becomes 0.
		offset = offset < 0 ? 0 : offset;

		String genreName = ((TrackCollection) genreAdapter.getItem(offset)).name;
		return TextUtils.isEmpty(genreName) ? ""
				: Character.toString(genreName.charAt(0));
	}

	@Override
	public final void onMetaChanged() {
		// do nothing
	}

	@Override
	public final void onPlayStateChanged() {
		// do nothing
	}

	@Override
	public final void onQueueChanged() {
		// do nothing
	}

	@Override
	public final void onFavoriteChanged() {
		// do nothing
	}

	@Override
	public final void onPlaylistChanged() {
		// do nothing
	}

	@Override
	public final void onShuffleChanged() {
		// do nothing
	}

	@Override
	public void onReload() {
		SystemClock.sleep(10);
		getLoaderManager().restartLoader(15, null, this);
		hideContent();
	}

	@Override
	public final void onTagsChanged() {
		// do nothing
	}

	@Override
	public void showItemMenu(View v, int position) {
		// do nothing
	}

	@Override
	public final android.support.v4.content.Loader<List<TrackCollection>> onCreateLoader(int id, android.os.Bundle args) {
		genreLoader = new GenreLoader(getActivity());
		return genreLoader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Without read-storage permission nothing loads here. onResume starts loader 15 once
		// permission exists and getLoaderManager().getLoader(15) returns null.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// initLoader reuses an existing loader with id 15 if there is one, so reaching this
			// again does not start a second load.
			getLoaderManager().initLoader(15, null, this);
			hideContent();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceStore.getInstance(getActivity());
		// Because gridMode is set false just before the test, the list-item branch below runs, and
		// onCreateView inflates the plain list layout.
		gridMode = false;

		if (gridMode) {
			int placeholderId = R.drawable.music_albumart_placeholder;
			genreAdapter = new GenreListAdapter(getActivity(), R.layout.generic_list_item_grid, placeholderId, this);
		} else {
			int placeholderId = R.drawable.music_album_default_icon;
			genreAdapter = new GenreListAdapter(getActivity(), R.layout.generic_list_item, placeholderId, this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Item id 15 is the case in onOptionsItemSelected that opens the local query.
		MenuItem item = menu.add(Menu.NONE, 15,
				Menu.NONE, R.string.title_local_list);
		item.setIcon(R.drawable.ic_ab_local_flat_holo_dark);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		inflateSelectMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (gridMode) {
			rootView = (ViewGroup) inflater.inflate(R.layout.simple_simple_grid_list,
					null);
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.simple_simple_list, null);
		}

		absListView = (AbsListView) rootView.findViewById(R.id.list_view);
		absListView.setAdapter(genreAdapter);
		absListView.setOnItemClickListener(this);
		absListView.setOnCreateContextMenuListener(this);
		quickScroll = (QuickScroll) rootView.findViewById(R.id.quickscroll);
		// This fragment is passed as the QuickScrollListener, so labels come from getSectionName.
		quickScroll.init(3, absListView, this, 1);

		return rootView;
	}

	/**
	 * Passes the genre's collection id, name and row id as strings to GenreContentActivity; the
	 * row id goes under the "album_id" key.
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		TrackCollection genre = (TrackCollection) genreAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("genre_id", String.valueOf(genre.collectionId));
		bundle.putString("genre", genre.name);
		bundle.putString("album_id", String.valueOf(genre.rowId));

		// the unknown genre is opened by the ids of its tracks
		if (genre.name != null && genre.name.equals("<unknown>")) {
			// A Bundle takes a primitive long array, so the Long list is unboxed; ids [5, 9]
			// become {5, 9}. This needs genreLoader set, which happens in onCreateLoader or onLoadFinished.
			ArrayList<Long> ids = new ArrayList<Long>(genreLoader.getTrackIds());
			long[] unknowTrackIds = new long[ids.size()];

			for (int i = 0; i < unknowTrackIds.length; i++) {
				unknowTrackIds[i] = ids.get(i);
			}

			bundle.putLongArray("genre_unknow_ids", unknowTrackIds);
		}

		Intent intent = new Intent(getActivity(), GenreContentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the ids handled here; any other id takes super's answer.
		boolean result = true;

		switch (item.getItemId()) {
		case 15:
			MusicUtils.openLocalQuery(getActivity());
			break;
		case 2100:
			MusicUtils.showMediaScanDialog(getActivity());
			break;
		case 2110:
			MusicUtils.initFeedbackHelper(getActivity());
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onPause() {
		// Releases the review helper before super.onPause runs.
		MusicUtils.releaseReviewHelper();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		android.support.v4.content.Loader<?> loader = getLoaderManager().getLoader(15);

		// getLoader returns null only when no loader with id 15 was ever started, so a loader that
		// already exists is not started again on each resume.
		if (loader == null
				&& (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			getLoaderManager().initLoader(15, null, this);
		}
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// The adapter is emptied because the loader's data is no longer valid.
		genreAdapter.clear();
	}

}
