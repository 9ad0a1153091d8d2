/*
 * Lists the tracks of one album, chosen by the hosting activity's intent extras, below a header
 * with the album and artist titles, the track count, the total time and the album art. onCreate
 * reads the extras and builds the adapter, onCreateView binds it and adds the header, and loader
 * 50 (a TrackLoader for the album and artist ids) starts only once READ_EXTERNAL_STORAGE is
 * granted. Each load result replaces the adapter rows and refreshes the header. Row popups store
 * selectedPosition, which the menu handlers and the single-track playlist result read later.
 * Options actions and item clicks act on a snapshot of all rows.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.teltario.music.adapter.TrackListAdapter;
import com.teltario.music.loader.TrackLoader;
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

public class AlbumDetailFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ViewPositionListener {
    private String albumId;
    private String albumName;
    private String artistName;
    private String artistId;
    /**
     * Adapter position of the row whose popup was last opened; only showItemMenu assigns it, so
     * later menu and playlist-result handling act on whatever row sits at this index then.
     */
    private int selectedPosition;
    private TextView albumTitle;
    private TextView artistView;
    private TextView trackCountView;
    private ImageView albumArt;
    private TextView headerText;
    private View headerDivider;

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // An empty result finishes the hosting activity, so no empty album screen stays open after
        // a load; otherwise rows are replaced rather than appended, and onSelectionChanged
        // refreshes the header count, time and art.
        List result = (List) data;
        if (result.isEmpty()) {
            getActivity().finish();
        }
        else {
            adapter.clear();
            List<TrackSource> convResult = TrackSource.fromLibraryItems(result);
            adapter.addAll(convResult);
            this.onSelectionChanged();
        }
    }

    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        // Inflated against listView without attaching; once added, it counts in
        // getHeaderViewsCount, which onItemClick subtracts from adapter positions.
        headerView = inflater.inflate(R.layout.album_detail_header, listView, false);
        albumTitle = (TextView) headerView.findViewById(R.id.album_name);
        artistView = (TextView) headerView.findViewById(R.id.artist_name);
        trackCountView = (TextView) headerView.findViewById(R.id.summary);
        albumArt = (ImageView) headerView.findViewById(R.id.track_icon);
        headerDivider = headerView.findViewById(R.id.panel_divider);
        View playSection = headerView.findViewById(R.id.playAll);
        playSection.setOnClickListener(new AlbumDetailPlayAllListener(this));
        headerText = (TextView) headerView.findViewById(R.id.track_play_all);
        // titleView and actionButton are inherited fields; titleView is the header's total-time
        // label that onSelectionChanged fills from the track list.
        titleView = (TextView) headerView.findViewById(R.id.total_time);
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.playCurrent);
        // onShuffleChanged later refreshes this same button and text pair.
        TrackActions.bindRepeatButton(getActivity(), actionButton, headerText);
        albumTitle.setText(MusicStringUtils.getDisplayTitle(getActivity(), albumName));
        artistView.setText(MusicStringUtils.getDisplayArtist(getActivity(), artistName));
        ThemeUtils.applyTextColor(headerText);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(playSection);
        ThemeUtils.applyTextTertiaryColor(albumTitle);
        ThemeUtils.applyTextTertiaryColor(artistView);
        ThemeUtils.applyTextTertiaryColor(trackCountView);
        ThemeUtils.applyPanelBackground(headerDivider);
        listView.addHeaderView(headerView);
        listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView, playSection));
    }

    @Override
    public final void onMetaChanged() {
        // Redraws every visible row against the new playback state; the row data itself is not
        // reloaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayStateChanged() {
        adapter.notifyDataSetChanged();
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
        TrackActions.updateRepeatButton(actionButton, headerText);
    }

    @Override
    public void onReload() {
        // Scrolls to the top, blocks the calling thread for 10 ms, redraws the current rows, then
        // restarts loader 50; onCreateLoader ignores the arguments passed and builds from albumId
        // and artistId.
        listView.setSelection(0);
        SystemClock.sleep(10);
        adapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(50, getArguments(), this);
    }

    @Override
    public final void onTagsChanged() {
    }

    @Override
    protected void onSelectionChanged() {
        // Skipped until createAdapter has run. albumId must parse as a long: a null or non-numeric
        // id makes Long.valueOf throw NumberFormatException.
        if (adapter != null) {
            int count = adapter.getCount();
            trackCountView.setText(MusicStringUtils.getTrackCountText(getActivity(), count));
            TrackActions.showTotalDuration(getActivity(), titleView, adapter.snapshotItems());
            AlbumArtUtils.loadAlbumArt(Long.valueOf(albumId).longValue(), albumArt, R.drawable.album_art_placeholder);
        }
    }

    protected void createAdapter() {
        this.adapter = new TrackListAdapter(getActivity(), this);
    }

    @Override
    public void showItemMenu(View view, int position) {
        // The position is stored because the item handlers look the track up again by this index
        // rather than receiving it.
        selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        adapter.getItem(selectedPosition);
        // Item ids 1, 3, 17, 18, 20, 21 and 10 are the cases handled in onContextItemSelected; 18
        // is added only when MusicUtils.isFeatureEnabled() returns true.
        menu.add(0, 1, 0, R.string.asus_play_next);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        menu.add(0, 17, 0, R.string.edit_info);
        if (MusicUtils.isFeatureEnabled()) {
            menu.add(0, 18, 0, R.string.edit_lyrics);
        }
        menu.add(0, 20, 0, R.string.share);
        menu.add(0, 21, 0, R.string.set_as);
        menu.add(0, 10, 0, R.string.delete_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenuListener(this));
        popupMenu.show();
    }

    @Override
    public final android.support.v4.content.Loader<List<Track>> onCreateLoader(int id, android.os.Bundle args) {
        // Both id and args are ignored; the loader is built from the fields set in onCreate.
        TrackLoader tl = new TrackLoader(getActivity(), albumId);
        tl.setArtistId(artistId);
        return tl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Without the storage permission no load starts here and the list stays empty until
        // onResume finds the permission granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
            getLoaderManager().initLoader(50, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 3 and 4 are the ones passed to showAddToPlaylistDialog: 3 adds the single popup
        // row, 4 adds every row from the options menu. A result other than RESULT_OK is dropped,
        // and any other code goes to the base class.
        switch (requestCode) {
            case 3:
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> tracks = new ArrayList<>();
                    if (requestCode == 3) {
                        tracks.add(adapter.getItem(selectedPosition));
                    } else {
                        tracks = adapter.snapshotItems();
                    }
                    // A missing playlist_id extra yields -1, which is passed to
                    // addTracksToPlaylist as is.
                    long playlistId = data.getLongExtra("playlist_id", -1L);
                    String playlistName = data.getStringExtra("playlist_name");
                    PlaylistUtils.addTracksToPlaylist(getActivity(), tracks, playlistId);
                }
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The track is resolved before the switch, so the row must still be at selectedPosition;
        // every id, handled or not, returns true.
        TrackSource track = adapter.getItem(selectedPosition);
        switch (item.getItemId()) {
            case 1: {
                TrackActions.playNext(getActivity(), track);
            }
            break;
            case 3: {
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
            }
            break;
            case 20: {
                MusicUtils.shareTrack(getActivity(), track);
            }
            break;
            case 21: {
                AlbumDetailTrackDialogListener handler = new AlbumDetailTrackDialogListener(this, track);
                // The ringtone chooser opens here only when checkCtaPermission returns true;
                // otherwise the handler passed in is left to act.
                if (MusicUtils.checkCtaPermission(getActivity(), handler)) {
                    MusicUtils.showRingtoneChooser(getActivity(), track.audioId, track.mTitle);
                }
            }
            break;
            case 17: {
                // Only the edit-info case fills extraInfo before opening the editor; case 18 opens
                // the same editor with the flag set to true.
                track.extraInfo = TrackActions.getExtraInfo(getActivity(), track);
                MusicUtils.openEditor(getActivity(), track, false);
            }
            break;
            case 18: {
                MusicUtils.openEditor(getActivity(), track, true);
            }
            break;
            case 10: {
                MusicDataUtils.confirmDeleteTrack(getActivity(), track);
            }
            break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.createAdapter();
        // Reads the activity intent's extras, not the fragment arguments, so the intent must carry
        // an extras bundle; a missing key leaves its field null.
        Bundle args = getActivity().getIntent().getExtras();
        this.albumId = args.getString("album_id", null);
        this.albumName = args.getString("album_name", null);
        this.artistName = args.getString("artist_name", null);
        this.artistId = args.getString("artist_id", null);
        if (this.albumName != null) {
            this.getActivity().setTitle(MusicStringUtils.getDisplayTitle(getActivity(), albumName));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_detail_options, menu);
        // Ids 2, 4 and 12 added to the controller match cases in onOptionsItemSelected, which also
        // handles id 15.
        actionMenuController.reset();
        actionMenuController.add(2, R.string.menu_play_all);
        actionMenuController.add(4, R.string.menu_add_all_to_playlist);
        actionMenuController.add(12, R.string.delete_all);
        MusicUtils.addMenuItems(actionMenuController);
        actionMenuController.setItemListener(new AlbumDetailOptionsMenuListener(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the adapter is set before onInflateHeader adds the header
        // view.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.album_detail_list, null);
        this.listView = (ListView)view.findViewById(R.id.browse_view);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.setHasOptionsMenu(true);
        onInflateHeader(inflater);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int adapter_pos, long id) {
        // Adapter positions count header rows first. With one header, position 0 is the header,
        // giving -1 and no action, while position 3 plays the snapshot starting at track index 2.
        int list_pos = adapter_pos - listView.getHeaderViewsCount();
        if (list_pos >= 0) {
            ArrayList<TrackSource> tracks = adapter.snapshotItems();
            TrackActions.playTracks(getActivity(), tracks, list_pos, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // The snapshot is taken before the switch for every item, and each handled case acts on
        // all rows.
        ArrayList<TrackSource> tracks = adapter.snapshotItems();
        switch (item.getItemId()) {
            case 2: {
                TrackActions.playAll(getActivity(), tracks);
            }
            break;
            case 4: {
                PlaylistUtils.showAddToPlaylistDialog(this, tracks, 4);
            }
            break;
            case 15: {
                MusicUtils.openLocalQuery(getActivity());
            }
            break;
            case 12: {
                MusicDataUtils.confirmDeleteTracks(getActivity(), tracks);
            }
            break;
            default: {
                consumed = super.onOptionsItemSelected(item);
            }
            break;
        }
        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initialize the loader if it does not exist yet
        if (getLoaderManager().getLoader(50) == null && android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Reached when onActivityCreated skipped the load for lack of permission and the
            // permission has since been granted.
            getLoaderManager().initLoader(50, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the fragment arguments into the saved state; with no arguments an empty bundle is
        // merged, which adds nothing.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops all rows so the adapter keeps no data from the reset loader.
        adapter.clear();
    }
}
