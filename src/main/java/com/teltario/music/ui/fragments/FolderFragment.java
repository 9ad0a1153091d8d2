/*
 * Lists the tracks of one folder under a header showing track count, total duration and album art;
 * the folder's parent id, name and storage id come from the hosting activity's intent. Loader 50
 * fetches the tracks with FolderTrackLoader once read-storage permission is granted.
 * onLoadFinished then fills the adapter, refreshes the header and starts a sample-rate query whose
 * answer arrives through mHandler. Taps, the header play-all view, the options menu and the
 * per-item popup all act on adapter snapshots. The popup's selectedPosition is read later by
 * onContextItemSelected and onActivityResult, and an empty load finishes the activity.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.TrackSourceAdapter;
import com.teltario.music.loader.FolderTrackLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ViewPositionListener {
    /**
     * Receives the sample-rate query result started in onLoadFinished; FolderHandler uses this
     * fragment's listView to reveal indicator views.
     */
    private final Handler mHandler = new FolderHandler(this);
    private TextView nameView;
    private TextView typeView;
    private TextView countView;
    private ImageView albumArt;
    private View headerDivider;

    private TextView headerTitle;

    /**
     * Stays -1 until a load succeeds, then holds the first track's album id, which
     * onSelectionChanged uses for the header art.
     */
    private long albumId = -1;
    /**
     * Parsed with Long.valueOf in onCreateLoader, so it must hold a decimal number; null or any
     * other text throws NumberFormatException there.
     */
    private String folderParentId;
    private String folderName;
    /**
     * -1 when the intent has no storage_id extra; passed to the loader unchanged.
     */
    private int storageId;
    /**
     * Adapter index set by showItemMenu and read later by onContextItemSelected and by the
     * request-code-3 result. A reload in between can make it name a different track.
     */
    private int selectedPosition;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);

        // Without the permission no loader starts here; onResume retries for as long as no loader
        // with id 50 exists.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            getLoaderManager().initLoader(50, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<TrackSource> availableTrackList;

        // Codes 3 and 4 are the request codes this fragment passes to showAddToPlaylistDialog from
        // the item popup and from the options menu.
        switch (requestCode) {
            case 3:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 3) {
                        availableTrackList = new ArrayList<TrackSource>();
                        // Single-track case: re-reads the track chosen in showItemMenu rather than
                        // using the list that was given to the dialog.
                        availableTrackList.add(adapter.getItem(selectedPosition));
                    } else {
                        availableTrackList = adapter.snapshotItems();
                    }

                    // With RESULT_OK the returned Intent is dereferenced directly, so the picker
                    // must return one; a missing playlist_id gives -1.
                    long playlistId = data.getLongExtra("playlist_id", -1);
                    String playlistName = data.getStringExtra("playlist_name");

                    PlaylistUtils.addTracksToPlaylist(getActivity(), availableTrackList, playlistId);
                }
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        // The track is fetched before dispatch, so every id acts on the row picked in
        // showItemMenu, and unknown ids still return true.
        TrackSource trackDetail = adapter.getItem(selectedPosition);

        switch (menuitem.getItemId()) {
            case 21:
                // When checkCtaPermission returns true the chooser opens at once; otherwise the
                // same chooser opens from this listener's onClick.
                FolderTrackDialogListener folderTrackDialogListener = new FolderTrackDialogListener(this, trackDetail);
                if (MusicUtils.checkCtaPermission(this.getActivity(), folderTrackDialogListener))
                    MusicUtils.showRingtoneChooser(this.getActivity(), trackDetail.audioId, trackDetail.mTitle);
                break;

            case 17:
                // Extra info is loaded into the track before the editor opens with false; id 18
                // opens it with true and skips this step.
                trackDetail.extraInfo = TrackActions.getExtraInfo(getActivity(), trackDetail);
                MusicUtils.openEditor(getActivity(), trackDetail, false);
                break;

            case 18:
                MusicUtils.openEditor(getActivity(), trackDetail, true);
                break;

            case 1:
                TrackActions.playNext(getActivity(), trackDetail);
                break;

            case 3:
                // Request code 3 brings the picked playlist back to onActivityResult.
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(trackDetail), 3);
                break;

            case 10:
                MusicDataUtils.confirmDeleteTrack(getActivity(), trackDetail);
                break;

            case 20:
                MusicUtils.shareTrack(getActivity(), trackDetail);
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The adapter must exist before onCreateView binds it to the list.
        createAdapter();

        // Extras come from the hosting activity's intent, not from fragment arguments; the
        // activity must be started with extras or the next line throws.
        Bundle bundle1 = getActivity().getIntent().getExtras();
        folderParentId = bundle1.getString("folder_parent_id", null);
        folderName = bundle1.getString("folder_name", null);
        storageId = bundle1.getInt("storage_id", -1);
        getActivity().setTitle(folderName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.album_detail_options, menu);

        // The controller is given ids 2 and 4, which onOptionsItemSelected handles; its selections
        // return there through FolderOptionsItemListener.
        actionMenuController.reset();
        actionMenuController.add(2, R.string.menu_play_all);
        actionMenuController.add(4, R.string.menu_add_all_to_playlist);
        MusicUtils.addMenuItems(actionMenuController);
        actionMenuController.setItemListener(new FolderOptionsItemListener(this));

        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Inflated without a parent. The list inside is bound to the adapter made in onCreate.
        ViewGroup viewgroup1 = (ViewGroup) layoutinflater.inflate(R.layout.album_detail_list, null);

        listView = (ListView) viewgroup1.findViewById(R.id.browse_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Builds and attaches the header, which needs folderName to have been read in onCreate.
        onInflateHeader(layoutinflater);

        return viewgroup1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
        // Removes the header offset so position indexes the adapter. With one header, tapping list
        // position 3 plays adapter index 2; tapping the header gives -1 and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position >= 0)
            TrackActions.playTracks(getActivity(), adapter.snapshotItems(), position, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Every branch below works on this one snapshot of the current adapter items.
        ArrayList<TrackSource> availableTrackList = adapter.snapshotItems();

        switch (menuitem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuitem);

            case 2:
                TrackActions.addToQueue(getActivity(), availableTrackList);
                return true;

            case 4:
                // Request code 4 returns to onActivityResult, which takes a fresh snapshot rather
                // than reusing this list.
                PlaylistUtils.showAddToPlaylistDialog(this, availableTrackList, 4);
                return true;

            case 12:
                MusicDataUtils.confirmDeleteTracks(getActivity(), availableTrackList);
                return true;

            case 15:
                MusicUtils.openLocalQuery(getActivity());
                break;
        }
        return true;
    }

    @Override
    protected void onInflateHeader(LayoutInflater layoutinflater) {
        // Inflated against listView for layout parameters but not attached; addHeaderView at the
        // end attaches it.
        headerView = layoutinflater.inflate(R.layout.album_detail_header, listView, false);

        nameView = (TextView) headerView.findViewById(R.id.album_name);
        typeView = (TextView) headerView.findViewById(R.id.artist_name);
        countView = (TextView) headerView.findViewById(R.id.summary);
        albumArt = (ImageView) headerView.findViewById(R.id.track_icon);
        headerDivider = headerView.findViewById(R.id.panel_divider);

        View playAllView = headerView.findViewById(R.id.playAll);
        playAllView.setOnClickListener(new PlayAllListener(this));

        headerTitle = (TextView) headerView.findViewById(R.id.track_play_all);
        // titleView and actionButton are inherited fields that onSelectionChanged and
        // onShuffleChanged update later.
        titleView = (TextView) headerView.findViewById(R.id.total_time);
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.playCurrent);

        TrackActions.bindRepeatButton(getActivity(), actionButton, headerTitle);

        nameView.setText(MusicStringUtils.getDisplayTitle(getActivity(), folderName));
        // The second header line is hidden, so only the folder name shows.
        typeView.setVisibility(View.GONE);

        ThemeUtils.applyTextColor(headerTitle);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(playAllView);
        ThemeUtils.applyTextTertiaryColor(nameView);
        ThemeUtils.applyTextTertiaryColor(typeView);
        ThemeUtils.applyTextTertiaryColor(countView);
        ThemeUtils.applyPanelBackground(headerDivider);

        listView.addHeaderView(headerView);
        listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView, playAllView));
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        List<Track> tackInfoList = (List<Track>) data;
        // Cleared first so a new result never appends to old rows.
        adapter.clear();

        if (tackInfoList.isEmpty()) {
            // An empty folder closes the hosting activity instead of showing an empty list.
            getActivity().finish();
        } else {
            // add new adapter item
            List<TrackSource> tackSourceList = TrackSource.fromLibraryItems(tackInfoList);
            adapter.addAll(tackSourceList);

            // get new folder id
            albumId = tackInfoList.get(0).albumId;

            // refresh controls on last
            onSelectionChanged();

            // query sample rates; the result is handled by mHandler
            MusicDataUtils.querySampleRates(tackInfoList, mHandler);
        }
    }

    @Override
    public void onReload() {
        // Forces the adapter to redraw, scrolls to the top and sleeps the calling thread 10 ms
        // before notifying, then restarts the loader.
        adapter.setForceUpdate(true);
        listView.setSelection(0);
        SystemClock.sleep(10);
        adapter.notifyDataSetChanged();
        // onCreateLoader ignores its Bundle, so passing getArguments here loads the same folder as
        // initLoader did with null.
        getLoaderManager().restartLoader(50, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the loader only if none exists yet, which covers permission granted after
        // onActivityCreated skipped it.
        if (getLoaderManager().getLoader(50) == null)
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                getLoaderManager().initLoader(50, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Copies the fragment arguments into the saved state, or adds nothing when there are none.
        Bundle bundle1 = getArguments() != null ? getArguments() : new Bundle();
        bundle.putAll(bundle1);
    }

    @Override
    protected void onSelectionChanged() {
        // Guards against a missing adapter. The header views must already exist, which holds when
        // this is called from onLoadFinished.
        if (!(adapter == null)) {
            int size = adapter.getCount();
            countView.setText(MusicStringUtils.getTrackCountText(getActivity(), size));
            TrackActions.showTotalDuration(getActivity(), titleView, adapter.snapshotItems());

            AlbumArtUtils.loadAlbumArt(Long.valueOf(this.albumId), albumArt, R.drawable.album_art_placeholder);
        }
    }

    @Override
    public final void onPlayStateChanged() {            
    	// Unlike onReload, these refreshes keep forced updates off and only redraw the rows.
    	adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onMetaChanged() {
    	adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onShuffleChanged() {
        TrackActions.updateRepeatButton(actionButton, titleView);
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onTagsChanged() {
    }

    @Override
    public final void onQueueChanged() {
    }

    @Override
    public final void onFavoriteChanged() {
    }

    protected void createAdapter() {
        adapter = new TrackSourceAdapter(getActivity(), this);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
    	// A loader reset empties the list but leaves albumId and the header text as last set.
    	adapter.clear();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // Stored for onContextItemSelected, which runs when ContextMenuListener forwards the popup
        // click.
        selectedPosition = position;
        PopupMenu popupmenu = new PopupMenu(getActivity(), view);
        Menu menu = popupmenu.getMenu();
        adapter.getItem(selectedPosition);

        menu.add(0, 1, 0, R.string.asus_play_next);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        menu.add(0, 17, 0, R.string.edit_info);
        // Id 18 is offered only when MusicUtils.isFeatureEnabled returns true.
        if (MusicUtils.isFeatureEnabled())
            menu.add(0, 18, 0, R.string.edit_lyrics);
        menu.add(0, 20, 0, R.string.share);
        menu.add(0, 21, 0, R.string.set_as);
        menu.add(0, 10, 0, R.string.delete_item);

        popupmenu.setOnMenuItemClickListener(new ContextMenuListener(this));
        popupmenu.show();
    }

    @Override
    public final android.support.v4.content.Loader<List<Track>> onCreateLoader(int id, android.os.Bundle args) {
        // Builds a new loader from the intent fields each time; id and args are not read.
        return new FolderTrackLoader(this.getActivity(), Long.valueOf(folderParentId), storageId);
    }
}
