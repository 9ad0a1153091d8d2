/*
 * Lists the most-played tracks below a header with a play-all button, track count, total duration
 * and album art. onCreate builds the TrackSourceAdapter, onCreateView binds it to the list and
 * inflates the header, and onActivityCreated starts MostPlayedLoader under loader id 202.
 * onLoadFinished refills the adapter and then refreshes the header through onSelectionChanged;
 * favorite and tag changes rerun the loader, while meta and play-state changes only redraw rows.
 * showItemMenu stores the tapped row in selectedPosition, which onContextItemSelected and the
 * request-code-3 playlist result read back.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.teltario.music.loader.MostPlayedLoader;
import com.teltario.music.menu.MenuUtils;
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

public final class MostPlayedFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
    AdapterView.OnItemClickListener, ViewPositionListener {
    /**
     * Adapter index of the row whose popup was last opened, used directly with adapter.getItem. It
     * is set only by showItemMenu, so the menu handler and the request-code-3 result act on that
     * row.
     */
    private int selectedPosition;
    private ListView listView;
    private View headerView;
    private TextView actionTextView;
    private TextView titleView3;
    private TextView hintView;
    private TextView countView;
    private ImageView albumArtView;
    private View dividerView;

    /**
     * Package-visible so MostPlayedPlayAllListener can snapshot its items. It is created in
     * onCreate and filled by the loader callbacks.
     */
    TrackSourceAdapter adapter;

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        this.adapter.clear();
    }

    public final void onItemClick(AdapterView<?> arg0, View arg1, int position,
        long arg3) {
        // onInflateHeader adds one header, so list position 1 maps to adapter item 0. A tap on the
        // header itself gives -1 and is ignored.
        int pos = position - this.listView.getHeaderViewsCount();
        if (pos >= 0) {
            // playTracks gets the whole current list plus the tapped index pos, not just the
            // tapped track.
            ArrayList tracks = this.adapter.snapshotItems();
            TrackActions.playTracks(getActivity(), tracks, pos, false);
        }
    }

    @Override
    public final android.support.v4.content.Loader<List<TrackSource>> onCreateLoader(int id, android.os.Bundle args) {
        // The id and args are ignored; each call returns a new MostPlayedLoader.
        return new MostPlayedLoader(getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader paramd, Object data) {
        List<TrackSource> list = (List<TrackSource>) data;
        // Clearing first means each finished load, including one from restartLoader, replaces the
        // rows rather than appending to them.
        this.adapter.clear();
        // On an empty result the loading view is only registered as the list's empty view; the
        // header count, duration and art are not refreshed on this path.
        if (list.isEmpty()) {
            View emptyView = this.rootView.findViewById(R.id.loading_view);
            this.listView.setEmptyView(emptyView);
        }
        else {
            // The list was left INVISIBLE by onInflateHeader and is shown only once a non-empty
            // result arrives.
            this.listView.setVisibility(View.VISIBLE);
            for(TrackSource track: list) {
                this.adapter.add(track);
            }

            // The header refresh runs after the rows are added, because onSelectionChanged reads
            // the count and items back from the adapter.
            this.adapter.notifyDataSetChanged();
            onSelectionChanged();
        }
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The same 202 is passed again from onPlayStateChanged and onMediaChanged, so keep them
        // equal.
        this.getLoaderManager().initLoader(202, null, this);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the request passed with the single-track playlist dialog in
        // onContextItemSelected, while code 4 takes every loaded track. Any other code is handed
        // to the base class.
        switch(requestCode) {
            case 3:
            case 4:
                // A cancelled picker adds nothing.
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        List<TrackSource> pad = null;
                        if(requestCode == 3) {
                            pad = new ArrayList<TrackSource>();
                            // With an empty adapter pad stays empty, and addTracksToPlaylist is
                            // still called with that empty list.
                            if(this.adapter != null && !this.adapter.isEmpty()
                                && this.adapter.getCount() > 0) {
                                TrackSource addId = this.adapter.getItem(this.selectedPosition);
                                if(addId != null) {
                                    pad.add(addId);
                                }
                            }
                        }
                        else {
                            // For code 4 a null adapter throws here, and the catch below logs it.
                            pad = this.adapter.snapshotItems();
                        }

                        // Nothing is added to the playlist when any of the tracks is null
                        boolean hasNull = false;
                        for(TrackSource track : pad) {
                            if(track == null) {
                                hasNull = true;
                                break;
                            }
                        }

                        if(!hasNull) {
                            // -1 is the fallback when the result intent carries no playlist_id;
                            // the value is passed on unchanged.
                            long playlistId = data.getLongExtra("playlist_id", -1L);
                            data.getStringExtra("playlist_name");
                            PlaylistUtils.addTracksToPlaylist(this.getActivity(), pad, playlistId);
                        }
                    }
                    catch(Exception ex) {
                        // Any exception in the block is logged and the result dropped, including
                        // the NullPointerException from a null data intent on getLongExtra.
                        Log.e("MostPlayedFragment", "onActivityResult exception= ", ex);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Item ids must match those added in showItemMenu. Always returns true, also for ids not
     * handled here.
     */
    public final boolean onContextItemSelected(MenuItem item) {
        // Reads the row chosen in showItemMenu. Which of the ids below can arrive depends on what
        // showItemMenu added for that track's audioId and cloud state.
        TrackSource track = this.adapter.getItem(this.selectedPosition);
        switch(item.getItemId()) {
            case 1:
                TrackActions.playNext(getActivity(), track);
                break;

            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
                break;
            case 17:
                // Id 17 fetches extra info and stores it on the track before opening the editor
                // with false. Id 18 passes true and skips this lookup.
                track.extraInfo = TrackActions.getExtraInfo(getActivity(), track);
                MusicUtils.openEditor(getActivity(), track, false);
                break;
            case 18:
                MusicUtils.openEditor(getActivity(), track, true);
                break;
            case 20:
                MusicUtils.shareTrack(getActivity(), track);
                break;
            case 21:
                // The listener opens the same ringtone chooser from its dialog button. The
                // permission check receives it, and the chooser opens here directly only when the
                // check returns true.
                DialogInterface.OnClickListener showChooser = new TrackDialogClickListener(this,
                    track);

                if(MusicUtils.checkCtaPermission(getActivity(), showChooser)) {
                    MusicUtils.showRingtoneChooser(getActivity(), track.audioId, track.mTitle);
                }
                break;
            case 1000:
                // Download happens directly only when both checks return true, and the && means
                // confirmDownload runs only after the permission check passed. Each check is given
                // a listener that downloads this track from its dialog; the permission check gets
                // it wrapped in a MostPlayedConfirmDialogListener.
                DeleteTrackDialogListener menuDeleteClick = new DeleteTrackDialogListener(this,
                    track);
                MostPlayedConfirmDialogListener confirmListener = new MostPlayedConfirmDialogListener(this,
                    menuDeleteClick);
                if(MusicUtils.checkCtaPermission(getActivity(), confirmListener)
                    && NetworkUtils.confirmDownload(getActivity(), menuDeleteClick)) {
                    DownloadUtils.downloadTrack(getActivity(), track);
                }
                break;
            case 1001:
                MusicDataUtils.confirmRetrieveTrack(getActivity(), track);
                break;
        }

        return true;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before onCreateView sets it on the list and before the loader
        // callbacks fill it.
        TrackSourceAdapter trackadapter = new TrackSourceAdapter(this.getActivity(), this);
        this.adapter = trackadapter;
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_menu, menu);
        // The controller is reset and refilled on each menu creation. Its selections come back
        // through OptionsMenuItemListener to onOptionsItemSelected.
        this.actionMenuController.reset();
        MusicUtils.addMenuItems(this.actionMenuController);
        OptionsMenuItemListener i = new OptionsMenuItemListener(this);
        this.actionMenuController.setItemListener(i);
        MenuUtils.applyMenuIcon(this.getActivity(), menu, this.actionMenuController);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's XML layout params are not applied.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.favorite_fragment, null);
        this.rootView = view;
        ListView tempList = (ListView)this.rootView.findViewById(R.id.list_view);
        this.listView = tempList;
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.setHasOptionsMenu(true);
        // Must follow the listView assignment, because onInflateHeader uses listView as the
        // header's layout parent and adds the header to it.
        this.onInflateHeader(inflater);
        return this.rootView;
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onInflateHeader(LayoutInflater inflater) {
        // listView as parent with attachToRoot false gives the header list layout params without
        // attaching it. addHeaderView below does the attaching.
        headerView = inflater.inflate(R.layout.fragment_play_header, listView,
            false);
        titleView3 = (TextView)headerView.findViewById(R.id.hintText);
        hintView = (TextView)headerView.findViewById(R.id.albumName);
        countView = (TextView)headerView.findViewById(R.id.songsCount);
        albumArtView = (ImageView)headerView.findViewById(R.id.view_albumArt);
        dividerView = headerView.findViewById(R.id.divider);
        View headerbutton = headerView.findViewById(R.id.play_all);
        headerbutton.setOnClickListener(new MostPlayedPlayAllListener(this));
        actionTextView = (TextView)headerView.findViewById(
            R.id.action_text);
        titleView = (TextView)headerView.findViewById(
            R.id.song_title);

        actionButton = (ColorfulImageButton)headerView
            .findViewById(R.id.play_image);

        TrackActions.bindRepeatButton(getActivity(), actionButton,
            actionTextView);

        titleView3.setText(getString(R.string.most_played));
        hintView.setVisibility(View.GONE);
        ThemeUtils.applyTextColor(actionTextView);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(headerbutton);
        ThemeUtils.applyTextTertiaryColor(titleView3);
        ThemeUtils.applyTextTertiaryColor(hintView);
        ThemeUtils.applyTextTertiaryColor(countView);
        ThemeUtils.applyPanelBackground(dividerView);

        // Adding the header makes it list position 0, which is why onItemClick subtracts
        // getHeaderViewsCount.
        this.listView.addHeaderView(headerView);
        this.listView.setOnKeyListener(
            MusicUtils.createEnterKeyListener(listView, headerbutton));
        // Stays INVISIBLE until onLoadFinished gets a non-empty result.
        this.listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void onSelectionChanged() {
        if(adapter != null) {
            int count = adapter.getCount();
            countView.setText(MusicStringUtils.getTrackCountText(getActivity(),
                count));
            TrackActions.showTotalDuration(getActivity(), titleView,
                adapter.snapshotItems());
            // Collects each row's album id in list order; for example, three tracks from albums 5,
            // 5 and 9 give [5, 5, 9]. AlbumArtRetryLoader receives the whole array plus the
            // placeholder drawable and starts with loadNextImage.
            long[] albumIds = new long[adapter.getCount()];
            for (int i = 0; i < adapter.getCount(); i++) {
                TrackSource track = (TrackSource) adapter.getItem(i);
                albumIds[i] = track.albumId;
            }
            AlbumArtRetryLoader task = new AlbumArtRetryLoader(
                albumArtView, albumIds, R.drawable.album_art_placeholder);
            task.loadNextImage();
        }
    }

    public final void onSaveInstanceState(Bundle outcicle) {
        super.onSaveInstanceState(outcicle);
        // After the base class writes its entries, the fragment's arguments are copied in, or
        // nothing when there are none. putAll overwrites any base entry with the same key.
        Bundle bundle = null;
        if(this.getArguments() != null)
        bundle = this.getArguments();
        else
        bundle = new Bundle();
        outcicle.putAll(bundle);
    }

    public final void onStart() {
        super.onStart();
    }

    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void showItemMenu(View anchor, int position) {
        // Stored before the popup shows, so the later MenuItemClickListener →
        // onContextItemSelected call acts on this row.
        this.selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(this.getActivity(), anchor);
        Menu menu = popupMenu.getMenu();
        TrackSource track = this.adapter.getItem(this.selectedPosition);
        menu.add(0, 1, 0, R.string.play_next);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        // An audioId of -1 drops both edit entries, 17 and 18. Id 18 also needs
        // MusicUtils.isFeatureEnabled.
        if(track.audioId != -1) {
            menu.add(0, 17, 0, R.string.menu_edit);
        }

        if(MusicUtils.isFeatureEnabled() && track.audioId != -1) {
            menu.add(0, 18, 0, R.string.menu_edit_audio);
        }

        // Cloud tracks with a local copy get 1001 and share (20), and those without one get
        // download (1000). Non-cloud tracks get share (20) and ringtone (21).
        if(track.hasCloudType()) {
            if(CloudHelper.hasLocalFile(track)) {
                menu.add(0, 1001, 0, R.string.asus_cloud_keep_in_cloud);
                menu.add(0, 20, 0, R.string.share);
            }
            else {
                menu.add(0, 1000, 0, R.string.asus_cloud_download);
            }
        }
        else {
            menu.add(0, 20, 0, R.string.share);
            menu.add(0, 21, 0, R.string.set_as_ringtone);
        }

        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }

    @Override
    public final void onMetaChanged() {
        // Meta and play-state changes only redraw existing rows with forceUpdate off. Favorite and
        // tag changes set it on and rerun the loader instead.
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayStateChanged() {
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onQueueChanged() {
    }

    @Override
    public final void onFavoriteChanged() {
        adapter.setForceUpdate(true);
        // restartLoader drops the current load and calls onCreateLoader again. getArguments is
        // passed but onCreateLoader ignores it.
        getLoaderManager().restartLoader(202, getArguments(), this);
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onShuffleChanged() {
        // Refreshes the header button and text that bindRepeatButton set up in onInflateHeader.
        TrackActions.updateRepeatButton(actionButton, actionTextView);
    }

    @Override
    public final void onReload() {
    }

    @Override
    public final void onTagsChanged() {
        adapter.setForceUpdate(true);
        getLoaderManager().restartLoader(202, getArguments(), this);
    }
}
