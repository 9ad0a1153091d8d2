/*
 * Lists composers loaded by ComposerLoader as Folder rows and opens ComposerContentActivity for
 * the tapped one. Loader 20 starts from onActivityCreated or onResume once READ_EXTERNAL_STORAGE
 * is granted, and onReload restarts it. Its results reach onLoadFinished, which refills
 * composerAdapter and shows the content that was hidden while loading. The list view, adapter and
 * QuickScroll are shared state: onCreate builds the adapter, and onCreateView attaches it to the
 * inflated list and wires QuickScroll, which asks getSectionName for the letter to show. Each
 * Folder's path serves as the composer name, and its folderId is the id passed on.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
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
import com.teltario.music.adapter.ComposerListAdapter;
import com.teltario.music.loader.ComposerLoader;
import com.teltario.music.model.Folder;
import com.teltario.music.ui.ComposerContentActivity;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.List;

public class ComposerListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<Folder>>, AdapterView.OnItemClickListener, ViewPositionListener, QuickScrollListener {

	/**
	 * Chooses between the grid and list layouts in onCreate and onCreateView, and decides how
	 * getSectionName skips header rows; onCreate sets it to false.
	 */
	protected boolean gridMode;
	protected AbsListView absListView;
	
	protected ComposerListAdapter composerAdapter;
	
	private boolean loadStarted = false;
	

	/**
	 * The adapter is cleared before it is refilled, so a restart from onReload replaces the rows
	 * rather than appending to them. An empty result hides the fast-scroll bar and gives the
	 * empty-text view to the list to show instead.
	 */
	@Override
	public void onLoadFinished(Loader<List<Folder>> loader, List<Folder> data) {
		
		List<Folder> folders = (List<Folder>) data;
		showContent();
		composerAdapter.clear();
		if (folders.isEmpty()) {
			quickScroll.setVisibility(View.INVISIBLE);
			View empty = rootView.findViewById(R.id.empty_textview);
			absListView.setEmptyView(empty);
		} else {
			quickScroll.setVisibility(View.VISIBLE);
			composerAdapter.addAll(folders);
		}
	}
	
	/**
	 * Converts a list position to an adapter index by removing header rows, then returns the first
	 * character of that Folder's path. In a grid each header spans a full row, so each header
	 * costs numColumns cells: with 1 header and 3 columns, position 5 maps to index 2. Positions
	 * on a header clamp to 0, and an empty path gives an empty string.
	 */
	@Override
	public String getSectionName(int position) {
		int pos = position;
		if (gridMode) {
			int v = ((HeaderGridView) absListView).getHeaderViewCount();
			pos = position - ((HeaderGridView) absListView).getNumColumns() * v;
		} else {
			pos = position - ((ListView) absListView).getHeaderViewsCount();
		}
		if (pos < 0) {
			pos = 0;
		}
		String name = composerAdapter.getItem(pos).path;
		return TextUtils.isEmpty(name) ? "" : Character.toString(name.charAt(0));
	}
	
	@Override
	public void onMetaChanged() {
		
	}

	@Override
	public void onPlayStateChanged() {
		
	}

	@Override
	public void onQueueChanged() {
		
	}

	@Override
	public void onFavoriteChanged() {
		
	}

	@Override
	public void onPlaylistChanged() {
		
	}

	@Override
	public void onShuffleChanged() {
	}

	/**
	 * Blocks the calling thread for 10 ms, then restarts loader 20 and hides the content until
	 * onLoadFinished shows it again.
	 */
	@Override
	public void onReload() {
        SystemClock.sleep(10);
		
		getLoaderManager().restartLoader(20, null, this);
		hideContent();
	}

	@Override
	public void onTagsChanged() {
		
	}

	@Override
	public void showItemMenu(View view, int position) {
	}
	
	
	public Loader<List<Folder>> createLoader() {
		return new ComposerLoader(getActivity());
	}

	/**
	 * Enables the options menu here; the loader starts only when storage read permission is held,
	 * and otherwise onResume retries when it finds no loader 20.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			getLoaderManager().initLoader(20, null, this);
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
		gridMode = false;
				
		// Because gridMode is set to false just above, the list item layout is the one used; the
		// adapter is built here, before onCreateView attaches it.
		if (gridMode) {
			composerAdapter = new ComposerListAdapter(getActivity(), R.layout.library_grid_view, R.drawable.album_art_placeholder, this);
		} else {
			composerAdapter = new ComposerListAdapter(getActivity(), R.layout.library_list_item, R.drawable.album_art_placeholder, this);
		}
		
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Id 15 is matched in onOptionsItemSelected to open the local search.
		MenuItem query = menu.add(0, 15, 0, R.string.library_search);
		query.setIcon(R.drawable.ic_menu_search_locallies);
		query.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		inflateSelectMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (gridMode) {
			rootView =(ViewGroup) inflater.inflate(R.layout.recycle_gridview, null);
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.recycle_listview, null);
		}
		absListView = (AbsListView)rootView.findViewById(R.id.base_listview);
		absListView.setAdapter(composerAdapter);
		absListView.setOnItemClickListener(this);
		absListView.setOnCreateContextMenuListener(this);		
		quickScroll = (QuickScroll) rootView.findViewById(R.id.quickscroll);
		// Passing this as the listener lets QuickScroll call getSectionName.
		quickScroll.init(3, absListView, this, 1);
		return rootView;
	}
	
	/**
	 * The extras use the keys ComposerSongFragment reads in onCreate: the folder path goes under
	 * composer_name, and folderId as a decimal string goes under album_id, which that fragment
	 * later parses with Long.valueOf.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Folder folder = composerAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("composer_name", folder.path);
			bundle.putString("album_id", String.valueOf(folder.folderId));
				Intent intent = new Intent(getActivity(), ComposerContentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
	}
	
	/**
	 * Returns true for the ids handled here and the base class result for all others.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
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
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
    public void onPause() {
		MusicUtils.releaseReviewHelper();
		super.onPause();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Creates loader 20 only if none exists, so returning to the fragment does not reload the
		// list. It also starts the loader when the permission was missing in onActivityCreated and
		// has been granted since.
		if (getLoaderManager().getLoader(20) == null) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
				getLoaderManager().initLoader(20, null, this);
			}
			
		}

	}
	
	public void clearItems() {
		composerAdapter.clear();

	}
	

	/**
	 * Every loader id gets a ComposerLoader, and args are ignored.
	 */
	public Loader<List<Folder>> onCreateLoader(int id, android.os.Bundle args) {
		return createLoader();
	}

	public void onLoaderReset(android.support.v4.content.Loader loader) {
	}
}
