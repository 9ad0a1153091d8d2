/*
 * Shows artists in a list backed by ArtistListAdapter, which an ArtistLoader fills under loader id
 * 12; tapping a row opens ArtistAlbumActivity. The loader starts in onActivityCreated, or later in
 * onResume if none exists yet, and in both places only when READ_EXTERNAL_STORAGE is granted;
 * onReload restarts it. Results flow through onLoadFinished into the adapter, which onCreate
 * builds before onCreateView attaches it to the view. The quick scroll asks getSectionName for a
 * letter per position, and gridMode picks both the layouts and how header rows are counted.
 */
package com.teltario.music.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.teltario.music.adapter.ArtistListAdapter;
import com.teltario.music.loader.ArtistLoader;
import com.teltario.music.model.Artist;
import com.teltario.music.ui.ArtistAlbumActivity;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.List;

public class ArtistFragment extends BaseFragment implements
    android.support.v4.app.LoaderManager.LoaderCallbacks<List<Artist>>, AdapterView.OnItemClickListener,
    ViewPositionListener, QuickScrollListener {
  private boolean loaded = false;
  /* Use either a Listview or GridView to show the artists */
  protected AbsListView absListView;

  /* The adapter backing the grid/list */
  protected ArtistListAdapter artistAdapter;
  /**
   * Read by onCreate, onCreateView and getSectionName, so it is set once in onCreate and all three
   * choices agree.
   */
  protected boolean gridMode;

  @Override
  public final void onLoadFinished(android.support.v4.content.Loader<List<Artist>> d, List<Artist> data) {
    // Clearing first makes a reload replace the old artists instead of appending to them.
    artistAdapter.clear();
    // With no artists the quick scroll is hidden and loading_view becomes the list's empty view,
    // so that view shows in place of blank rows.
    if (data.isEmpty()) {
      quickScroll.setVisibility(View.INVISIBLE);
      View v = rootView.findViewById(R.id.loading_view);
      absListView.setEmptyView(v);
    } else {
      quickScroll.setVisibility(View.VISIBLE);
      artistAdapter.addAll(data);
    }
  }

  /* First letter of the artist at the given position, for the quick scroll */
  @Override
  public final String getSectionName(int position) {
    // Turns a view position into an adapter position by removing header cells: in grid mode one
    // header row spans every column, so 1 header over 3 columns removes 3 and position 5 becomes
    // item 2; in list mode each header is one row.
    if (gridMode) {
      position -= ((HeaderGridView) absListView).getHeaderViewCount()
          * ((HeaderGridView) absListView).getNumColumns();
    } else {
      position -= ((ListView) absListView).getHeaderViewsCount();
    }
    // A position on a header clamps to the first artist: list position 0 with one header gives -1,
    // then 0.
    if (position < 0) {
      position = 0;
    }

    final String name = ((Artist) artistAdapter.getItem(position)).name;
    // An artist named "Beatles" yields "B"; a null or empty name yields an empty label.
    return TextUtils.isEmpty(name) ? "" : Character.toString(name.charAt(0));
  }

  /**
   * This fragment leaves all of these playback callbacks empty.
   */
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
    // Waits 10 ms on the calling thread, then restarts loader 12 so a fresh ArtistLoader delivers
    // new results through onLoadFinished.
    SystemClock.sleep(10);
    getLoaderManager().restartLoader(12, null, this);
  }

  @Override
  public final void onTagsChanged() {
  }

  @Override
  public void showItemMenu(View view, int position) {
  }

  @Override
  public final android.support.v4.content.Loader<List<Artist>> onCreateLoader(int id, android.os.Bundle args) {
    return new ArtistLoader(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // A result of 0 is PackageManager.PERMISSION_GRANTED; without it no loader starts here and
    // onResume checks again on each resume.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
      getLoaderManager().initLoader(12, null, this);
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

    // gridMode is set to false here, so the list layouts and ListView header counts apply.
    gridMode = false;
    if (gridMode) {
      artistAdapter = new ArtistListAdapter(getActivity(), R.layout.grid_item_artist,
          R.drawable.ic_grid_default_tracks, this);
    } else {
      artistAdapter = new ArtistListAdapter(getActivity(), R.layout.list_item_artist,
          R.drawable.ic_list_default_artist, this);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Id 15 is the one onOptionsItemSelected routes to MusicUtils.openLocalQuery; the shared
    // select menu from BaseFragment is added after it.
    MenuItem refresh = menu.add(Menu.NONE, 15, 0, R.string.local_query);
    refresh.setIcon(R.drawable.action_search);
    refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    inflateSelectMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Display mode
    if (gridMode) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_artist_grid, null);
    } else {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_artist_list_view, null);
    }

    // Set listener and adapter
    absListView = (AbsListView) rootView.findViewById(R.id.grid_view);

    absListView.setAdapter(artistAdapter);
    absListView.setOnItemClickListener(this);
    absListView.setOnCreateContextMenuListener(this);

    quickScroll = (QuickScroll) rootView.findViewById(R.id.quickscroll);
    // The fragment is passed as the QuickScrollListener, so the scroller's labels come from
    // getSectionName.
    quickScroll.init(3, absListView, this, 1);

    return rootView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // The click position indexes the adapter directly; the id and name go as string extras
    // "artist_id" and "artist_name".
    Artist item = (Artist) artistAdapter.getItem(position);

    Bundle bundle = new Bundle();
    bundle.putString("artist_id", String.valueOf(item.artistId));
    bundle.putString("artist_name", String.valueOf(item.name));
    Intent intent = new Intent(getActivity(), ArtistAlbumActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean handled = true;
    // Ids 15, 2100 and 2110 are handled here; any other id falls to BaseFragment, whose result is
    // returned.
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
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onPause() {
    MusicUtils.releaseReviewHelper();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Start the loader if it does not exist yet and storage can be read
    if (getLoaderManager().getLoader(12) == null && android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
        getLoaderManager().initLoader(12, null, this);
    }
  }

  @Override
  public final void onLoaderReset(android.support.v4.content.Loader loader) {
    // Empties the adapter so it keeps no rows from a loader that has been reset.
    artistAdapter.clear();
  }
}
