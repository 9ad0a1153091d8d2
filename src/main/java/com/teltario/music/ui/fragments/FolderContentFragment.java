/*
 * Shows the songs of one storage folder as a list under a header with the folder name, song count,
 * total duration, album art and play-all/shuffle controls. The folder's parent id, name and volume
 * id are read from the host activity's intent in onCreate; the loader started in onActivityCreated
 * builds a FolderSongLoader from those fields, and onLoadFinished fills the adapter or closes the
 * activity when nothing comes back. A row's popup menu and the options menu pass the selected
 * track or all tracks to the queue, playlist, share, edit, ringtone and delete helpers. Playlist
 * picks come back through onActivityResult under request codes 3 and 4, and mSelectedPosition
 * links the popup, its handler and that result.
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
import com.teltario.music.loaders.FolderSongLoader;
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

/**
 * Serves as its own loader callback, row click listener and row-button callback, so the adapter
 * built in initAdapter reports button clicks back through notifyListItemButtonClicked.
 */
public class FolderContentFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Song>>, AdapterView.OnItemClickListener, Communicatable {
    /** The loader id. */
    private static final int LOADER = 50;

    /**
     * Adapter index of the row whose popup button was last pressed; read later by
     * onContextItemSelected and by onActivityResult for request code 3.
     */
    private int mSelectedPosition;
    private String mParentId;
    private String mFolderName;
    private int mVolumeId;

    private TextView mPlayAllText;
    
    private TextView mAlbumLine1;
    private TextView mAlbumLine2;
    private TextView mAlbumLine3;
    private ImageView mAlbumImageView;

    /**
     * Album id of the first loaded song, used for the header art; stays -1 until a non-empty load
     * arrives.
     */
    private long mAlbumId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The adapter must exist before onCreateView, which attaches it to the list.
        initAdapter();

        // The folder comes from the activity's intent extras, not from the fragment arguments; a
        // missing storage_id gives a volume id of -1.
        Bundle args = getActivity().getIntent().getExtras();
        mParentId = args.getString("folder_parent_id", null);
        mFolderName = args.getString("folder_name", null);
        mVolumeId = args.getInt("storage_id", -1);

        getActivity().setTitle(mFolderName);        
    }

    protected void initAdapter() {
        mAdapter = new TrackSourceAdapter(getActivity(), this);        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's own layout parameters are not applied by a
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.list_base, null);
        mListView = (ListView) rootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        // Runs after mListView is assigned, because the header is inflated against the list and
        // then added to it; it also relies on mFolderName, which onCreate has already set.
        initHeaderView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Starting the loader here means onCreateLoader sees mParentId and mVolumeId already
        // filled in by onCreate.
        getLoaderManager().initLoader(LOADER, null, this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the loader state.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }
    
    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        // Inflated with the list as layout parent but not attached, so addHeaderView below
        // attaches it once.
        mHeaderView = inflater.inflate(R.layout.album_content_header, mListView, false);
        mAlbumLine1 = (TextView) mHeaderView.findViewById(R.id.album_content_line1);
        mAlbumLine2 = (TextView) mHeaderView.findViewById(R.id.album_content_line2);
        mAlbumLine3 = (TextView) mHeaderView.findViewById(R.id.album_content_line3);
        mAlbumImageView = (ImageView) mHeaderView.findViewById(R.id.album_content_image);

        View playAll = mHeaderView.findViewById(R.id.play_all_area);
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all hands every track in list order to the helper, which picks plain or
                // shuffled play.
                if (mAdapter != null) {
                    List<TrackSource> sources = mAdapter.getAllItems();
                    MusicUtils.playOrShuffleAll(getActivity(), sources);
                }
            }
        });
        mPlayAllText = (TextView) mHeaderView.findViewById(R.id.play_all_text);
        mDurationText = (TextView) mHeaderView.findViewById(R.id.duration_text);
        mShuffleButton = (ImageButton) mHeaderView.findViewById(R.id.shuffle_play_all_button);
        // The shuffle button and play-all label are wired together; onShuffleChanged later
        // refreshes the same pair.
        MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

        mAlbumLine1.setText(StringUtils.makeAlbumString(getActivity(), mFolderName));
        // The second line is hidden because a folder has no artist or album line to show.
        mAlbumLine2.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);
        
        // The key listener gets both the list and the play-all area so the header can be reached
        // by key navigation.
        mListView.setOnKeyListener(AsusUtils.getHeaderViewListOnKeyListener(mListView, playAll));
    }
    
    @Override
    protected void updateHeaderView() {
        if (mAdapter != null) {
            // The count comes from the adapter, which holds only tracks, so the header view is not
            // counted.
            int numsongs = mAdapter.getCount();
            mAlbumLine3.setText(StringUtils.makeNumSongString(getActivity(), numsongs));
            MusicUtils.setDurationText(getActivity(), mDurationText, mAdapter.getAllItems());
            // Uses mAlbumId from the first song; before any load it is -1 and the unknown-album
            // drawable is the fallback.
            ImageUtils.loadImageSingle(mAlbumId, mAlbumImageView,
                    R.drawable.albumart_mp_unknown_album_content);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list positions include the header, so position 0 is the header and gives -1, which
        // is ignored; position 3 maps to adapter index 2, the third track.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0) {
            final List<TrackSource> sources = mAdapter.getAllItems();
            // Playback starts from the clicked index over the whole list, not from that track
            // alone.
            MusicUtils.playAll(getActivity(), sources, pos, false);
        }
    }

    /******* BEGIN OF LOADERCALLBACKS METHODS *******/
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Built from the fields set in onCreate; the args bundle is not read, so restartLoader in
        // refresh reloads the same folder.
        return new FolderSongLoader(getActivity(), Long.valueOf(mParentId), mVolumeId);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // Cleared first so that a reload replaces the rows instead of appending to them.
        mAdapter.clear();
        if (data.isEmpty()) {
            // An empty folder, for example after its last track was deleted, closes the host
            // activity rather than showing an empty list.
            getActivity().finish();
        } else {
            final List<TrackSource> sources = TrackSource.createTrakcSourcesListFromSongs(data);
            mAdapter.addAll(sources);
            // The header art follows the first song in load order.
            mAlbumId = data.get(0).mAlbumId;
            updateHeaderView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        mAdapter.clear();
    }

    /******* END OF LOADERCALLBACKS METHODS *******/
    
    public void refresh() {
        // A full refresh asks the adapter to reload row images, unlike onMetaChanged and
        // onPlayStateChanged, which pass false.
        mAdapter.setReloadImage(true);
        mListView.setSelection(0); // force to scroll the list to the first
                                   // position.
        SystemClock.sleep(10);
        mAdapter.notifyDataSetChanged();
        // Restarting discards the old result; onLoadFinished then clears and refills the adapter.
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
    }

    /******* BEGIN OF COMMUNICATABLE METHODS *******/
    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        // The position is stored before the menu opens because the click handler reads it later,
        // not from the menu item.
        mSelectedPosition = position;
        makeItemOptionsMenu(button);
    }

    private void makeItemOptionsMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        final TrackSource item = mAdapter.getItem(mSelectedPosition);
        
        // These item ids are the cases handled in onContextItemSelected, and they must stay in
        // step with them.
        menu.add(0, 1, 0, R.string.add_to_queue);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        // Edit info, edit lyrics and set-as entries appear only when their feature checks return
        // true; their ids 17, 18 and 21 are handled the same way either way.
        if (AsusUtils.enabledEditInfo()) {
            menu.add(0, 17, 0, R.string.edit_info);//Asus edit information
        }
        if (AsusUtils.enabledEditLyric()) {
            menu.add(0, 18, 0, R.string.edit_lyrics);//Asus edit lyric
        }

        menu.add(0, 20, 0, R.string.share);
        
        if (AsusUtils.enabledSetRingtones())
            menu.add(0, 21, 0, R.string.set_as);//Asus set ringtone
        menu.add(0, 10, 0, R.string.delete_item);
        
        // Popup choices go through onContextItemSelected so the popup and a context menu share one
        // handler.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onContextItemSelected(item);
            }
        });
        popupMenu.show();
        
    }
    /******* END OF COMMUNICATABLE METHODS *******/

    /******* BEGIN OF OPTION MENU METHODS *******/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 2, 0, R.string.add_all_to_queue_menu);
        menu.add(0, 4, 0, R.string.add_all_to_playlist_menu);
        
        AsusUtils.addAsusMusicCommonOptions(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every case acts on the track at mSelectedPosition, as set by the last row-button click.
        final TrackSource source = mAdapter.getItem(mSelectedPosition);
        switch (item.getItemId()) {
            case 20:
                AsusUtils.shareLocalMusic(getActivity(), source);
                break;
            case 1:
                MusicUtils.addToQueue(getActivity(), source);
                break;
            case 10:
                DataUtils.showDeleteTrackDialog(getActivity(), source);
                break;
            case 3:
                // Request code 3 marks a single-track pick; onActivityResult rebuilds the track
                // list from mSelectedPosition under that code.
                MusicUtils.addToPlayList(this, source, 3);
                break;
            case 17:
                LRCUtils.setupEditInfoActivity(getActivity(), source, false);
                break;
            case 18:
                LRCUtils.setupEditInfoActivity(getActivity(), source, true);
                break;
            case 21:
                DialogInterface.OnClickListener setAsListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                    }
                };
                // When the check returns true the dialog opens at once; when false it is not shown
                // here, and the listener passed in opens the same dialog when its onClick runs.
                if (AsusUtils.checkCTANetworkPermission(getActivity(), setAsListener)) {
                    AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                }
                break;
            default:
                break;
        }
        // Returns true for every id, including ones no case matches.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True unless an id falls to the default branch, where the common handler's answer becomes
        // the result.
        boolean ret = true;
        final List<TrackSource> sources = mAdapter.getAllItems();
        switch (item.getItemId()) {
            case 2:
                MusicUtils.addToQueue(getActivity(), sources);
                break;
            
            case 4:
                // Request code 4 marks an all-tracks pick; onActivityResult then adds the whole
                // adapter list.
                MusicUtils.addToPlayList(this, sources, 4);
                break;
                
            case 12:
                DataUtils.showDeleteAlbumDialog(getActivity(), sources);
                break;
            
            case 15:
                AsusUtils.startMusicQueryLocalActivity(getActivity());
                break;
            
            default:
                ret = AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
                break;
        }
        return ret;
    }

    /******* END OF OPTION MENU METHODS *******/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4:
                // A cancelled pick, or any code other than OK, adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    final List<TrackSource> sources;
                    // Code 3 wraps the one selected track in a new list; code 4 uses the adapter's
                    // full list.
                    if (requestCode == 3) {
                        sources = new ArrayList<TrackSource>();
                        sources.add(mAdapter.getItem(mSelectedPosition));
                    } else {
                        sources = mAdapter.getAllItems();
                    }

                    // A result without playlist_id gives -1; the id and name are passed on
                    // unchanged to the playlist helper.
                    long playlistId = data.getLongExtra("playlist_id", -1);
                    String playlistName = data.getStringExtra("playlist_name");
                    PlayListUtils.addTrackSourceToPlaylist(getActivity(), sources, playlistId,
                            playlistName);
                }
            
                break;
                
            default:
                // Request codes other than 3 and 4 go to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
                    
    }

    /******* BEGIN OF BROADCASTRECEIVER METHODS *******/
    @Override
    public void onMetaChanged() {
        // Metadata and play-state changes only redraw the rows, without reloading images or data.
        mAdapter.setReloadImage(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged() {
        mAdapter.setReloadImage(false);
        mAdapter.notifyDataSetChanged();
    };
    @Override
    public void onQueueChanged() {};        
    @Override
    public void onFavoriteChanged() {};
    @Override
    public void onPlayListChanged() {};
    @Override
    public void onShuffleChanged() {
        // Redraws the shuffle button and the play-all label set up in initHeaderView.
        MusicUtils.setShuffleButtonImage(mShuffleButton, mPlayAllText);
    }

    @Override
    public void onLocalMediaContentChanged() {
        // Media store changes trigger a full reload, which can close the activity if the folder is
        // now empty.
        refresh();
    }

    @Override
    public void onID3TagChanged() {
    }
    /******* END OF BROADCASTRECEIVER METHODS *******/
}
