/*
 * Shows the songs of one composer, whose name and album id arrive as extras on the host activity's
 * intent and are read in onCreate before the header or loader use them. The loader's songs become
 * TrackSource items in the adapter, and the header then shows the count, total duration and album
 * art. Tapping a row plays from that song. A row's button records mSelectedPosition and opens a
 * popup whose choices go through onContextItemSelected. Playlist picks come back through
 * onActivityResult with request code 3 (one song) or 4 (all songs), which reads mSelectedPosition
 * again.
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

public class ComposerContentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Song>>,
      AdapterView.OnItemClickListener, Communicatable {

   /**
    * Identifies this fragment's loader for both initLoader and restartLoader.
    */
   private static final int LOADER = 21;

   private TextView mAlbumLine1;
   private TextView mAlbumLine2;
   private TextView mAlbumLine3;
   private ImageView mAlbumImageView;
   private TextView mPlayAllText;

   /**
    * Adapter index of the row whose button was last tapped; it must stay unchanged while the
    * playlist picker is open, because request code 3 reads it again when the result arrives.
    */
   private int mSelectedPosition;
   private String mComposerName = null;
   private String mAlbumId = null;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initAdapter();
      // Reads from the activity's intent, not from fragment arguments;
      // ComposerFragment.onItemClick stores both keys as strings.
      final Bundle bundle = getActivity().getIntent().getExtras();
      mComposerName = bundle.getString("composer_name", null);
      mAlbumId = bundle.getString("album_id", null);
      String title = StringUtils.makeComposerString(getActivity(), mComposerName);
      getActivity().setTitle(title);
   }

   protected void initAdapter() {
      mAdapter = new TrackSourceAdapter(getActivity(), this);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_base, null);
      mListView = (ListView) rootView.findViewById(R.id.list_base);
      mListView.setAdapter(mAdapter);
      mListView.setOnItemClickListener(this);
      setHasOptionsMenu(true);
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
   public void onSaveInstanceState(Bundle outcicle) {
      super.onSaveInstanceState(outcicle);
      // Copies the fragment arguments into the saved state, or nothing when there are none.
      outcicle.putAll(getArguments() != null ? getArguments() : new Bundle());
   }

   /**
    * Needs mListView to be assigned first: the header is inflated against it without being
    * attached, then added as the list's single header view.
    */
   @Override
   protected void initHeaderView(LayoutInflater inflater) {
      mHeaderView = inflater.inflate(R.layout.album_content_header, mListView, false);
      mAlbumLine1 = (TextView)mHeaderView.findViewById(R.id.album_content_line1);
      mAlbumLine2 = (TextView)mHeaderView.findViewById(R.id.album_content_line2);
      mAlbumLine3 = (TextView)mHeaderView.findViewById(R.id.album_content_line3);
      mAlbumImageView = (ImageView)mHeaderView.findViewById(R.id.album_content_image);

      View playAll = mHeaderView.findViewById(R.id.play_all_area);
      playAll.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Play-all hands every loaded song, in adapter order, to the shared play-or-shuffle
            // routine.
            if (mAdapter != null) {
               List<TrackSource> sources = mAdapter.getAllItems();
               MusicUtils.playOrShuffleAll(getActivity(), sources);
            }
         }
      });

      mPlayAllText = (TextView)mHeaderView.findViewById(R.id.play_all_text);
      mDurationText = (TextView)mHeaderView.findViewById(R.id.duration_text);
      mShuffleButton = (ImageButton)mHeaderView.findViewById(R.id.shuffle_play_all_button);
      MusicUtils.setShuffleButtonListener(getActivity(), mShuffleButton, mPlayAllText);

      // The first line shows the composer name and the second line is hidden; the third line is
      // filled in by updateHeaderView.
      mAlbumLine1.setText(StringUtils.makeComposerString(getActivity(), mComposerName));
      mAlbumLine2.setVisibility(View.GONE);
      mListView.addHeaderView(mHeaderView);
      mListView.setOnKeyListener(AsusUtils.getHeaderViewListOnKeyListener(mListView, playAll));
   }

   /**
    * Runs after each non-empty load. getCount counts songs only, because the header belongs to the
    * ListView and not to the adapter. The art id is the album id string from onCreate, parsed as a
    * long.
    */
   @Override
   protected void updateHeaderView() {
      if (mAdapter != null) {
         int numsongs = mAdapter.getCount();
         mAlbumLine3.setText(StringUtils.makeNumSongString(getActivity(), numsongs));
         MusicUtils.setDurationText(getActivity(), mDurationText, mAdapter.getAllItems());
         ImageUtils.loadImageSingle(Long.valueOf(mAlbumId), mAlbumImageView,
             R.drawable.albumart_mp_unknown_album_content);
      }
   }

   @Override
   public void onItemClick(AdapterView<?> l, View v, int position, long id) {
      // List positions count header views; with the single header, tapping the first song gives
      // position 1 and def 0, while tapping the header gives def -1 and is ignored.
      final int def = position - mListView.getHeaderViewsCount();
      if (def >= 0) {
         List<TrackSource> sources = mAdapter.getAllItems();
         MusicUtils.playAll(getActivity(), sources, def, false);
      }
   }

   @Override
   public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
      // The args bundle is ignored; the loader is built from the composer name read in onCreate.
      return new AlbumSongLoader(getActivity(), null, mComposerName);
   }

   @Override
   public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
      mAdapter.clear();
      // An empty result finishes the host activity, so the screen closes when a reload triggered
      // by a local media change finds no songs left.
      if (data.isEmpty()) {
         getActivity().finish();
      } else {
        // Songs are converted to TrackSource items, the adapter's item type, before they are
        // added; the header is refreshed only in this branch.
        List<TrackSource> sources = TrackSource.createTrakcSourcesListFromSongs(data);
         mAdapter.addAll(sources);
         updateHeaderView();
      }
   }

   @Override
   public void onLoaderReset(Loader<List<Song>> loader) {
      mAdapter.clear();
   }

   /**
    * Unlike the playback callbacks, this redraw sets the reload-image flag to true; the loader is
    * then restarted, so onLoadFinished clears and refills the adapter.
    */
   public void refresh() {
      mAdapter.setReloadImage(true);

      // Scroll back to the top and redraw before reloading the songs
      mListView.setSelection(0);
      SystemClock.sleep(10);
      mAdapter.notifyDataSetChanged();

      getLoaderManager().restartLoader(LOADER, getArguments(), this);
   }

   @Override
   public void notifyListItemButtonClicked(View view, final int position) {
      mSelectedPosition = position;
      makeItemOptionsMenu(view);
   }

   /**
    * The item ids added here (1, 3, 10, 17, 18, 20, 21) must match the cases in
    * onContextItemSelected; edit info, edit lyrics and set-as are added only when their utility
    * flags allow them.
    */
   private void makeItemOptionsMenu(View view) {
      final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
      Menu menu = popupMenu.getMenu();
      final TrackSource source = mAdapter.getItem(mSelectedPosition);
      // All items share order 0, so they appear in the order they are added.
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
            // Routes popup picks through the context-item handler, which looks up the song again
            // from mSelectedPosition.
            return onContextItemSelected(item);
         }
      });
      popupMenu.show();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // Ids 2 and 4 act on every loaded song in onOptionsItemSelected.
      menu.add(0, 2, 0, R.string.add_all_to_queue_menu);
      menu.add(0, 4, 0, R.string.add_all_to_playlist_menu);
      AsusUtils.addAsusMusicCommonOptions(menu);
   }

   @Override
   public boolean onContextItemSelected(final MenuItem item) {
      // mSelectedPosition is used directly as an adapter index, with no header offset subtracted
      // as in onItemClick.
      final TrackSource source = mAdapter.getItem(mSelectedPosition);

      switch (item.getItemId()) {
         case 1:
            MusicUtils.addToQueue(getActivity(), source);
            break;
         case 3:
            // Request code 3 makes onActivityResult add only the selected song to the chosen
            // playlist.
            MusicUtils.addToPlayList(this, source, 3);
            break;
         case 10:
            DataUtils.showDeleteTrackDialog(getActivity(), source);
            break;
         case 17:
            // The boolean selects the editor mode: false for track info, true (case 18) for
            // lyrics.
            LRCUtils.setupEditInfoActivity(getActivity(), source, false);
            break;
         case 18:
            LRCUtils.setupEditInfoActivity(getActivity(), source, true);
            break;
         case 20:
            AsusUtils.shareLocalMusic(getActivity(), source);
            break;
         // When the permission check returns true the set-as dialog opens at once; the same dialog
         // is also wrapped in a listener handed to the check for its own dialog's click.
         case 21: {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
               }
            };
            if (AsusUtils.checkCTANetworkPermission(getActivity(), listener)) {
               AsusUtils.showSetAsDialog(getActivity(), source.mAudioId, source.mTitle);
            }
         }
            break;
         default:
            break;
      }
      // Reports every id as handled, including unknown ones.
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      List<TrackSource> sources = mAdapter.getAllItems();
      switch (item.getItemId()) {
         case 2:
            MusicUtils.addToQueue(getActivity(), sources);
            break;
         case 4:
            // Request code 4 makes onActivityResult add every loaded song.
            MusicUtils.addToPlayList(this, sources, 4);
            break;
         case 12:
            DataUtils.showDeleteAlbumDialog(getActivity(), sources);
            break;
         case 15:
            AsusUtils.startMusicQueryLocalActivity(getActivity());
            break;
         default:
            // Ids not handled here go to the shared common-options handler, and its result is
            // returned.
            return AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
      }
      return true;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Codes 3 and 4 act only on RESULT_OK; playlist_id falls back to -1 when the extra is
      // missing. Every other code goes to the superclass.
      switch (requestCode) {
         case 3:
         case 4: {
            if (resultCode == Activity.RESULT_OK) {
               List<TrackSource> sources = null;
               if (requestCode == 3) {
                  sources = new ArrayList<TrackSource>();
                  sources.add(mAdapter.getItem(mSelectedPosition));
               } else {
                  sources = mAdapter.getAllItems();
               }
               long id = data.getLongExtra("playlist_id", -1);
               String playlistName = data.getStringExtra("playlist_name");

               PlayListUtils.addTrackSourceToPlaylist(getActivity(), sources, id,
                   playlistName);
            }
         }
            break;
         default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
      }
   }

   @Override
   public void onMetaChanged() {
      // Redraws rows for the new track state without reloading artwork.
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
   public void onShuffleChanged() {
      // Updates the shuffle button image and play-all text to match the new shuffle mode.
      MusicUtils.setShuffleButtonImage(mShuffleButton, mPlayAllText);
   }

   @Override
   public void onLocalMediaContentChanged() {
      // Reloads the songs through refresh, which can close the screen if none remain.
      refresh();
   }

   @Override
   public void onID3TagChanged() {

   }
}
