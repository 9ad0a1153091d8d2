/*
 * Shows the user's favorite tracks as a list under a header that carries the track count, the
 * total duration, album art and a play-all button. onCreate builds the TrackSourceAdapter,
 * onCreateView binds it to the list and inflates the header, and onActivityCreated starts the
 * FavoriteLoader, in that lifecycle order. Each load result refills the adapter and refreshes the
 * header through onSelectionChanged. showItemMenu stores the row in selectedPosition before
 * building a popup. onContextItemSelected and onActivityResult later read that field to find the
 * track they act on.
 */
package com.teltario.music.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.loader.FavoriteLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.source.FavoriteSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtRetryLoader;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteFragment extends BaseFragment implements
        android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ViewPositionListener {

    /**
     * The raw LoaderCallbacks interface hands over an Object, so the cast relies on FavoriteLoader
     * delivering a list of TrackSource.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader,
            Object data) {
        List<TrackSource> list = (List<TrackSource>) data;
        // The adapter is cleared before each branch, so an empty result leaves no stale rows from
        // an earlier load.
        trackAdapter.clear();
        if (list.isEmpty()){
            // Only the empty view is set on this path: the list keeps the INVISIBLE state from
            // onInflateHeader, and the header count is not refreshed.
            View empty = rootView.findViewById(R.id.list_empty);
            listView.setEmptyView(empty);
        } else {
            listView.setVisibility(View.VISIBLE);
            for (TrackSource item : list) {
                trackAdapter.add(item);
            }
            trackAdapter.notifyDataSetChanged();
            // Refreshes the header after the rows are in place, because onSelectionChanged reads
            // the adapter's count and items.
            onSelectionChanged();
        }
    }

    /**
     * Builds the header, wires its play-all area to FavoriteHeaderClickListener and styles it with
     * ThemeUtils. It then adds the header to the list. onCreateView calls this after setAdapter.
     */
    @Override
    protected final void onInflateHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.album_header, listView, false);
        headerTitleView = (TextView) headerView.findViewById(R.id.album_title);
        subtitleView = (TextView) headerView.findViewById(R.id.album_subtitle);
        countView = (TextView) headerView.findViewById(R.id.album_count);
        albumArtView = (ImageView) headerView.findViewById(R.id.album_art);
        divider = headerView.findViewById(R.id.divider);
        View btns = headerView.findViewById(R.id.album_buttons);
        btns.setOnClickListener(new FavoriteHeaderClickListener(this));
        actionTitleView = (TextView) headerView.findViewById(R.id.album_action_title);
        titleView = (TextView) headerView.findViewById(R.id.action_title);
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.action);
        // TrackActions sets up the action button and its label here; onShuffleChanged later keeps
        // them current.
        TrackActions.bindRepeatButton(this.getActivity(), actionButton, actionTitleView);

        headerTitleView.setText(this.getString(R.string.artist_innerpage_favorites));
        subtitleView.setVisibility(View.GONE);

        ThemeUtils.applyTextColor(actionTitleView);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(btns);
        ThemeUtils.applyTextTertiaryColor(headerTitleView);
        ThemeUtils.applyTextTertiaryColor(subtitleView);
        ThemeUtils.applyTextTertiaryColor(countView);
        ThemeUtils.applyPanelBackground(divider);

        listView.addHeaderView(headerView);
        // The Enter-key listener gets both the list and the play-all area.
        listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView, btns));
        // The list stays hidden until the first non-empty load makes it visible in onLoadFinished.
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onMetaChanged() {
        // Clears the flag set by onFavoriteChanged and onTagsChanged, then redraws the rows.
        trackAdapter.setForceUpdate(false);
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the forced-update flag and redraws, the same as onMetaChanged, so the rows can show
     * the new play state.
     */
    @Override
    public final void onPlayStateChanged() {
        trackAdapter.setForceUpdate(false);
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onQueueChanged() {

    }

    @Override
    public final void onFavoriteChanged() {
        // The flag is set before the loader manager call so the adapter forces updates until
        // onMetaChanged or onPlayStateChanged clears it.
        trackAdapter.setForceUpdate(true);
        getLoaderManager().restartLoader(LOADER_FAVORITE, this.getArguments(), this);
    }

    @Override
    public final void onPlaylistChanged() {

    }

    /**
     * Only the repeat/shuffle button in the header needs updating; the rows stay as they are.
     */
    @Override
    public final void onShuffleChanged() {
        TrackActions.updateRepeatButton(actionButton, actionTitleView);
    }

    @Override
    public final void onReload() {

    }

    /**
     * A tag edit can change titles or album ids, so this reloads exactly as onFavoriteChanged does
     * and sets the same forced-update flag.
     */
    @Override
    public final void onTagsChanged() {
        trackAdapter.setForceUpdate(true);
        getLoaderManager().restartLoader(LOADER_FAVORITE, this.getArguments(), this);
    }

    private TextView actionTitleView;

    private TextView subtitleView;

    private TextView countView;

    private ImageView albumArtView;

    private View divider;

    private View headerView;

    private TextView headerTitleView;

    /**
     * Loader id used by both initLoader in onActivityCreated and restartLoader in the change
     * callbacks; the two must match so a restart replaces the running FavoriteLoader.
     */
    private static final int LOADER_FAVORITE = 200;

    private ListView listView;

    /**
     * Package-private so FavoriteHeaderClickListener can read the rows; it is created in onCreate,
     * before any view exists.
     */
    TrackSourceAdapter trackAdapter;

    /**
     * Recomputes the header from the adapter's current rows. For three rows, the count text is
     * built for 3, the total duration comes from a snapshot of the three items, and the album ids
     * are passed to AlbumArtRetryLoader in row order.
     */
    @Override
    protected final void onSelectionChanged() {
        // The null check covers calls made before onCreate has built the adapter.
        if (trackAdapter != null) {
            int childCount = trackAdapter.getCount();
            String trackCountText = MusicStringUtils.getTrackCountText(getActivity(), childCount);
            countView.setText(trackCountText);
            ArrayList<TrackSource> items = trackAdapter.snapshotItems();
            TrackActions.showTotalDuration(getActivity(), titleView,
                    items);
            long[] albumIds = new long[trackAdapter.getCount()];
            for (int i = 0; i < trackAdapter.getCount(); i++) {
                TrackSource item = (TrackSource) trackAdapter.getItem(i);
                albumIds[i] = item.albumId;
            }
            new AlbumArtRetryLoader(albumArtView, albumIds, R.drawable.album_default).load();
        }
    }

    /**
     * Adapter index of the row whose popup was last opened. It is read when a popup item is chosen
     * and when the playlist picker returns with request code 3.
     */
    private int selectedPosition;

    /**
     * Item ids added here must match the constants in onContextItemSelected: 1 removes the
     * favorite, 3 adds to a playlist, 0x11 edits tags, 0x12 opens featured content, 1000 and 1001
     * handle downloads, 0x14 shares, 0x15 sets a ringtone and 0x1e deletes. The popup also reports
     * its choice back through onContextItemSelected.
     */
    @Override
    public final void showItemMenu(View anchorView, int position) {
        final int addedPlaylistIndex = 0;
        final int selectedTrackIndex = 1;
        final int removeFavoriteLabel = 3;
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(getActivity(), anchorView);
        Menu menu = popup.getMenu();
        final TrackSource track = this.trackAdapter.getItem(this.selectedPosition);
        menu.add(addedPlaylistIndex, selectedTrackIndex, addedPlaylistIndex,
                R.string.remove_from_favorite);
        menu.add(addedPlaylistIndex, removeFavoriteLabel, addedPlaylistIndex,
                R.string.add_to_playlist);
        // An audioId of -1 leaves out editing and featured content for that track.
        if (track.audioId != -1) {
            menu.add(addedPlaylistIndex, 0x11, addedPlaylistIndex, R.string.audio_edit);
        }
        if (MusicUtils.isFeatureEnabled() && track.audioId != -1) {
            menu.add(addedPlaylistIndex, 0x12, addedPlaylistIndex, R.string.featured_content);
        }
        // Cloud tracks offer download, or delete plus share once a local file exists. Other tracks
        // always get share and ringtone.
        if (track.hasCloudType()) {
            if (CloudHelper.hasLocalFile(track)) {
                menu.add(addedPlaylistIndex, 1001, addedPlaylistIndex,
                        R.string.delete_from_download);
                menu.add(addedPlaylistIndex, 0x14, addedPlaylistIndex, R.string.share);
            } else {
                menu.add(addedPlaylistIndex, 1000, addedPlaylistIndex,
                        R.string.download);
            }
        } else {
            menu.add(addedPlaylistIndex, 0x14, addedPlaylistIndex, R.string.share);
            menu.add(addedPlaylistIndex, 0x15, addedPlaylistIndex, R.string.ringtone_menu);
        }
        menu.add(addedPlaylistIndex, 0x1e, addedPlaylistIndex, R.string.delete_track);
        popup.setOnMenuItemClickListener(new FavoriteMenuItemClickListener(this));
        popup.show();
    }

    @Override
    public final android.support.v4.content.Loader<List<FavoriteSource>> onCreateLoader(int id, android.os.Bundle args) {
        return new FavoriteLoader(getActivity());
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(LOADER_FAVORITE, null, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is the value of Activity.RESULT_OK. Request 3 comes from the single-track playlist
        // dialog in onContextItemSelected; request 4 covers every row.
        final int resultOk = -1;
        final int addToPlaylistRequest = 3;
        final int addAllToPlaylistRequest = 4;
        switch (requestCode) {
        case addToPlaylistRequest:
        case addAllToPlaylistRequest:
            if (resultCode == resultOk) {
                ArrayList<TrackSource> items;
                if (requestCode == addToPlaylistRequest) {
                    items = new ArrayList<TrackSource>();
                    // Uses selectedPosition from the popup that started the dialog, so the track
                    // is looked up again at the moment the result arrives.
                    TrackSource track = this.trackAdapter.getItem(this.selectedPosition);
                    items.add(track);
                } else {
                    items = this.trackAdapter.snapshotItems();
                }
                // A missing extra gives a playlist id of -1, which is passed on to PlaylistUtils
                // as it is.
                long playlistId = data.getLongExtra("playlist_id", -1);
                data.getStringExtra("playlist_name");
                PlaylistUtils.addTracksToPlaylist(getActivity(), items, playlistId);
            }
            break;
        default:
            // Request codes other than 3 and 4 go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Runs both from the popup, through FavoriteMenuItemClickListener, and from the framework's
     * context menu. The track always comes from selectedPosition. The method returns true for
     * every id, including ids it does not know.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        final int removeFavoriteMenuId = 1;
        final int addToPlaylistMenuId = 3;
        final int trackEditMenuId = 0x11;
        final int featureInfoMenuId = 0x12;
        final int shareMenuId = 0x14;
        final int setAsRingtoneMenuId = 0x15;
        final int deleteTrackMenuId = 0x1e;
        final TrackSource trackSource = this.trackAdapter.getItem(this.selectedPosition);
        switch (item.getItemId()) {
            case removeFavoriteMenuId:
                TrackActions.removeFromFavorites(getActivity(), trackSource);
                break;
            case addToPlaylistMenuId:
                // Request code 3 brings the picker's result back to onActivityResult as a
                // single-track add.
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(trackSource), 3);
                break;
            case 1001:
                MusicDataUtils.confirmRetrieveTrack(getActivity(), trackSource);
                break;
            case 1000:
                // The download goes ahead at once only when both the permission check and the
                // network confirmation return true. Each check receives one of these listeners.
                TrackActionDialogListener downloadListener = new TrackActionDialogListener(this, trackSource);
                ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this, downloadListener);
                if (MusicUtils.checkCtaPermission(this.getActivity(), confirmDialogListener)) {
                    if (NetworkUtils.confirmDownload(getActivity(),downloadListener)) {
                        DownloadUtils.downloadTrack(getActivity(), trackSource);
                    }
                }
                break;
            case trackEditMenuId:
                // The tag editor is opened with extraInfo filled in first; the featured-content
                // path below opens the editor without it.
                trackSource.extraInfo = TrackActions.getExtraInfo(getActivity(), trackSource);
                MusicUtils.openEditor(getActivity(), trackSource, false);
                break;
            case featureInfoMenuId:
                MusicUtils.openEditor(getActivity(), trackSource, true);
                break;
            case shareMenuId:
                MusicUtils.shareTrack(getActivity(), trackSource);
                break;
            case setAsRingtoneMenuId:
                // The ringtone chooser opens right away only when the permission check returns
                // true; otherwise the check holds the listener.
                TrackDialogListener trackDialogListener = new TrackDialogListener(this, trackSource);
                if (MusicUtils.checkCtaPermission(this.getActivity(), trackDialogListener)) {
                    MusicUtils.showRingtoneChooser(this.getActivity(), trackSource.audioId, trackSource.mTitle);
                }
                break;
            case deleteTrackMenuId:
                // Execution falls into default, which only breaks.
                MusicDataUtils.deleteTrack(getActivity(), trackSource);
            default:
                break;
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before onCreateView calls setAdapter and before any loader result
        // arrives.
        trackAdapter = new TrackSourceAdapter(getActivity(), this);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
        // The shared action menu controller is reset before items are added, so repeated menu
        // creation does not stack items.
        actionMenuController.reset();
        MusicUtils.addMenuItems(actionMenuController);
        actionMenuController.setItemListener(new OptionsItemListener(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated with no parent; the framework attaches the returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(trackAdapter);
        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        onInflateHeader(inflater);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header row, so they are shifted to adapter indexes. With one header,
        // a tap at position 3 plays adapter item 2, and a tap on the header (position 0 becomes
        // -1) is ignored.
        final int headerCount = listView.getHeaderViewsCount();
        position -= headerCount;
        if (position >= 0) {
            ArrayList<TrackSource> items = this.trackAdapter.snapshotItems();
            TrackActions.playTracks(getActivity(), items, position, false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the fragment arguments into the saved state, or writes nothing when there are none.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        outState.putAll(args);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the rows when the loader's data is no longer valid, so the adapter holds no stale
        // data.
        trackAdapter.clear();
    }
}
