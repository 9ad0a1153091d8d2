/*
 * Shows one playlist's tracks under a header with the title, track count, total duration, artwork
 * and a play-all or repeat action, and handles track popup menus and options-menu actions.
 * onCreate reads the playlist id and name from the activity's intent extras; a name stored in
 * preferences replaces the extra name and is then cleared. onCreateView builds the list and its
 * header, and onActivityCreated starts loader 101. onLoadFinished either closes the activity or
 * fills trackAdapter with the matching playlist's sources and calls onSelectionChanged to redraw
 * the header. Playlist and tag events reload through refresh, and selectedPosition carries the
 * chosen track from showItemMenu to the handlers that run later.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.teltario.music.adapter.PlayListTrackAdapter;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.edit.PlayListEditActivity;
import com.teltario.music.util.AlbumArtRetryLoader;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw LoaderCallbacks, so results arrive as Object and are cast in onLoadFinished.
 */
public class PlayListContentFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, ViewPositionListener {
    private final String TAG = "PlayListContentFragment";
    PlayListTrackAdapter trackAdapter;
    private ListView listView;
    /**
     * Kept as text and parsed with Long.parseLong wherever a number is needed; a null or
     * non-numeric id makes those calls throw NumberFormatException.
     */
    String playlistId;
    String playlistName;
    private View headerView;
    private ImageView artworkView;
    private TextView countView;
    private TextView subtitleView;
    private View dividerView;
    private View actionContainer;
    private TextView actionLabelView;
    private TextView titleView2;
    /**
     * Adapter index of the track whose popup menu was opened last; onContextItemSelected and
     * request code 3 in onActivityResult read it.
     */
    private int selectedPosition;

    /**
     * Scrolls to the top, redraws the current rows, then restarts loader 101 so that a fresh
     * PlaylistLoader replaces the old result. onCreateLoader ignores the arguments passed here.
     */
    private void refresh()
    {
        listView.setSelection(0);
        SystemClock.sleep(10);
        trackAdapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(101, getArguments(), this);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
        List<Playlist> data = (List<Playlist>) result;

        // If the check on this playlist id fails, the hosting activity is closed instead of
        // showing the list.
        if (!PlaylistUtils.checkPlaylistFlag(getActivity(), Long.parseLong(playlistId))) {
            getActivity().finish();
        } else {
            // Cleared before refilling so a reload does not duplicate tracks.
            trackAdapter.clear();

            for (Playlist playlist : data) {
                // Only the playlist whose id equals the parsed playlistId adds its sources. If
                // none matches, the adapter stays empty and onSelectionChanged shows the
                // empty-state header.
                if (playlist.playlistId == Long.parseLong(playlistId)) {
                    List<PlayListSource> sources = playlist.sources;
                    trackAdapter.addAll(sources);
                }
            }

            trackAdapter.notifyDataSetChanged();
            // The header and the options menu both depend on the new track count;
            // invalidateOptionsMenu reruns onCreateOptionsMenu so the play and add-all items
            // follow the count.
            onSelectionChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected final void onInflateHeader(LayoutInflater inflater) {
        // Inflated against listView for its layout params, so onCreateView must set listView
        // before calling this.
        headerView = inflater.inflate(R.layout.track_header, listView, false);

        titleView2 = (TextView) headerView.findViewById(R.id.track_header_title1);
        subtitleView = (TextView) headerView.findViewById(R.id.track_header_title2);
        countView = (TextView) headerView.findViewById(R.id.track_header_count);
        artworkView = (ImageView) headerView.findViewById(R.id.track_header_art);
        dividerView = headerView.findViewById(R.id.track_divider_view);
        actionContainer = headerView.findViewById(R.id.track_action_layout);
        actionLabelView = (TextView) actionContainer.findViewById(R.id.track_action_label);
        // titleView and actionButton are inherited fields assigned here; onSelectionChanged and
        // onShuffleChanged use them afterwards.
        titleView = (TextView) headerView.findViewById(R.id.track_header_title3);
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.track_action_button);

        TrackActions.bindRepeatButton(getActivity(), actionButton, actionLabelView);
        titleView2.setText(playlistName);
        subtitleView.setVisibility(View.GONE);

        ThemeUtils.applyTextColor(actionLabelView);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(actionContainer);
        ThemeUtils.applyTextTertiaryColor(titleView2);
        ThemeUtils.applyTextTertiaryColor(subtitleView);
        ThemeUtils.applyTextTertiaryColor(countView);
        ThemeUtils.applyPanelBackground(dividerView);

        listView.addHeaderView(headerView);
        listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView, actionContainer));
    }

    @Override
    public final void onMetaChanged() {
        // Thumbnails stay off while data or content changes. Only onPlaylistChanged and onTagsChanged turn
        // them back on, and both also reload.
        trackAdapter.setThumbnailsEnabled(false);
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayStateChanged() {
        trackAdapter.setThumbnailsEnabled(false);
        trackAdapter.notifyDataSetChanged();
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
        // Thumbnails are turned back on before the reload, reversing onMetaChanged and
        // onPlayStateChanged.
        trackAdapter.setThumbnailsEnabled(true);
        refresh();
    }

    @Override
    public final void onShuffleChanged() {
        // Skipped before onCreate has built the adapter, and when the playlist is empty, because
        // onSelectionChanged hides the action button then.
        if (trackAdapter != null && trackAdapter.getCount() > 0) {
            TrackActions.updateRepeatButton(actionButton, actionLabelView);
        }
    }

    @Override
    public final void onReload() {
        // do nothing
    }

    @Override
    public final void onTagsChanged() {
        trackAdapter.setThumbnailsEnabled(true);
        refresh();
    }

    /**
     * Rebuilds the header from the adapter's contents: the count text, the action container's
     * click handler, the total duration and the artwork. With tracks, the container plays them
     * all; when empty, it offers to save play settings.
     */
    @Override
    protected final void onSelectionChanged() {
        // The header views may not exist yet, so nothing happens until the adapter is built.
        if (trackAdapter == null) {
            return;
        }

        int adapterCount = trackAdapter.getCount();
        countView.setText(MusicStringUtils.getTrackCountText(getActivity(), adapterCount));

        if (adapterCount > 0) {
            // A new listener each time replaces the previous one, so the click action always
            // matches the current count.
            actionContainer.setOnClickListener(new PlaylistPlayAllListener(this));

            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }

            TrackActions.updateRepeatButton(actionButton, actionLabelView);
            getActivity().invalidateOptionsMenu();
        } else {
            actionContainer.setOnClickListener(new SavePlaySettingsListener(this));
            actionLabelView.setText(R.string.save_play_settings);

            if (actionButton != null) {
                actionButton.setVisibility(View.INVISIBLE);
            }

            artworkView.setImageResource(R.drawable.music_albumart_placeholder);
        }

        ArrayList<TrackSource> tracks = PlaylistUtils.toTrackSources(trackAdapter.snapshotItems());
        TrackActions.showTotalDuration(getActivity(), titleView, tracks);

        // The playlist id doubles as the key for the decoded artwork.
        long albumId = Long.parseLong(playlistId);
        Bitmap albumArt = AlbumArtUtils.decodeAlbumArt(getActivity(), albumId);

        if (albumArt != null) {
            artworkView.setImageBitmap(albumArt);
        } else {
            // With no stored art, every track's album id is handed to AlbumArtRetryLoader to try
            // in order. For example, tracks on albums 7, 7 and 12 give {7, 7, 12}.
            long[] albumIds = new long[trackAdapter.getCount()];

            for (int i = 0; i < trackAdapter.getCount(); i++) {
                albumIds[i] = ((TrackSource) trackAdapter.getItem(i)).albumId;
            }

            new AlbumArtRetryLoader(artworkView, albumIds, R.drawable.music_albumart_placeholder).loadNextImage();
        }
    }

    /**
     * Builds a popup menu for one track. Delete and edit appear only when audioId is not -1. Cloud
     * tracks get upload and send if a local file exists, or download if not; other tracks get send
     * and ringtone. Remove from playlist always appears. The item ids are the cases
     * onContextItemSelected switches on.
     */
    @Override
    public final void showItemMenu(View v, int position)
    {
        // Saved so the handler, which runs after the popup closes, can find the same track.
        selectedPosition = position;

        PopupMenu menuPop = new PopupMenu(getActivity(), v);
        Menu menu = menuPop.getMenu();
        TrackSource track = trackAdapter.getItem(selectedPosition);

        menu.add(Menu.NONE, 1, Menu.NONE, R.string.track_details);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.add_to_playlist);

        if (track.audioId != -1L) {
            menu.add(Menu.NONE, 17, Menu.NONE, R.string.delete_item);
        }

        if (MusicUtils.isFeatureEnabled() && track.audioId != -1L) {
            menu.add(Menu.NONE, 18, Menu.NONE, R.string.edit_audio);
        }

        if (track.hasCloudType()) {
            if (CloudHelper.hasLocalFile(track)) {
                menu.add(Menu.NONE, 1001, Menu.NONE, R.string.upload_to_cloud);
                menu.add(Menu.NONE, 20, Menu.NONE, R.string.send_audio);
            } else {
                menu.add(Menu.NONE, 1000, Menu.NONE, R.string.download);
            }
        } else {
            menu.add(Menu.NONE, 20, Menu.NONE, R.string.send_audio);
            menu.add(Menu.NONE, 21, Menu.NONE, R.string.set_as_ringtone);
        }

        menu.add(Menu.NONE, 40, Menu.NONE, R.string.delete_from_playlist);
        menuPop.setOnMenuItemClickListener(new ContextMenuItemListener(this));
        menuPop.show();
    }

    @Override
    public final android.support.v4.content.Loader<List<Playlist>> onCreateLoader(int id, android.os.Bundle args) {
        return new PlaylistLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Uses the same id, 101, that refresh restarts.
        getLoaderManager().initLoader(101, null, this);
    }

    /**
     * Request codes 3 and 4 come from the add-to-playlist dialogs opened in onContextItemSelected
     * and onOptionsItemSelected; 800 comes from the edit screen opened by options item 46.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    List tracks = new ArrayList();

                    // 3 adds the selected track, 4 adds the whole playlist
                    if (requestCode == 3) {
                        tracks.add(trackAdapter.getItem(selectedPosition));
                    } else {
                        for (PlayListSource source : trackAdapter.snapshotItems()) {
                            tracks.add(source);
                        }
                    }

                    // Falls back to -1 when the result carries no target playlist.
                    long playlistId = data.getLongExtra("playlist_id", -1L);
                    data.getStringExtra("playlist_name");
                    PlaylistUtils.addTracksToPlaylist(getActivity(), tracks, playlistId);
                }

                break;
            case 800: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The new name from the edit screen updates the activity title, the header
                        // title and ThemeUtils.currentPlaylistName.
                        playlistName = data.getStringExtra("playlist_name");
                        getActivity().setTitle(playlistName);
                        titleView2.setText(playlistName);
                        ThemeUtils.currentPlaylistName = playlistName;
                    }
                }
            }

                break;
            default:
                // Any other request code goes to super and returns at once.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Looks up the track at selectedPosition and performs the chosen action. Returns true for
     * every id, including ids with no case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TrackSource track = trackAdapter.getItem(selectedPosition);

        switch (item.getItemId()) {
            case 21: {
                TrackOpListener ringtoneListener = new TrackOpListener(this, track);

                // The chooser opens now only if the check returns true; the ringtone listener is
                // passed to the check.
                if (MusicUtils.checkCtaPermission(getActivity(), ringtoneListener)) {
                    MusicUtils.showRingtoneChooser(getActivity(), track.audioId, track.mTitle);
                }
            }

                break;
            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);

                break;
            case 1:
                TrackActions.showTrackDetails(getActivity(), track);

                break;
            case 17:
                track.extraInfo = TrackActions.getExtraInfo(getActivity(), track);
                MusicUtils.openEditor(getActivity(), track, false);

                break;
            case 18:
                MusicUtils.openEditor(getActivity(), track, true);

                break;
            case 20:
                MusicUtils.shareTrack(getActivity(), track);
                break;
            case 1000: {
                TrackInfoListener r2 = new TrackInfoListener(this, track);
                PlaylistConfirmDialogListener pl = new PlaylistConfirmDialogListener(this, r2);

                if (MusicUtils.checkCtaPermission(getActivity(), pl)) {
                    // The download starts only when both the permission check and the network
                    // confirmation return true.
                    if (NetworkUtils.confirmDownload(getActivity(), r2)) {
                        DownloadUtils.downloadTrack(getActivity(), track);
                    }
                }
            }

                break;
            case 1001:
                MusicDataUtils.confirmRetrieveTrack(getActivity(), track);
                break;
            case 40:
                // Items here are PlayListSource, whose position is the track's place in the
                // playlist and is used to delete it.
                PlayListSource source = (PlayListSource) track;
                PlaylistUtils.deleteTrackFromPlaylist(getActivity(), source.position, source.mTitle);

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Builds the adapter before onCreateView attaches it, then resolves the playlist id and
     * display name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackAdapter = new PlayListTrackAdapter(getActivity(), R.layout.playlist_track, this);

        Bundle arg = getActivity().getIntent().getExtras();
        playlistId = arg.getString("playlist_id", null);
        playlistName = arg.getString("playlist_name", null);

        String playlistName0 = PreferenceStore.getInstance(getContext()).getPlaylistName();

        // a stored name takes precedence and is consumed once
        if (playlistName0 != null) {
            playlistName = playlistName0;
            // The stored name is cleared after reading, so it overrides the extra name only once.
            // Options item 45 is what stores it.
            PreferenceStore.getInstance(getContext()).setPlaylistName(null);
        }

        // Reset here; only a successful edit result, request 800, sets it again.
        ThemeUtils.currentPlaylistName = null;
        getActivity().setTitle(playlistName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_header_item, menu);

        // Reset first because invalidateOptionsMenu reruns this method, and items would otherwise
        // pile up.
        actionMenuController.reset();
        actionMenuController.add(45, R.string.save_play_settings);
        actionMenuController.add(46, R.string.edit);
        actionMenuController.add(47, R.string.delete_playlist);

        // Play-all and add-all appear only once tracks exist, which is why onLoadFinished
        // invalidates the menu.
        if (trackAdapter.getCount() > 0) {
            actionMenuController.add(2, R.string.play_selection);
            actionMenuController.add(4, R.string.menu_add_all_to_playlist);
        }

        MusicUtils.addMenuItems(actionMenuController);
        actionMenuController.setItemListener(new PlaylistOptionsMenuListener(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.simple_track_list,
                null);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        listView.setAdapter(trackAdapter);
        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        onInflateHeader(inflater);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are removed from the position. With one header, tapping position 3 plays
        // track index 2, and tapping the header gives -1, which is ignored.
        position -= listView.getHeaderViewsCount();

        if (position >= 0) {
            List<TrackSource> tracks = TrackSource.fromPlayListSources(trackAdapter.snapshotItems(), getContext());
            TrackActions.playTracks(getActivity(), tracks, position, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The conversion runs on every call, even for ids that fall through to super.
        List<TrackSource> tracks = TrackSource.fromPlayListSources(trackAdapter.snapshotItems(), getContext());

        switch (item.getItemId()) {
            case 2:
                TrackActions.playTracks(getActivity(), tracks, 0, false);
                break;
            case 4:
                PlaylistUtils.showAddToPlaylistDialog(this, tracks, 4);
                break;
            case 45:
                // Stores the id and name both in static fields and in preferences before the
                // source picker opens; onCreate later consumes the stored name.
                PlaylistUtils.lastQuery = playlistId;
                PreferenceStore.getInstance(getActivity()).setPlaylistId(playlistId);
                PlaylistUtils.lastFilter = playlistName;
                PreferenceStore.getInstance(getActivity()).setPlaylistName(playlistName);
                PlaylistUtils.showPickSourceDialog(getActivity());
                break;
            case 46: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PlayListEditActivity.class);
                intent.putExtra("playlist_id", playlistId);
                intent.putExtra("playlist_name", playlistName);
                // The result comes back as request 800 in onActivityResult.
                startActivityForResult(intent, 800);
            }

            break;
            case 47:
                PlaylistUtils.confirmRemoveFromPlaylist(getActivity(), Long.parseLong(playlistId), playlistName);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the fragment arguments into the saved state, or an empty bundle when there are
        // none.
        Bundle bundleArguments = getArguments() != null ? getArguments() : new Bundle();
        outState.putAll(bundleArguments);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // The adapter is emptied because the loader's data is no longer valid.
        trackAdapter.clear();
    }

}
