/*
 * Shows the tracks of one album in a list whose header holds the album art, album name, artist,
 * song count, total duration and play-all and shuffle controls. onCreate reads the album and
 * artist ids and names from the hosting activity's intent, onCreateView builds the list and
 * header, and onActivityCreated starts the loader whose result replaces the adapter contents and
 * then refreshes the header. The row index kept in mSelectedPosition links the per-row popup menu,
 * onContextItemSelected and the playlist result in onActivityResult, so a row must be chosen
 * before those run. Playback and media-change callbacks redraw the rows or reload the whole album.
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
import com.teltario.music.adapters.AlbumSongAdapter;
import com.teltario.music.loaders.AlbumSongLoader;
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

public class AlbumContentFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Song>>, AdapterView.OnItemClickListener, Communicatable {
    /**
     * Loader id used by both initLoader and restartLoader, so a restart replaces the running album
     * load instead of starting a second one.
     */
    private static final int LOADER = 50;

    private String mAlbumName;
    private String mArtistName;
    private String mArtistId;
    private String mAlbumId;
    private ImageView mAlbumImageView;
    private TextView mAlbumLine1;
    private TextView mAlbumLine2;
    private TextView mAlbumLine3;
    private TextView mPlayAllText;
    /**
     * Adapter index (header not counted) of the row whose button was tapped last; it stays 0 until
     * a row button is used.
     */
    private int mSelectedPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before onCreateView, which attaches it to the list.
        initAdapter();

        // The hosting intent must carry extras; every value read below defaults to null when its
        // key is absent.
        Bundle extras = getActivity().getIntent().getExtras();
        mAlbumId = extras.getString("album_id", null);
        mAlbumName = extras.getString("album_name", null);
        mArtistName = extras.getString("artist_name", null);
        mArtistId = extras.getString("artist_id", null);

        getActivity().setTitle(mAlbumName);
    }

    protected void initAdapter() {
        mAdapter = new AlbumSongAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the layout must provide a ListView with id list_base.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_base, null);
        mListView = (ListView) rootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);

        // The header is built after mListView is set because it is inflated against the list and
        // added to it.
        initHeaderView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        getLoaderManager().initLoader(LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the fragment arguments into the saved state, or adds nothing when there are none.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        mHeaderView = inflater.inflate(R.layout.album_content_header, mListView, false);
        mAlbumLine1 = (TextView) mHeaderView.findViewById(R.id.album_content_line1);
        mAlbumLine2 = (TextView) mHeaderView.findViewById(R.id.album_content_line2);
        mAlbumLine3 = (TextView) mHeaderView.findViewById(R.id.album_content_line3);
        mAlbumImageView = (ImageView) mHeaderView.findViewById(R.id.album_content_image);

        View playAll = mHeaderView.findViewById(R.id.play_all_area);
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every loaded track, in adapter order, to playOrShuffleAll.
                if (mAdapter != null) {
                    List<TrackSource> sources = mAdapter.getAllItems();
                    MusicUtils.playOrShuffleAll(getActivity(), sources);
                }
            }
        });
        mPlayAllText = (TextView) mHeaderView.findViewById(R.id.play_all_text);

        mDurationText = (TextView) mHeaderView.findViewById(R.id.duration_text);

        mShuffleButton = (ImageButton) mHeaderView.findViewById(R.id.shuffle_play_all_button);
        // The shuffle button and play-all label are wired together here; onShuffleChanged later
        // refreshes their look.
        MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

        // Lines one and two come straight from the intent extras; line three waits for the load
        // because it needs the song count.
        mAlbumLine1.setText(StringUtils.makeAlbumString(getActivity(), mAlbumName));
        mAlbumLine2.setText(StringUtils.makeArtistString(getActivity(), mArtistName));
        ((ListView) mListView).addHeaderView(mHeaderView);

        // key event handle
        ((ListView) mListView).setOnKeyListener(
                AsusUtils.getHeaderViewListOnKeyListener(mListView, playAll));
    }

    @Override
    protected void updateHeaderView() {
        if (mAdapter != null) {
            // Counts only adapter items, so the header row is not included.
            int numsongs = mAdapter.getCount();

            mAlbumLine3.setText(StringUtils.makeNumSongString(getActivity(), numsongs));

            MusicUtils.setDurationText(getActivity(), mDurationText, mAdapter.getAllItems());

            // mAlbumId must be a decimal string; Long.valueOf throws NumberFormatException on null
            // or non-numeric text.
            ImageUtils.loadImageSingle(Long.valueOf(mAlbumId),
                    mAlbumImageView, R.drawable.albumart_mp_unknown_album_content);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts a list position to an adapter index: with one header, tapping position 3 gives
        // index 2, the third track, and tapping the header gives -1, which is ignored.
        int pos = position - ((ListView) mListView).getHeaderViewsCount();
        if (pos >= 0) {
            List<TrackSource> sources = mAdapter.getAllItems();
            // Queues the whole album and starts playback at the tapped track.
            MusicUtils.playAll(getActivity(), sources, pos, false);
        }
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // The load is scoped by album id and, when given, artist id; the artist id is null when
        // the intent had none.
        AlbumSongLoader loader = new AlbumSongLoader(getActivity(), mAlbumId);
        loader.setArtistId(mArtistId);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // An album with no tracks closes the screen instead of showing an empty list.
        if (data.isEmpty()) {
            getActivity().finish();
        } else {
            // 1.set adapter
            mAdapter.clear();
            // Songs are converted to TrackSource, the item type the adapter and playback helpers
            // work with.
            List<TrackSource> sources = TrackSource.createTrakcSourcesListFromSongs(data);
            mAdapter.addAll(sources);

            // 2.set new header view
            updateHeaderView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Drops the rows so the list holds no data from the reset loader.
        mAdapter.clear();
    }

    public void refresh() {
        // Scrolls to the top, waits 10 ms, redraws, then restarts the load; onCreateLoader ignores
        // the passed arguments and uses the fields.
        mListView.setSelection(0);
        SystemClock.sleep(10);
        mAdapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
    }

    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        // Stored before the menu is built because the menu handlers and onActivityResult read it
        // later.
        mSelectedPosition = position;
        makeItemOptionsMenu(button);
    }

    private void makeItemOptionsMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        final TrackSource trackSource = mAdapter.getItem(mSelectedPosition);

        // These ids must match the cases in onContextItemSelected; the optional entries appear
        // only when their helper checks return true.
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
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Routes popup clicks through onContextItemSelected so the popup and context menus
                // share one handler.
                return onContextItemSelected(item);
            }
        });
        popupMenu.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Options 2, 4 and 12 act on every track of the album in onOptionsItemSelected.
        menu.add(0, 2, 0, R.string.add_all_to_queue_menu);
        menu.add(0, 4, 0, R.string.add_all_to_playlist_menu);
        menu.add(0, 12, 0, R.string.delete_album_menu);
        AsusUtils.addAsusMusicCommonOptions(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target track is taken from mSelectedPosition, not from the menu item.
        final TrackSource source = mAdapter.getItem(mSelectedPosition);
        switch (item.getItemId()) {
            case 1:
                MusicUtils.addToQueue(getActivity(), source);
                break;
            case 3:
                // Request code 3 tells onActivityResult to add only the selected track.
                MusicUtils.addToPlayList(this, source, 3);
                break;
            case 10:
                DataUtils.showDeleteTrackDialog(getActivity(), source);
                break;
            case 17:
                // Same editor for both entries; false opens it for info, true for lyrics.
                LRCUtils.setupEditInfoActivity(getActivity(), source, false);
                break;
            case 18:
                LRCUtils.setupEditInfoActivity(getActivity(), source, true);
                break;
            case 20:
                AsusUtils.shareLocalMusic(getActivity(), source);
                break;
            case 21: {
                DialogInterface.OnClickListener setAsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                    }
                };
                // When the check returns true the dialog opens at once; otherwise the same dialog
                // is wrapped in a listener handed to the check.
                if (AsusUtils.checkCTANetworkPermission(getActivity(), setAsListener)) {
                    AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every id, including unknown ones.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // All loaded tracks are read once, before the switch, for the whole-album actions.
        List<TrackSource> sources = mAdapter.getAllItems();
        switch (item.getItemId()) {
            case 2:
                MusicUtils.addToQueue(getActivity(), sources);
                break;
            case 4:
                MusicUtils.addToPlayList(this, sources, 4);
                break;
            case 12:
                DataUtils.showDeleteAlbumDialog(getActivity(), sources);
                break;
            case 15:
                AsusUtils.startMusicQueryLocalActivity(getActivity());
                break;
            default:
                // Unknown ids go to the shared helper, and its result becomes the return value.
                handled = AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
                break;
            }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> sources;
                    // Code 3 came from a single row and adds just that track; code 4 came from the
                    // options menu and adds the whole album.
                    if (requestCode == 3) {
                        sources = new ArrayList<TrackSource>();
                        sources.add(mAdapter.getItem(mSelectedPosition));
                    } else {
                        sources = mAdapter.getAllItems();
                    }
                    // Playlist id falls back to -1 when the result carries none.
                    long playlistId = data.getLongExtra("playlist_id", -1);
                    String playlistName = data.getStringExtra("playlist_name");
                    PlayListUtils.addTrackSourceToPlaylist(getActivity(), sources, playlistId, playlistName);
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
        // Redraws the rows so they reflect the newly playing track.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged() {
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
    public void onShuffleChanged() {
        // Refreshes the shuffle button image and play-all label.
        MusicUtils.setShuffleButtonImage(mShuffleButton, mPlayAllText);
    }

    @Override
    public void onLocalMediaContentChanged() {
        // Reloads the album when local media content changes.
        refresh();
    }

    @Override
    public void onID3TagChanged() {

    }
}
