/*
 * Lists every local song under a "play all" header, with a quick-scroll bar and per-song and
 * page-wide menus. The adapter is built in onCreate, attached to the list in onCreateView, and
 * filled when the loader started in onActivityCreated delivers songs to onLoadFinished, which
 * converts them to track sources. Integer ids tie each menu item to its handler, and playlist
 * requests come back through onActivityResult under the same codes 3 and 4. mSelectedPosition is
 * shared by the popup menu, the context handler and that result. The sort order chosen in the
 * dialog is stored in preferences and applied by refresh, which restarts the loader.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.music.R;
import com.teltario.music.adapters.TrackSourceAdapter;
import com.teltario.music.loaders.SongLoader;
import com.teltario.music.model.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.DataUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.PreferenceUtils;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Song Fragment - All of the local music tracks on the device
 */
public class SongFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Song>>,
             AdapterView.OnItemClickListener, Communicatable, QuickScrollListener {

    /**
     * One loader id serves both initLoader and restartLoader, so a refresh replaces the existing
     * load instead of starting a second one.
     */
    private static final int LOADER = 11;

    /**
     * Set when a row's button is tapped, then read by the popup menu, onContextItemSelected and
     * onActivityResult for request 3; it is used directly as an adapter index, with no header
     * offset.
     */
    private int mSelectedPosition;

    /**
     * Handed to the shuffle listener and updated again in onShuffleChanged, so it must be found in
     * initHeaderView before either runs.
     */
    private TextView mPlayAllText;

    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before onCreateView hands it to the list view.
        initAdapter();
    };

    protected void initAdapter() {
        mAdapter = new TrackSourceAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (ViewGroup)inflater.inflate(R.layout.list_base_with_scrollbar, null);
        mListView = (ListView)mRootView.findViewById(R.id.list_base);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The list stays hidden until onLoadFinished makes it visible, so no half-empty list is
        // shown while loading.
        mListView.setVisibility(View.INVISIBLE);

        // This needs mListView to be already found, because the header is inflated against it and
        // added to it.
        initHeaderView(inflater);

        mQuickScroll = (QuickScroll) mRootView.findViewById(R.id.quickscroll);
        // The fragment is passed as the listener, so the scroll bar gets its section letters from
        // getSectionName.
        mQuickScroll.init(3, mListView, this,
                1);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The loader is built in onCreateLoader; the progress indicator shown here stays up until
        // onLoadFinished hides it.
        getLoaderManager().initLoader(LOADER, null, this);

        showProcessing();
    }

    @Override
    public void onPause() {
        AsusUtils.stopRescanMediaFiles();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        super.onSaveInstanceState(outcicle);
        // When the fragment has no arguments, an empty bundle is merged in, so putAll never gets
        // null.
        outcicle.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        mHeaderView = inflater.inflate(R.layout.play_all_item, mListView, false /* no attach */);

        View playAllArea = mHeaderView.findViewById(R.id.play_all_area);
        playAllArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    List<TrackSource> sources = mAdapter.getAllItems();
                    // Play-all always uses the adapter's full list, so it follows the current sort
                    // order.
                    MusicUtils.playOrShuffleAll(getActivity(), sources);
                }
            }
        });

        mPlayAllText = (TextView)mHeaderView.findViewById(R.id.play_all_text);
        mDurationText = (TextView)mHeaderView.findViewById(R.id.duration_text);

        mShuffleButton = (ImageButton)mHeaderView.findViewById(R.id.shuffle_play_all_button);
        MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

        // Once added, the header counts in getHeaderViewsCount, which is why click and section
        // positions subtract it.
        mListView.addHeaderView(mHeaderView);
    }

    @Override
    protected void updateHeaderView() {
        if (mAdapter != null) {
            // The duration is summed over the adapter's items, so this must run after the adapter
            // has been filled.
            MusicUtils.setDurationText(getActivity(), mDurationText, mAdapter.getAllItems());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, tapping position 0 gives -1 and is ignored as the header; tapping
        // position 3 plays from track index 2.
        int posInList = position - mListView.getHeaderViewsCount();
        if (posInList >= 0) {
            List<TrackSource> sources = mAdapter.getAllItems();
            MusicUtils.playAll(getActivity(), sources, posInList, false);
        }
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new SongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        hideProcessing();

        mListView.setVisibility(View.VISIBLE);

        // Clearing first means a reload replaces the rows instead of appending duplicates.
        mAdapter.clear();

        // On an empty result the scroll bar is hidden, the empty view is shown, and the header
        // duration is left as it was.
        if (data.isEmpty()) {
            mQuickScroll.setVisibility(View.INVISIBLE);
            View empty = mRootView.findViewById(R.id.list_empty);
            mListView.setEmptyView(empty);
        } else {
            mQuickScroll.setVisibility(View.VISIBLE);

            // Section letters come from each title's first character, so indexing is only switched
            // on when the list is sorted by title.
            if (TextUtils.equals(PreferenceUtils.getInstance(getActivity()).getSongSortOrder(),
                    "title")) {
                mQuickScroll.setSectionIndexing(true);
            } else {
                mQuickScroll.setSectionIndexing(false);
            }
            List<TrackSource> sources = TrackSource.createTrakcSourcesListFromSongs(data);
            mAdapter.addAll(sources);

            updateHeaderView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // The adapter is emptied so it keeps no rows from a loader that is being reset.
        mAdapter.clear();
    }

    public void refresh() {
        // The flag lets rows reload their images; in contrast, the meta and play-state callbacks
        // clear it before redrawing.
        mAdapter.setReloadImage(true);
        mListView.setSelection(0);
        SystemClock.sleep(10);
        mAdapter.notifyDataSetChanged();
        // The loader restarts with the fragment's arguments, and its result goes back through
        // onLoadFinished, which also re-reads the sort order.
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
        showProcessing(false);
    }

    /**
     * In Song Fragment, we handle ListItem button by use popup menu.
     */
    @Override
    public void notifyListItemButtonClicked(View clickedView, int position) {
        // The position is stored so that both the menu choice and any later playlist result act on
        // the same track.
        mSelectedPosition = position;
        makeItemOptionsMenu(clickedView);
    }

    private void makeItemOptionsMenu(View clickedView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), clickedView);
        Menu menu = popupMenu.getMenu();

        final TrackSource source = mAdapter.getItem(mSelectedPosition);

        // The ids given here are the cases in onContextItemSelected; edit, lyrics and set-as items
        // appear only when their AsusUtils switch is on.
        menu.add(0, 1, 0, R.string.add_to_queue);
        menu.add(0, 3, 0, R.string.add_to_playlist);
        if (AsusUtils.enabledEditInfo()) {
            menu.add(0, 17, 0, R.string.edit_info);
        }
        if (AsusUtils.enabledEditLyric()) {
            menu.add(0, 18, 0, R.string.edit_lyrics);
        }
        menu.add(0, 20, 0, R.string.share);
        if (AsusUtils.enabledSetRingtones()) {
            menu.add(0, 21, 0, R.string.set_as);
        }
        menu.add(0, 10, 0, R.string.delete_item);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Popup choices go through the same handler as context menu items, so both share
                // one switch.
                return onContextItemSelected(item);
            }
        });
        popupMenu.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each id added here is handled in onOptionsItemSelected; the search item also shows in
        // the action bar when there is room.
        MenuItem item = menu.add(0, 15, 0, R.string.search_title);
        item.setIcon(R.drawable.asus_ic_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(0, 2, 0, R.string.add_all_to_queue_menu);
        menu.add(0, 4, 0, R.string.add_all_to_playlist_menu);
        if (AsusUtils.enabledSongSortBy()) {
            menu.add(0, 50, 0, R.string.song_sort_by);
        }
        if (AsusUtils.enabledRescan()) {
            menu.add(0, 2110, 0, R.string.rescan_device);
        }
        AsusUtils.addDeleteAllOption(getActivity(), menu);
        AsusUtils.addAsusMusicCommonOptions(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The track is taken from the position stored by the last row-button tap.
        final TrackSource source = mAdapter.getItem(mSelectedPosition);
        // handle context menu
        switch (item.getItemId()) {

            case 1 : {
                // add the selected item to the play queue
                MusicUtils.addToQueue(getActivity(), source);
                break;
            }

            case 3: {
                // Request code 3 tells onActivityResult to add only the selected track.
                MusicUtils.addToPlayList(this, source, 3);
                break;
            }

            case 17: {
                LRCUtils.setupEditInfoActivity(getActivity(), source, false);
                break;
            }

            case 18: {
                LRCUtils.setupEditInfoActivity(getActivity(), source, true);
                break;
            }

            case 20: {
                AsusUtils.shareLocalMusic(getActivity(), source);
                break;
            }

            case 21: {
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                    }
                };
                // If the check returns true, the dialog opens at once; otherwise the positive
                // listener opens it later, after the user confirms.
                if (AsusUtils.checkCTANetworkPermission(getActivity(), positiveListener)) {
                    AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                }
                break;
            }

            case 10:
                DataUtils.showDeleteTrackDialog(getActivity(), source);
                break;

            default:
                break;
        }
        // Returns true for every id, unknown ones included.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The full item list is fetched once, before the switch, for the cases that need it.
        List<TrackSource> allItems = mAdapter.getAllItems();
        switch (item.getItemId()) {
            case 15: {
                AsusUtils.startMusicQueryLocalActivity(getActivity());
                break;
            }
            case 50: {
                showSortByDialog();
                break;
            }
            case 4: {
                // Request code 4 tells onActivityResult to add every listed track.
                MusicUtils.addToPlayList(this, allItems, 4);
                break;
            }
            case 2: {
                MusicUtils.addToQueue(getActivity(), allItems);
                break;
            }

            case 2110:
                AsusUtils.rescanMediaFiles(getActivity());
                break;
            case 2100:
                AsusUtils.launchDeleteAllProcess(getActivity());
                break;
             default:
                 // Ids not handled here go to the shared handler, whose result is returned instead
                 // of true.
                 return AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
        }
        return true;
    }

    private void showSortByDialog() {
        // The order of this array must match the indices 0 to 3 used in pickListener and in the
        // checkedItem mapping below.
        String[] sortByList = new String[] {
                getString(R.string.song_sort_by_album),
                getString(R.string.song_sort_by_artist),
                getString(R.string.song_sort_by_title),
                getString(R.string.song_sort_by_date) };
        final PreferenceUtils pref = PreferenceUtils.getInstance(getActivity());

        DialogInterface.OnClickListener pickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pref.setSongSortOrder("album");
                        break;
                    case 1:
                        pref.setSongSortOrder("artist");
                        break;
                    case 2:
                        pref.setSongSortOrder("title");
                        break;
                    case 3:
                        pref.setSongSortOrder("date_added DESC");
                        break;
                    default:
                        break;
                }
                // After the new order is stored, refresh reloads the list and onLoadFinished turns
                // section indexing on or off to match.
                refresh();
                dialog.dismiss();
            }
        };

        // A stored order that matches none of the four values leaves album, index 0, as the
        // checked choice.
        int checkedItem = 0;
        String currentSongSortOrder = pref.getSongSortOrder();
        if (TextUtils.equals(currentSongSortOrder, "album")) {
            checkedItem = 0;
        } else if (TextUtils.equals(currentSongSortOrder, "artist")) {
            checkedItem = 1;
        } else if (TextUtils.equals(currentSongSortOrder, "title")) {
            checkedItem = 2;
        } else if (TextUtils.equals(currentSongSortOrder, "date_added DESC")) {
            checkedItem = 3;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.song_sort_by);
        builder.setSingleChoiceItems(sortByList, checkedItem, pickListener);
        builder.setNegativeButton(R.string.cancel, null);
        // The dialog is shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4: {
                // Cancelled picks are ignored; if the playlist_id extra is missing, the id falls
                // back to -1.
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> sources = null;
                    // For example, after a single-song add (code 3) the list holds just the track
                    // at mSelectedPosition; code 4 uses every adapter item.
                    if (requestCode == 3) {
                        sources = new ArrayList<TrackSource>();
                        sources.add(mAdapter.getItem(mSelectedPosition));
                    } else {
                        sources = mAdapter.getAllItems();
                    }
                    long id = data.getLongExtra("playlist_id", -1);
                    String name = data.getStringExtra("playlist_name");
                    PlayListUtils.addTrackSourceToPlaylist(getActivity(), sources, id, name);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onMetaChanged() {
        // Only the rows are redrawn, without reloading images, since the list contents have not
        // changed.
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

    }

    @Override
    public void onFavoriteChanged() {
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onLocalMediaContentChanged() {
        // A change to local media causes a full reload through the loader.
        refresh();
    }

    @Override
    public void onID3TagChanged() {
    }

    @Override
    public void onShuffleChanged() {
        // The shuffle button and the play-all text are updated together to show the new shuffle
        // state.
        MusicUtils.setShuffleButtonImage(mShuffleButton, mPlayAllText);
    }

    @Override
    public String getSectionName(int childposition) {
        // A header position is clamped to the first track; for example, position 0 with one header
        // gives -1, which becomes 0.
        int posInList = childposition - mListView.getHeaderViewsCount();
        if (posInList < 0) {
            posInList = 0;
        }
        TrackSource trackSource = mAdapter.getItem(posInList);

        String name = trackSource.mTitle;
        // An empty or null title gives an empty section name instead of failing on charAt.
        return TextUtils.isEmpty(name) ? "" : Character.toString(name.charAt(0));
    }
}
