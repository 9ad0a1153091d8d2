/*
 * Lists the songs of one genre chosen in the launching activity's intent, with a header showing
 * the genre name, song count, total duration and album art, plus play-all and shuffle controls.
 * The loader with id LOADER builds a GenreSongLoader from the genre id and any unknown-genre ids.
 * onLoadFinished turns the songs into TrackSource items, fills mAdapter and refreshes the header,
 * or closes the activity when nothing is found. Per-row popup actions, options-menu actions and
 * playlist-picker results all read mAdapter. The single-song paths rely on mSelectedPosition
 * having been set first by notifyListItemButtonClicked.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.music.R;
import com.teltario.music.adapters.TrackSourceAdapter;
import com.teltario.music.loaders.GenreSongLoader;
import com.teltario.music.model.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.DataUtils;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenreContentFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Song>>, AdapterView.OnItemClickListener,
        Communicatable {

    /**
     * Same id for initLoader and restartLoader, so a refresh replaces this fragment's running song
     * query rather than starting a second one.
     */
    private static final int LOADER = 16;

    private String mGenreId;
    private String mGenreName;
    private String mAlbumId;
    /**
     * Passed to GenreSongLoader alongside the genre id; null unless the extras carried them, which
     * GenreFragment does only for the genre named <unknown>.
     */
    private long[] mUnknownGenres;
    /**
     * Adapter index of the row whose button opened the popup menu. onContextItemSelected reads it,
     * and so does onActivityResult for request code 3, so it must be set before either runs.
     */
    private int mSelectedPosition;

    private ImageView mAlbumImageView;
    private TextView mAlbumLine1;
    private TextView mAlbumLine2;
    private TextView mAlbumLine3;

    private TextView mPlayAllText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Adapter
        initAdapter();

        // Values come from the hosting activity's intent extras, not from getArguments(), and a
        // missing extra leaves the field null. mGenreId and mAlbumId are later parsed with
        // Long.valueOf, so each must hold a decimal number string.
        Bundle bundle = getActivity().getIntent().getExtras();
        mGenreId = bundle.getString("genre_id", null);
        mGenreName = bundle.getString("genre", null);
        mAlbumId = bundle.getString("album_id", null);
        mUnknownGenres = bundle.getLongArray("genre_unknow_ids");
        String title = StringUtils.makeGenreString(getActivity(), mGenreName);

        getActivity().setTitle(title);
    }

    protected void initAdapter() {
        mAdapter = new TrackSourceAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.list_base, null);
        mListView = (ListView) root.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        // Called only after mListView is found, because the header inflates against the list and
        // is added to it as a header row.
        initHeaderView(inflater);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Starts or reconnects to the song query; the results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        super.onSaveInstanceState(outcicle);
        // Copies the fragment arguments into the saved state, or an empty bundle when there are
        // none, next to whatever the base class wrote.
        outcicle.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        // mListView must already be set, since it is the layout parent for inflation and the list
        // the header is added to.
        mHeaderView = inflater.inflate(R.layout.album_content_header,
                mListView, false);

        mAlbumLine1 = (TextView) mHeaderView
                .findViewById(R.id.album_content_line1);
        mAlbumLine2 = (TextView) mHeaderView
                .findViewById(R.id.album_content_line2);
        mAlbumLine3 = (TextView) mHeaderView
                .findViewById(R.id.album_content_line3);
        mAlbumImageView = (ImageView) mHeaderView
                .findViewById(R.id.album_content_image);
        View playAll = mHeaderView.findViewById(R.id.play_all_area);
        // Hands all loaded tracks to MusicUtils.playOrShuffleAll, so a tap before the load
        // finishes passes the adapter's current, possibly empty, contents.
        playAll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (mAdapter != null) {
                    List<TrackSource> trackSources = mAdapter.getAllItems();
                    MusicUtils.playOrShuffleAll(getActivity(), trackSources);
                }
            }

        });

        mPlayAllText = (TextView) mHeaderView
                .findViewById(R.id.play_all_text);
        mDurationText = (TextView) mHeaderView
                .findViewById(R.id.duration_text);
        mShuffleButton = (ImageButton) mHeaderView
                .findViewById(R.id.shuffle_play_all_button);
        MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

        mAlbumLine1.setText(StringUtils.makeGenreString(getActivity(),
                mGenreName));
        mAlbumLine2.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);

        // Assign header view key-listener
        mListView.setOnKeyListener(AsusUtils.getHeaderViewListOnKeyListener(
                mListView, playAll));
    }

    @Override
    protected void updateHeaderView() {
        // Runs after the adapter is refilled, so the count and duration reflect the latest load.
        // Album art is requested by mAlbumId, with a placeholder drawable id also passed.
        if (mAdapter != null) {
            int numsongs = mAdapter.getCount();
            mAlbumLine3.setText(StringUtils.makeNumSongString(getActivity(), numsongs));
            MusicUtils.setDurationText(getActivity(), mDurationText, mAdapter.getAllItems());
            ImageUtils.loadImageSingle(Long.valueOf(mAlbumId),
                    mAlbumImageView,
                    R.drawable.albumart_mp_unknown_album_content);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // List positions include header rows, so the header count is subtracted. With one header,
        // tapping position 3 plays track index 2, and tapping the header itself gives -1 and is
        // ignored.
        position = position - mListView.getHeaderViewsCount();
        if (position >= 0) {
            List<TrackSource> trackSources = mAdapter.getAllItems();
            // Passes the whole track list together with the tapped index, not just the single
            // song.
            MusicUtils.playAll(getActivity(), trackSources, position, false);
        }
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // mGenreId must parse as a long here; the unknown-genre ids may be null.
        return new GenreSongLoader(getActivity(), Long.valueOf(mGenreId), mUnknownGenres);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> songs) {
        // Clears first so a reload replaces the previous rows instead of appending to them.
        mAdapter.clear();
        if (songs.isEmpty()) {
            // A genre with no songs closes the hosting activity instead of showing an empty list.
            getActivity().finish();
        } else {
            List<TrackSource> trackSources = TrackSource
                    .createTrakcSourcesListFromSongs(songs);
            mAdapter.addAll(trackSources);
            updateHeaderView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        mAdapter.clear();
    }

    /**
     * Refresh adapter data
     */
    public void refresh() {
        // Rows redraw with image reloading enabled and the list jumps to the top. The calling
        // thread then blocks for 10 ms before the loader restarts with the fragment arguments, and
        // onLoadFinished rebuilds the rows.
        mAdapter.setReloadImage(true);
        mListView.setSelection(0);
        SystemClock.sleep(10);
        mAdapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
    }

    @Override
    public void notifyListItemButtonClicked(View view, int position) {
        // Stores the row index before building the menu, because the menu's click handler looks
        // the track up again by this index.
        mSelectedPosition = position;
        makeItemOptionsMenu(view);
    }

    private void makeItemOptionsMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(getActivity(), anchorView);
        Menu menu = popup.getMenu();
        TrackSource trackSource = mAdapter.getItem(mSelectedPosition);
        // Item ids must match the cases in onContextItemSelected: 1 queue, 3 playlist, 17 edit
        // info, 18 edit lyrics, 20 share, 21 set as, 10 delete. The entries 17, 18 and 21 appear
        // only when their feature checks return true.
        menu.add(Menu.NONE, 1, 0,
                R.string.add_to_queue);
        menu.add(Menu.NONE, 3, 0,
                R.string.add_to_playlist);
        if (AsusUtils.enabledEditInfo()) {
            menu.add(Menu.NONE, 17, 0, R.string.edit_info);
        }
        if (AsusUtils.enabledEditLyric()) {
            menu.add(Menu.NONE, 18, 0, R.string.edit_lyrics);
        }
        menu.add(Menu.NONE, 20, 0, R.string.share);
        if (AsusUtils.enabledSetRingtones()) {
            menu.add(Menu.NONE, 21, 0, R.string.set_as);
        }
        menu.add(Menu.NONE, 10, 0, R.string.delete_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Routed through onContextItemSelected so that the popup and the context menu
                // share one dispatcher.
                return onContextItemSelected(item);
            }
        });
        popup.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Ids 2 and 4 are handled in onOptionsItemSelected and act on every loaded track.
        menu.add(Menu.NONE, 2, 0, R.string.add_all_to_queue_menu);
        menu.add(Menu.NONE, 4, 0, R.string.add_all_to_playlist_menu);

        AsusUtils.addAsusMusicCommonOptions(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The track comes from mSelectedPosition, i.e. the row whose button last opened the popup.
        final TrackSource trackSource = mAdapter.getItem(mSelectedPosition);
        switch (item.getItemId()) {
            case 1: {
                MusicUtils.addToQueue(getActivity(), trackSource);
                break;
            }
            case 3: {
                // Request code 3 comes back in onActivityResult, which then adds only the selected
                // track.
                MusicUtils.addToPlayList(this, trackSource, 3);
                break;
            }
            case 10: {
                DataUtils.showDeleteTrackDialog(getActivity(), trackSource);
                break;
            }
            case 17: {
                // The boolean selects the mode: false for the edit-info entry, true for the
                // edit-lyrics entry.
                LRCUtils.setupEditInfoActivity(getActivity(), trackSource,
                        false);
                break;
            }
            case 18: {
                LRCUtils.setupEditInfoActivity(getActivity(), trackSource,
                        true);
                break;
            }
            case 20: {
                AsusUtils.shareLocalMusic(getActivity(), trackSource);
                break;
            }
            case 21: {
                DialogInterface.OnClickListener positiveLister = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsusUtils.showSetAsDialog(getActivity(),
                                trackSource.mAudioId, trackSource.mTitle);
                    }
                };
                // If the check returns true, the set-as dialog opens at once. Otherwise the
                // listener handed to the check can open the same dialog for the same track later.
                if (AsusUtils.checkCTANetworkPermission(getActivity(),
                        positiveLister)) {
                    AsusUtils.showSetAsDialog(getActivity(),
                            trackSource.mAudioId, trackSource.mTitle);
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every id, unknown ones included, so no later handler receives this
        // item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays true for the listed ids; any other id is answered by the common options
        // handler.
        boolean handled = true;
        final List<TrackSource> sources = mAdapter.getAllItems();
        switch (item.getItemId()) {
            case 2:
                MusicUtils.addToQueue(getActivity(), sources);
                break;

            case 4: {
                // Request code 4 makes onActivityResult add all tracks instead of only the
                // selected one.
                MusicUtils.addToPlayList(this, sources, 4);
                break;
            }
            case 12: {
                DataUtils.showDeleteAlbumDialog(getActivity(), sources);
                break;
            }
            case 15: {
                AsusUtils.startMusicQueryLocalActivity(getActivity());
                break;
            }
            default:
                handled = AsusUtils.onAsusMusicCommonOptionsItemSelected(
                        getActivity(), item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4:
                // Any other result code, such as a cancelled picker, adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> sources = null;
                    // Code 3 adds just the row at mSelectedPosition. Code 4 adds every loaded
                    // track, read when the result arrives.
                    if (requestCode == 3) {
                        sources = new ArrayList<TrackSource>();
                        sources.add(mAdapter.getItem(mSelectedPosition));
                    } else {
                        sources = mAdapter.getAllItems();
                    }
                    // A missing playlist id arrives as -1 and is passed on unchanged together with
                    // the name.
                    long playlistId = data.getLongExtra(
                            "playlist_id", -1);
                    String playlistName = data
                            .getStringExtra("playlist_name");
                    PlayListUtils.addTrackSourceToPlaylist(getActivity(),
                            sources, playlistId, playlistName);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onShuffleChanged() {
        MusicUtils.setShuffleButtonImage(mShuffleButton, mPlayAllText);
    }

    @Override
    public void onMetaChanged() {
        // Metadata and play-state changes redraw the rows without forcing images to reload, unlike
        // refresh.
        mAdapter.setReloadImage(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged() {
        mAdapter.setReloadImage(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueueChanged() {
        // Do nothing
    }

    @Override
    public void onFavoriteChanged() {
        // Do nothing
    }

    @Override
    public void onPlayListChanged() {
        // Do nothing
    }

    @Override
    public void onLocalMediaContentChanged() {
        // Media-content changes rerun the whole song query through refresh.
        refresh();
    }

    @Override
    public void onID3TagChanged() {
        // Do nothing
    }
}
