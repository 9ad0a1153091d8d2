/*
 * Lists the device's local songs: loader 11 runs LocalSongLoader, and onLoadFinished fills a
 * TrackSourceAdapter. It then updates the header's total duration and requests sample rates, which
 * ListArtHandler turns into hint icons. A header row above the list offers play-all and a repeat
 * button, so list positions are shifted by the header count before they index the adapter.
 * showItemMenu saves selectedPosition, which the popup handler and the add-to-playlist result read
 * later. Sort order changes go through SortOrderListener and refresh, which restarts the loader.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.TrackSourceAdapter;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.quickscroll.QuickScroll;
import com.teltario.music.view.quickscroll.QuickScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MediaListFragment extends BaseFragment
    implements LoaderManager.LoaderCallbacks<List<Track>>, AdapterView.OnItemClickListener, QuickScrollListener, ViewPositionListener {
    
    /**
     * Receives the sample rate batch requested in onLoadFinished.
     */
    private final Handler mHandler = new ListArtHandler(this);
    /**
     * Adapter index of the item whose popup menu was opened last; read by onContextItemSelected
     * and by request code 3 in onActivityResult.
     */
    private int selectedPosition;
    private TextView headerTitle;
    private TextView headerSummary;
    private ColorfulImageButton headerButton;
    
    public MediaListFragment() {
    }
    
    @Override
    public void onLoadFinished(Loader<List<Track>> listLoader, List<Track> tracks) {
        // The list was made invisible in onCreateView and stays that way until the first result
        // arrives here.
        showContent();
        listView.setVisibility(View.VISIBLE);
        // Cleared before either branch, so an empty result leaves an empty list behind the empty
        // view.
        adapter.clear();

        if (tracks.isEmpty()) {
            quickScroll.setVisibility(View.INVISIBLE);
            View emptyView = rootView.findViewById(R.id.empty);
            listView.setEmptyView(emptyView);
        } else {
            quickScroll.setVisibility(View.VISIBLE);
            PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
            // Section labels are the first letters of titles, so the quick scroller indexes
            // sections only when songs are sorted by title; under other orders the letters would
            // not come in order.
            if (TextUtils.equals(prefs.getSongSortOrder(), "title")) {
                quickScroll.setSectionIndexing(true);
            } else {
                quickScroll.setSectionIndexing(false);
            }
            List<TrackSource> audioTracks = TrackSource.fromLibraryItems(tracks);
            adapter.addAll(audioTracks);
            // Runs after addAll, so the header's total duration covers the new tracks.
            onSelectionChanged();
            MusicDataUtils.querySampleRates(tracks, mHandler);
        }
    }
    
    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        // Inflated against listView for layout params and attached later with addHeaderView.
        this.headerView = inflater.inflate(R.layout.list_header, this.listView, false);
        
        View playAllHeaderBar = this.headerView.findViewById(R.id.play_all_header_bar);
        playAllHeaderBar.setOnClickListener(new MediaListPlayAllListener(this));
        
        this.headerTitle = (TextView) this.headerView.findViewById(R.id.header_title);
        this.headerSummary = (TextView) this.headerView.findViewById(R.id.header_summary);
        this.headerButton = (ColorfulImageButton) this.headerView.findViewById(R.id.header_button);
        
        // The repeat button and title are bound as a pair; onShuffleChanged refreshes the same
        // pair.
        TrackActions.bindRepeatButton(getActivity(), this.headerButton, this.headerTitle);
        
        ThemeUtils.applyTextColor(this.headerTitle);
        ThemeUtils.applyTextColor(this.headerSummary);
        ThemeUtils.applyButtonStyle(this.headerButton, 2);
        ThemeUtils.applyBackgroundDrawable(playAllHeaderBar);
        
        this.listView.addHeaderView(this.headerView);
    }
    
    @Override
    public final String getSectionName(int position) {
        // The header rows come first, so position minus header count gives the adapter index: with
        // one header, position 1 is song 0, and the header itself clamps to 0.
        int index = position - this.listView.getHeaderViewsCount();
        if (index < 0) {
            index = 0;
        }
        String title = ((TrackSource) this.adapter.getItem(index)).mTitle;
        return TextUtils.isEmpty(title) ? "" : Character.toString(title.charAt(0));
    }
    
    @Override
    public final void onMetaChanged() {
        // Redraws rows for a new track or play state without the forced update that refresh sets.
        this.adapter.setForceUpdate(false);
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onPlayStateChanged() {
        this.adapter.setForceUpdate(false);
        this.adapter.notifyDataSetChanged();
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
        TrackActions.updateRepeatButton(this.headerButton, this.headerTitle);
    }

    @Override
    public void onReload() {
        refresh();
    }
    
    @Override
    public final void onTagsChanged() {
    }
    
    @Override
    protected void onSelectionChanged() {
        // Skipped while the adapter does not exist yet, since createAdapter runs only in onCreate.
        if (this.adapter != null) {
            TrackActions.showTotalDuration(getActivity(), this.headerSummary, this.adapter.snapshotItems());
        }
    }
    
    /**
     * Called from onCreate; a subclass can override it to supply another adapter before the view
     * binds it.
     */
    protected void createAdapter() {
        this.adapter = new TrackSourceAdapter(getActivity(), this);
    }
    
    @Override
    public void showItemMenu(View view, int position) {
        // Saved for onContextItemSelected, which runs after the popup closes and receives only the
        // menu item.
        this.selectedPosition = position;
        PopupMenu menu = new PopupMenu(getActivity(), view);
        Menu popup = menu.getMenu();
        
        this.adapter.getItem(this.selectedPosition);
        // These item ids are the cases handled in onContextItemSelected.
        popup.add(0, 1, 0, R.string.menu_next);
        popup.add(0, 3, 0, R.string.menu_add_to_playlist);
        popup.add(0, 17, 0, R.string.menu_edit);
        // The audio effects entry appears only when MusicUtils reports the feature as enabled.
        if (MusicUtils.isFeatureEnabled()) {
            popup.add(0, 18, 0, R.string.menu_audio_effects);
        }
        popup.add(0, 20, 0, R.string.menu_share);
        popup.add(0, 21, 0, R.string.menu_ringtone);
        popup.add(0, 10, 0, R.string.menu_delete);
        menu.setOnMenuItemClickListener(new ListMenuListener(this));
        menu.show();
    }
    
    
    /**
     * Source of the song list; onCreateLoader delegates here, so overriding this changes what
     * loader 11 loads.
     */
    public Loader<List<Track>> createLoader() {
        return new LocalSongLoader(getActivity());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // No loader starts without read permission; onResume tries again once permission is
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(11, null, this);
            hideContent();
        }
    }
    
    @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
      // Code 3 comes from the per-track popup and code 4 from the add-all option, both through
      // showAddToPlaylistDialog.
      case 3:
      case 4:
          if (resultCode == Activity.RESULT_OK) {
              List<TrackSource> tracks;
              if (requestCode == 3) {
                  tracks = new ArrayList<TrackSource>();
                  // The single track is read from the adapter at selectedPosition when the result
                  // arrives.
                  tracks.add(adapter.getItem(selectedPosition));
              } else {
                  tracks = adapter.snapshotItems();
              }
            
              // A result without playlist_id yields -1.
              long playlistId = data.getLongExtra("playlist_id", -1L);
              String name = data.getStringExtra("playlist_name");
              
              PlaylistUtils.addTracksToPlaylist(getActivity(), tracks, playlistId);
          }
          return;
      default:
          super.onActivityResult(requestCode, resultCode, data);
          return;
      }
  }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        
        // If the list has shrunk since the popup opened, nothing happens, yet true is still
        // returned.
        if (selectedPosition < adapter.getCount()) {
            TrackSource track = adapter.getItem(selectedPosition);
            
            switch (item.getItemId()) {
            case 1:
                TrackActions.playNext(getActivity(), track);
                break;
            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
                break;
            case 17:
                // The edit action fills extraInfo first; the audio effects action opens the same
                // editor with the flag true and without filling it.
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
                AddToPlaylistListener ringtonePermissionListener =
                    new AddToPlaylistListener(this, track);
                // When checkCtaPermission returns true, the chooser opens at once; otherwise the
                // listener, whose click opens the same chooser, has already been handed to that
                // call.
                if (MusicUtils.checkCtaPermission(getActivity(), ringtonePermissionListener)) {
                    MusicUtils.showRingtoneChooser(getActivity(), track.audioId, track.mTitle);
                }
                break;
            case 10:
                MusicDataUtils.confirmDeleteTrack(getActivity(), track);
                break;
            }
        }
        
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createAdapter();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item 15 is always shown in the action bar and opens the local query screen.
        MenuItem item = menu.add(
                Menu.NONE, 15,
                Menu.NONE, R.string.menu_open_in_neutron);
        item.setIcon(R.drawable.ic_menu_play_queue_holo_dark);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        inflater.inflate(R.menu.options_menu_all, menu);
        
        // Ids 2, 4 and 50 added to the controller reach onOptionsItemSelected through
        // MediaListOptionsMenuListener.
        this.actionMenuController.reset();
        this.actionMenuController.add(2, R.string.menu_play_all);
        this.actionMenuController.add(4, R.string.menu_add_all_to_playlist);
        this.actionMenuController.add(50, R.string.menu_sort_order);
        
        Activity activity = getActivity();
        MusicUtils.addDeviceMenuItem(this.actionMenuController);
        MusicUtils.addMenuItems(this.actionMenuController);
        
        this.actionMenuController.setItemListener(new MediaListOptionsMenuListener(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, this.actionMenuController);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.media_list_view_panel, null);
        this.listView = (ListView) this.rootView.findViewById(R.id.list_view);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        // Stays hidden until onLoadFinished shows it.
        this.listView.setVisibility(View.INVISIBLE);
        
        onInflateHeader(inflater);
        this.quickScroll = (QuickScroll) this.rootView.findViewById(R.id.quickscroll);
        this.quickScroll.init(3, listView, this, 1);
        
        return this.rootView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the header gives a negative index and is ignored; otherwise the whole snapshot
        // goes to playTracks, starting at the tapped song.
        int index = position - this.listView.getHeaderViewsCount();
        if (index >= 0) {
            ArrayList<TrackSource> tracks = this.adapter.snapshotItems();
            TrackActions.playTracks(getActivity(), tracks, index, false);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // One snapshot serves both the play-all action and the add-all-to-playlist action.
        ArrayList<TrackSource> tracks = this.adapter.snapshotItems();
        switch (item.getItemId()) {
        case 2:
            TrackActions.enqueueAll(getActivity(), tracks);
            break;
        case 4:
            PlaylistUtils.showAddToPlaylistDialog(this, tracks, 4);
            break;
            
        case 15:
            MusicUtils.openLocalQuery(getActivity());
            break;
            
        case 50:
            String[] items = new String[]{getString(R.string.sorting_album_name),
                    getString(R.string.sorting_artist_name), getString(R.string.sorting_track_name), getString(R.string.sorting_date_added)};
            PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
            DialogInterface.OnClickListener listener = new SortOrderListener(this, prefs);
            
            String sortOrder = prefs.getSongSortOrder();
            int checkedItem = 0;
            // Maps the stored order to the dialog row in the same order SortOrderListener uses:
            // album 0, artist 1, title 2, date_added DESC 3. An unknown value also checks row 0.
            if (!TextUtils.equals(sortOrder, "album")) {
                if (TextUtils.equals(sortOrder, "artist")) {
                    checkedItem = 1;
                } else if (TextUtils.equals(sortOrder, "title")) {
                    checkedItem = 2;
                } else if (TextUtils.equals(sortOrder, "date_added DESC")) {
                    checkedItem = 3;
                }
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.menu_sort_order);
            builder.setSingleChoiceItems(items, checkedItem, listener);
            builder.setNegativeButton(R.string.cancel, null);
            
            if (!getActivity().isFinishing() && isAdded()) {
                builder.show();
            }
            break;
        case 2100:
            MusicUtils.showMediaScanDialog(getActivity());
            break;
            
        case 2110:
            MusicUtils.initFeedbackHelper(getActivity());
            break;
            
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        
        return result;
    }

    @Override
    public void onPause() {
        MusicUtils.releaseReviewHelper();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Loader<List<Track>> loader = getLoaderManager().getLoader(11);
        if ((loader == null) && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(11, null, this);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Arguments are copied into the saved state; without arguments an empty bundle is added,
        // which changes nothing.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }
    
    public final void clear() {
        this.adapter.clear();
    }
    
    public final void refresh() {
        // Order matters: the forced update is set and the list is scrolled to the top before the
        // redraw. Then loader 11 restarts with the fragment's arguments, and the content stays
        // hidden until onLoadFinished.
        this.adapter.setForceUpdate(true);
        this.listView.setSelection(0);
        // Blocks the calling thread for 10 ms between scrolling and redrawing.
        SystemClock.sleep(10);
        this.adapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(11, getArguments(), this);
        setContentShown(false);
    }

	/**
	 * Every loader id gets the loader from createLoader; only id 11 is requested here.
	 */
	public Loader<List<Track>> onCreateLoader(int id, android.os.Bundle args) {
		return createLoader();
	}

	public void onLoaderReset(android.support.v4.content.Loader loader) {
	}
}
