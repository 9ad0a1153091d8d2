/*
 * Lists folders from FolderLoader in a ListView with a quick-scroll bar. Loader 30 starts only
 * with read-storage permission, either in onActivityCreated or again in onResume if no loader
 * exists yet. Tapping a folder opens FolderContentActivity with the folder's ids and name. The
 * options menu offers local search, hiding folders, feedback and media scan. Returning from the
 * hide-folders screen with RESULT_OK restarts the loader. The player-event callbacks do nothing
 * here.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.R;
import com.teltario.music.adapter.CategoryListAdapter;
import com.teltario.music.loader.FolderLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.Category;
import com.teltario.music.ui.FolderContentActivity;
import com.teltario.music.ui.HideFoldersActivity;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.List;

public class FolderListFragment extends BaseFragment implements
        android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, ViewPositionListener, QuickScrollListener {
    /**
     * Set in onCreateView and used by the click, section-name and refresh paths.
     */
    protected ListView listView;
    /**
     * Created in onCreate, so it already exists when onCreateView attaches it to the list.
     */
    protected CategoryListAdapter folderAdapter;

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, android.os.Bundle args) {
        // Ignores the id and args and returns a new FolderLoader for any request.
        return new FolderLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Without permission no loader starts here; onResume checks again.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // If a loader with id 30 already exists, the LoaderManager reuses it instead of
            // creating another.
            getLoaderManager().initLoader(30, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 860 is the request code onOptionsItemSelected uses when it opens
            // HideFoldersActivity; a cancelled result leaves the list as it is.
            case 860:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }

        // Runs for every request code, including 860.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderAdapter = new CategoryListAdapter(getActivity(), R.layout.item_folder_view, this);
        // Outside pick mode, opening this screen stores the app's current version code under the
        // folders-pressed preference.
        if (!pickMode) {
            Activity act = getActivity();
            PreferenceStore.getInstance(act).setIntPref(
                    "feature_folders_pressed_vcode",
                    MusicUtils.getVersionCode(act));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 15 is handled in onOptionsItemSelected by opening the local query.
        MenuItem localQueryItem = menu.add(0, 15, 0,
                R.string.asus_media_title_local_library);
        localQueryItem.setIcon(R.drawable.asus_search_btn_local);
        localQueryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        inflater.inflate(R.menu.view_option_menu, menu);
        // Build the menus
        actionMenuController.reset();
        // Id 60 opens HideFoldersActivity for a result with request code 860.
        actionMenuController.add(60, R.string.hide_folders);
        final Activity activity = getActivity();
        MusicUtils.addDeviceMenuItem(actionMenuController);
        MusicUtils.addMenuItems(actionMenuController);

        // The listener passes every selection back to onOptionsItemSelected below.
        actionMenuController.setItemListener(new OptionsMenuListener(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Stored in the inherited rootView field, which onLoadFinished uses to find the empty
        // view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_folder_list, null);

        listView = (ListView) rootView.findViewById(R.id.fragment_listview);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(this);
        quickScroll = (QuickScroll) rootView.findViewById(R.id.quickscroll_fastscroll);
        // Passes this fragment as the QuickScrollListener, so getSectionName supplies the letters
        // shown while scrolling.
        quickScroll.init(3, listView, this, 1);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used without a header offset. The Category fields are reused: year
        // carries the parent id, sortTitle the folder name and rating the storage id.
        Category folder = folderAdapter.getItem(position);
        int parentId = folder.year;
        String folderName = folder.sortTitle;
        int storageId = folder.rating;

        Bundle data = new Bundle();
        // The parent id is sent as a string; the storage id is sent as an int.
        data.putString("folder_parent_id", String.valueOf(parentId));
        data.putString("folder_name", folderName);
        data.putInt("storage_id", storageId);
        Intent intent = new Intent(getActivity(), FolderContentActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case 15:
                MusicUtils.openLocalQuery(getActivity());
                break;
            case 60:
                Intent intent = new Intent(getActivity(), HideFoldersActivity.class);
                startActivityForResult(intent, 860);
                break;
            case 2100:
                MusicUtils.initFeedbackHelper(getActivity());
                break;
            case 2110:
                MusicUtils.showMediaScanDialog(getActivity());
                break;
            // Stores the options-menu version, then falls through so the base class also handles
            // the item.
            case R.id.color_theme_banner_item:
                ColorThemeBanner.storeOptionsMenuVersion(getActivity());
                // falls through to the base handling
            default:
                // Any id not listed here goes to BaseFragment, and its result is returned.
                handled = super.onOptionsItemSelected(menuItem);
                break;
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

        // A null loader means none was started, for example because permission was missing in
        // onActivityCreated.
        android.support.v4.content.Loader folderLoader = getLoaderManager()
                .getLoader(30);
        if (folderLoader == null) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                getLoaderManager().initLoader(30, null, this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the fragment arguments into the saved state, or adds nothing when there are none.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // Unchecked cast: FolderLoader's result must be a List of Category.
        List<Category> folders = (List<Category>) data;
        // Clearing first makes a reload replace the rows instead of appending to them.
        folderAdapter.clear();
        // With no folders, the scroll bar is hidden and the layout's empty view is attached;
        // otherwise the bar is shown and the list filled.
        if (folders.isEmpty()) {
            quickScroll.setVisibility(View.INVISIBLE);
            View emptyView = rootView.findViewById(R.id.empty_view);
            listView.setEmptyView(emptyView);
        } else {
            quickScroll.setVisibility(View.VISIBLE);
            folderAdapter.addAll(folders);
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        folderAdapter.clear();
    }

    @Override
    public final String getSectionName(int position) {
        // Positions include header rows, so subtract them and clamp at 0. With one header,
        // position 0 gives -1, which becomes 0, and position 3 gives index 2.
        int index = position - listView.getHeaderViewsCount();
        index = index < 0 ? 0 : index;
        String sectionTitle = folderAdapter.getItem(index).sortTitle;
        // Uses the first character of the sort title, for example "Music" gives "M", and "" for a
        // null or empty title.
        sectionTitle = TextUtils.isEmpty(sectionTitle) ? "" : Character.toString(sectionTitle
                .charAt(0));
        return sectionTitle;
    }

    /**
     * The callbacks from here to onPlayStateChanged need no action on this screen and are left
     * empty.
     */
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
    public final void onTagsChanged() {
    }

    @Override
    public void showItemMenu(View anchor, int position) {
    }

    @Override
    public final void onMetaChanged() {
    }

    @Override
    public final void onPlayStateChanged() {
    }

    private void refresh() {
        listView.setSelection(0);
        // Blocks the calling thread for 10 ms between scrolling to the top and notifying the
        // adapter.
        SystemClock.sleep(10);
        folderAdapter.notifyDataSetChanged();
        // Discards loader 30 and builds a new one through onCreateLoader, which ignores the
        // arguments passed here.
        getLoaderManager().restartLoader(30, getArguments(), this);
    }

    @Override
    public void onReload() {
        refresh();
    }
}
