/*
 * Shows the tracks of one genre, whose ids and name come from the host activity's intent extras.
 * The tracks are loaded by GenreTrackLoader as loader 16 once read-storage permission is granted.
 * Loaded tracks become TrackSource items in the adapter, the header shows count, duration and
 * album art, and a sample-rate query reports to CoverHandler through mHandler. An empty result
 * finishes the activity. Row popups and add-to-playlist results use selectedPosition, with request
 * code 3 for one track and 4 for all tracks.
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
import com.teltario.music.loader.GenreTrackLoader;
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

public class TrackListFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, ViewPositionListener {
    /**
     * Bound to this fragment and handed to querySampleRates in onLoadFinished; it reacts to
     * message 100 by showing cover views.
     */
    private final Handler mHandler = new CoverHandler(this);

    /**
     * Read from the "album_id" extra and parsed with Long.valueOf in onSelectionChanged, so it
     * must be a numeric string; null or non-numeric text throws NumberFormatException there.
     */
    private String albumId;
    /**
     * Set by showItemMenu; read by onContextItemSelected and by request code 3 in
     * onActivityResult.
     */
    private int selectedPosition;

    private String genreId;
    private String genreName;
    /**
     * Passed to GenreTrackLoader together with the genre id.
     */
    private long[] unknownIds;

    private TextView titleText;
    private TextView artistText;
    private TextView countText;
    private ImageView coverImage;
    private View headerDivider;
    private TextView playAllText;

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, android.os.Bundle args) {
        // Long.valueOf throws NumberFormatException here if the "genre_id" extra is missing or not
        // numeric.
        return new GenreTrackLoader(getActivity(), Long.valueOf(genreId), unknownIds);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(16, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 3:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> trackList;
                    // Code 3 comes from the row popup and adds only the track at selectedPosition.
                    // Code 4 comes from the options menu and adds every track.
                    if (requestCode == 3) {
                        trackList = new ArrayList<TrackSource>();
                        trackList.add(adapter.getItem(selectedPosition));

                    } else {
                        trackList = adapter.snapshotItems();
                    }
                    // -1 when the result carries no playlist id; the value is passed on unchanged.
                    long selectedId = intent.getLongExtra("playlist_id", -1);
                    String selectedName = intent.getStringExtra("playlist_name");
                    PlaylistUtils.addTracksToPlaylist(getActivity(), trackList, selectedId);
                }
                break;
            default:
                // Only codes other than 3 and 4 reach the base class.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is resolved from selectedPosition before the switch, so showItemMenu must have
        // run first.
        TrackSource trackSource = adapter.getItem(selectedPosition);
        switch (item.getItemId()) {
            case 10:
                MusicDataUtils.confirmDeleteTrack(getActivity(), trackSource);
                break;
            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(trackSource), 3);
                break;
            case 17:
                // Edit-file mode (false) first attaches extra info to the track; tag mode (true)
                // at id 18 opens the editor without it.
                trackSource.extraInfo = TrackActions.getExtraInfo(getActivity(), trackSource);
                MusicUtils.openEditor(getActivity(), trackSource, false);
                break;
            case 18:
                MusicUtils.openEditor(getActivity(), trackSource, true);
                break;
            case 20:
                MusicUtils.shareTrack(getActivity(), trackSource);
                break;
            case 1:
                TrackActions.playNext(getActivity(), trackSource);
                break;
            case 21:
                TrackRingtoneListener callback = new TrackRingtoneListener(this, trackSource);
                // The chooser opens directly only when the check returns true; otherwise the
                // callback built above is handed to the check.
                if (MusicUtils.checkCtaPermission(getActivity(), callback)) {
                    MusicUtils.showRingtoneChooser(getActivity(),
                            trackSource.audioId,
                            trackSource.mTitle);
                }
                break;
        }

        // Every id, including ones not listed, is reported as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAdapter must run before onCreateView sets the adapter on the list.
        createAdapter();
        // getExtras returns null for an intent without extras, which makes the reads below throw.
        Bundle extras = getActivity().getIntent().getExtras();

        genreId = extras.getString("genre_id", null);
        genreName = extras.getString("genre", null);
        albumId = extras.getString("album_id", null);
        unknownIds = extras
                .getLongArray("genre_unknow_ids");

        // The same display name is also shown in the header.
        String title = MusicStringUtils.getDisplayGenre(getActivity(), genreName);
        getActivity().setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.view_option_menu, menu);
        // Build the menus: play all, add all to a playlist
        actionMenuController.reset();
        // Ids 2 and 4 are handled in onOptionsItemSelected; 4 opens the playlist dialog with
        // request code 4.
        actionMenuController.add(2, R.string.menu_play_all);
        actionMenuController.add(4, R.string.menu_add_all_to_playlist);

        MusicUtils.addMenuItems(actionMenuController);
        actionMenuController.setItemListener(new OptionsMenuForwarder(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tracklist, null);
        listView = (ListView) rootView.findViewById(R.id.fragment_listview);
        // The adapter already exists because createAdapter runs in onCreate.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        // Adds the genre header to this list, after which list positions are offset by the header
        // count.
        onInflateHeader(inflater);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header offset. With one header, tapping it gives -1 and is ignored, and
        // position 1 plays the track at index 0.
        position -= listView.getHeaderViewsCount();
        if (position >= 0) {
            ArrayList<TrackSource> tracksList = adapter.snapshotItems();
            // Plays the whole snapshot, starting at the tapped track.
            TrackActions.playTracks(getActivity(), tracksList, position, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        // The snapshot is taken for every item, including ones handed to the base class.
        ArrayList<TrackSource> tracksList = adapter.snapshotItems();
        switch (menuItem.getItemId()) {
            case 15:
                MusicUtils.openLocalQuery(getActivity());
                break;
            case 12:
                MusicDataUtils.confirmDeleteTracks(getActivity(), tracksList);
                break;
            case 4:
                PlaylistUtils.showAddToPlaylistDialog(this, tracksList, 4);
                break;
            case 2:
                TrackActions.playAll(getActivity(), tracksList);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        android.support.v4.content.Loader trackLoader = getLoaderManager().getLoader(16);
        // Starts the loader late if permission was missing during onActivityCreated.
        if (trackLoader == null) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getLoaderManager().initLoader(16, null, this);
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
        // Unchecked cast: GenreTrackLoader's result must be a List of Track.
        List<Track> tracks = (List<Track>) data;
        adapter.clear();
        if (tracks.isEmpty()) {
            // A genre with no tracks closes the host activity instead of showing an empty list.
            getActivity().finish();
        } else {
            List<TrackSource> tracksources = TrackSource.fromLibraryItems(tracks);
            adapter.addAll(tracksources);
            // Runs after addAll so the header count and duration describe the new items.
            onSelectionChanged();
            // Queries the raw Track list; CoverHandler later compares each path's cached rate with
            // 80000.
            MusicDataUtils.querySampleRates(tracks, mHandler);
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.clear();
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

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onShuffleChanged() {
        // Updates the header's repeat button and text from the current player state.
        TrackActions.updateRepeatButton(actionButton, playAllText);
    }

    @Override
    public void onReload() {
        // Force-update stays on until onMetaChanged or onPlayStateChanged turns it off.
        adapter.setForceUpdate(true);
        listView.setSelection(0);
        // Blocks the calling thread for 10 ms between scrolling to the top and notifying the
        // adapter.
        SystemClock.sleep(10);
        adapter.notifyDataSetChanged();
        // Discards loader 16 and builds a new one through onCreateLoader, which reads the fields
        // rather than these arguments.
        getLoaderManager().restartLoader(16, getArguments(), this);
    }

    @Override
    public final void onMetaChanged() {
        // Turns off the force-update flag that onReload set.
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayStateChanged() {
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onTagsChanged() {
    }

    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.list_item_genre_header, listView, false);
        titleText = (TextView) headerView.findViewById(R.id.genre_name);
        artistText = (TextView) headerView.findViewById(R.id.artist_name);
        countText = (TextView) headerView.findViewById(R.id.track_count);
        coverImage = (ImageView) headerView.findViewById(R.id.cover_image);
        headerDivider = headerView.findViewById(R.id.header_divider);
        View playAll = headerView.findViewById(R.id.play_all);
        playAll.setOnClickListener(new PlayAllClickListener(this));

        playAllText = (TextView) headerView.findViewById(R.id.play_all_text);
        // titleView and actionButton are inherited fields; onSelectionChanged later writes the
        // total duration into titleView.
        titleView = (TextView) headerView.findViewById(R.id.play_all_info);
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.play_all_button);
        TrackActions.bindRepeatButton(getActivity(), actionButton, playAllText);
        titleText.setText(MusicStringUtils.getDisplayGenre(getActivity(), genreName));
        // The artist line is always hidden for a genre header.
        artistText.setVisibility(View.GONE);

        ThemeUtils.applyTextColor(playAllText);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(playAll);
        ThemeUtils.applyTextTertiaryColor(titleText);
        ThemeUtils.applyTextTertiaryColor(artistText);
        ThemeUtils.applyTextTertiaryColor(countText);
        ThemeUtils.applyPanelBackground(headerDivider);

        listView.addHeaderView(headerView);
        // The key listener connects the list's Enter key to the play-all view.
        listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView,playAll));
    }
    @Override
    protected void onSelectionChanged() {
        // countText and titleView come from the header, so onInflateHeader must have run before
        // this.
        if (adapter != null) {
            int num = adapter.getCount();
            countText.setText(MusicStringUtils.getTrackCountText(getActivity(), num));
            TrackActions.showTotalDuration(getActivity(), titleView, adapter.snapshotItems());
            // albumId is parsed on every call; popup_bg_default is the placeholder image.
            AlbumArtUtils.loadAlbumArt(Long.valueOf(albumId), coverImage,
                    R.drawable.popup_bg_default);
        }
    }

    protected void createAdapter() {
        // Protected so a subclass can supply another adapter; onCreate calls it before the list is
        // built.
        adapter = new TrackSourceAdapter(this.getActivity(), this);
    }

    @Override
    public void showItemMenu(View anchor, int position) {
        // Remembered for the popup's click handler and for the request code 3 playlist result.
        selectedPosition = position;
        PopupMenu contextMenu = new PopupMenu(getActivity(), anchor);
        Menu menu = contextMenu.getMenu();
        TrackSource selectedItem = adapter.getItem(selectedPosition);
        menu.add(0, 1, 0, R.string.asus_play_next);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        menu.add(0, 17, 0, R.string.asus_editmusic_editmusicfile);
        // The tag-editor item (id 18) appears only when the feature is enabled.
        if (MusicUtils.isFeatureEnabled()) {
            menu.add(0, 18, 0, R.string.asus_editmusic_editmusictag);
        }
        menu.add(0, 20, 0, R.string.asus_share_song);
        menu.add(0, 21, 0, R.string.set_as_ringtone);
        menu.add(0, 10, 0, R.string.delete_item);

        // Clicks go through TrackListContextMenuListener to onContextItemSelected.
        contextMenu.setOnMenuItemClickListener(new TrackListContextMenuListener(this));
        contextMenu.show();
    }
}
