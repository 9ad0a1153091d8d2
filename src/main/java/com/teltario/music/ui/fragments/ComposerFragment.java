/*
 * Lists composers as a grid or a list, chosen once in onCreate from a stored preference; the
 * layout and the adapter's row resources follow that choice. ComposerLoader results fill the
 * adapter, and a processing indicator stays visible from each loader start until onLoadFinished.
 * Tapping a composer opens ComposerContentActivity with the composer's name and album id as
 * extras. The quick-scroll bar asks getSectionName for first letters, and local media changes
 * restart the loader.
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
import com.teltario.music.adapters.ComposerAdapter;
import com.teltario.music.loaders.ComposerLoader;
import com.teltario.music.model.Composer;
import com.teltario.music.ui.ComposerContentActivity;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.PreferenceUtils;
import com.teltario.music.view.HeaderGridView;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.List;

public class ComposerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Composer>>,
      AdapterView.OnItemClickListener, Communicatable, QuickScrollListener {

   private static final int LOADER = 20;

   /**
    * Fixed in onCreate; onCreateView picks the layout from it, and getSectionName casts mListView
    * according to it, so both must match the inflated view.
    */
   protected boolean mShowAsGrid;
   protected ComposerAdapter mAdapter;
   /**
    * Typed as AbsListView so it can hold either the grid or the ListView from the inflated layout.
    */
   protected AbsListView mListView;

   private boolean mShouldRefresh = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mShowAsGrid = PreferenceUtils.getInstance(getActivity()).isComposerGrid();

      if (mShowAsGrid) {
         mAdapter = new ComposerAdapter(getActivity(),
             R.layout.list_item_album_grid, R.drawable.albumart_mp_unknown_album_content, this);
      } else {
         mAdapter = new ComposerAdapter(getActivity(),
             R.layout.list_item_album, R.drawable.albumart_mp_unknown_album_list, this);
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

      initListView();
      mQuickScroll = (QuickScroll) mRootView.findViewById(R.id.quickscroll);
      // Registers this fragment as the quick-scroll listener, so scrolling calls getSectionName.
      mQuickScroll.init(3, mListView, this, 1);
      return mRootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setHasOptionsMenu(true);
      getLoaderManager().initLoader(LOADER, null, this);
      // Paired with hideProcessing in onLoadFinished; refresh shows the indicator again for each
      // reload.
      showProcessing();
   }

   @Override
   public void onPause() {
      // Stops any media rescan started from the rescan menu item (id 2110) before the fragment
      // pauses.
      AsusUtils.stopRescanMediaFiles();
      super.onPause();
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      return super.onContextItemSelected(item);
   }

   @Override
   public Loader<List<Composer>> onCreateLoader(int id, Bundle args) {
      return new ComposerLoader(getActivity());
   }

   @Override
   public void onLoadFinished(Loader<List<Composer>> loader, List<Composer> data) {
      hideProcessing();
      mAdapter.clear();
      // An empty result hides the quick-scroll bar and uses the layout's empty view; the adapter
      // has already been cleared.
      if (data.isEmpty()) {
         mQuickScroll.setVisibility(View.INVISIBLE);
         View emptyView = mRootView.findViewById(R.id.list_empty);
         mListView.setEmptyView(emptyView);
      } else {
         mQuickScroll.setVisibility(View.VISIBLE);
         mAdapter.addAll(data);
      }
   }

   @Override
   public void onLoaderReset(Loader<List<Composer>> loader) {
      mAdapter.clear();
   }

   public void refresh() {
      // Sleeps the calling thread for 10 ms, then restarts the loader, which clears and refills
      // the adapter.
      SystemClock.sleep(10);
      getLoaderManager().restartLoader(LOADER, null, this);
      showProcessing();
   }

   private void initListView() {
      mListView = (AbsListView) mRootView.findViewById(R.id.list_base);
      mListView.setAdapter(mAdapter);
      mListView.setOnItemClickListener(this);
      // Context menus go to this fragment, whose onContextItemSelected only delegates to the
      // superclass.
      mListView.setOnCreateContextMenuListener(this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The click position is used directly as the adapter index.
      Composer composer = mAdapter.getItem(position);
      Bundle bundle = new Bundle();
      bundle.putString("composer_name", composer.mComposerName);
      // The album id is sent as a string; ComposerContentFragment parses it back with Long.valueOf
      // for the header art.
      bundle.putString("album_id", String.valueOf(composer.mAlbumId));
      Intent intent = new Intent(getActivity(), ComposerContentActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   public void notifyListItemButtonClicked(View button, int position) {

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // The search item, id 15, appears as an action-bar icon when there is room.
      MenuItem mSearch = menu.add(0, 15, 0, R.string.search_title);
      if (AsusUtils.enabledRescan()) {
         // The rescan item, id 2110, is added only when rescanning is enabled.
         menu.add(0, 2110, 0, R.string.rescan_device);
      }
      AsusUtils.addDeleteAllOption(getActivity(), menu);
      AsusUtils.addAsusMusicCommonOptions(menu);
      mSearch.setIcon(R.drawable.asus_ic_search);
      mSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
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
            return AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
      }
      return true;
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
   public void onPlayListChanged() {

   }

   @Override
   public void onShuffleChanged() {

   }

   @Override
   public void onLocalMediaContentChanged() {
      refresh();
   }

   @Override
   public void onID3TagChanged() {

   }

   /**
    * Converts a child position to an adapter index. In the grid each header fills a whole row, so
    * with 3 columns and 1 header, child 7 maps to index 4; the list subtracts the header count.
    * Negative results are clamped to 0, so header positions map to the first composer. Returns the
    * name's first character, or an empty string for a null or empty name.
    */
   @Override
   public String getSectionName(int childposition) {
      int pos = 0;
      if (mShowAsGrid) {
         int headerViewCount = ((HeaderGridView) mListView).getHeaderViewCount();
         pos = childposition - ((HeaderGridView) mListView).getNumColumns() * headerViewCount;
      } else {
         pos = childposition - ((ListView) mListView).getHeaderViewsCount();
      }
      if (pos < 0) {
         pos = 0;
      }
      Composer composer = mAdapter.getItem(pos);
      String name = composer.mComposerName;
      return (TextUtils.isEmpty(name))? "" : Character.toString(name.charAt(0));
   }
}
