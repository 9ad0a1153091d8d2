/*
 * Shows the tracks of one composer, named by the composer_name extra of the host activity's
 * intent, in a list with a header holding the title, track count, total duration, art and a
 * play-all row. Loader 21 builds a TrackLoader for that name. onLoadFinished fills the
 * TrackSourceAdapter, refreshes the header through onSelectionChanged and starts a sample-rate
 * query whose results arrive on mHandler. Row menus record selectedPosition in showItemMenu and
 * route clicks through TrackMenuClickListener to onContextItemSelected. The options menu reaches
 * onOptionsItemSelected directly or through ComposerSongOptionsMenuListener, and add-to-playlist
 * choices return through onActivityResult with request codes 3 and 4.
 */
package com.teltario.music.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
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
import com.teltario.music.loader.TrackLoader;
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

public class ComposerSongFragment extends BaseFragment 
	implements LoaderManager.LoaderCallbacks<List<Track>>, AdapterView.OnItemClickListener, ViewPositionListener {

	
	private TextView composerText;
	private TextView subtitleText;
	private TextView trackCountText;
	private TextView shuffleText;
	private TextView durationText;
	private ColorfulImageButton shuffleButton;
	private ImageView albumArt;
	private View headerDivider;
	private String composerName;
	private String albumId;
	
	
	
    /**
     * Receives the results of MusicDataUtils.querySampleRates started in onLoadFinished;
     * CoverRefreshHandler then reveals the tagged views of matching rows in listView.
     */
    private final Handler mHandler = new CoverRefreshHandler(this);

	/**
	 * Needs listView set and composerName read, so it runs from onCreateView after onCreate.
	 * Adding the header shifts every list position by the header count, which onItemClick
	 * subtracts.
	 */
	@Override
	protected void onInflateHeader(LayoutInflater inflater){
		headerView = inflater.inflate(R.layout.list_tight_header, listView, false);
		
		
		composerText = (TextView)headerView.findViewById(R.id.album_title);
		subtitleText = (TextView)headerView.findViewById(R.id.album_subtitle);
		trackCountText = (TextView)headerView.findViewById(R.id.header_subtitle_view);
		albumArt = (ImageView)headerView.findViewById(R.id.album_art);
		headerDivider = headerView.findViewById(R.id.header_divider);
		View playAllButton = headerView.findViewById(R.id.play_all_row);
		playAllButton.setOnClickListener(new ComposerSongPlayAllListener(this));
		shuffleText = (TextView)headerView.findViewById(R.id.play_all_text);
		durationText = (TextView)headerView.findViewById(R.id.duration_textview);
        shuffleButton = (ColorfulImageButton)headerView.findViewById(R.id.play_all_button);
        
        // onShuffleChanged later refreshes this same button and text pair through
        // updateRepeatButton.
        TrackActions.bindRepeatButton(getActivity(), shuffleButton, shuffleText);
				
		composerText.setText(MusicStringUtils.getDisplayAlbum(getActivity(), composerName));
		subtitleText.setVisibility(View.GONE);
		
		
		ThemeUtils.applyTextColor(shuffleText);
		ThemeUtils.applyTextColor(durationText);
		ThemeUtils.applyButtonStyle(shuffleButton, 2);
		ThemeUtils.applyBackgroundDrawable(playAllButton);
		ThemeUtils.applyTextTertiaryColor(composerText);
		ThemeUtils.applyTextTertiaryColor(subtitleText);
		ThemeUtils.applyTextTertiaryColor(trackCountText);
		ThemeUtils.applyPanelBackground(headerDivider);
		listView.addHeaderView(headerView);
		
		// Lets the Enter key on the list act on the play-all row.
		listView.setOnKeyListener(MusicUtils.createEnterKeyListener(listView, playAllButton));
	}
	/**
	 * An empty result finishes the host activity, so the screen closes instead of showing a header
	 * with no rows. Otherwise the rows are wrapped as TrackSource, the header counts and art are
	 * refreshed, and the sample-rate lookup is started.
	 */
	@Override
	public void onLoadFinished(Loader<List<Track>> loader, List<Track> data) {
		List<Track> tracks = (List<Track>) data;
		adapter.clear();
		if (tracks.isEmpty()) {
			getActivity().finish();
		} else {
			List<TrackSource> trackSrcs = TrackSource.fromLibraryItems(tracks);
			adapter.addAll(trackSrcs);
			onSelectionChanged();
			MusicDataUtils.querySampleRates(tracks, mHandler);
		}
	}
	/**
	 * Skips everything until createAdapter has run; it otherwise recomputes the count and total
	 * duration from all current adapter items and reloads the header art.
	 */
	@Override
	protected void onSelectionChanged() {
		if (adapter != null){
			int trackCount = adapter.getCount();
			trackCountText.setText(MusicStringUtils.getTrackCountText(getActivity(), trackCount));
			TrackActions.showTotalDuration(getActivity(), durationText, adapter.snapshotItems());
			// albumId must be a decimal number string. A null or non-numeric value makes
			// Long.valueOf throw NumberFormatException. ComposerListFragment fills it from
			// folderId.
			AlbumArtUtils.loadAlbumArt(Long.valueOf(albumId), albumArt, R.drawable.white_album_art_middle);
		}
	}
	
	/**
	 * Turns off the force update that onReload set, then redraws the rows.
	 */
	@Override
	public void onMetaChanged() {
		adapter.setForceUpdate(false);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onPlayStateChanged() {
		adapter.setForceUpdate(false);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onQueueChanged() {

	}
	@Override
	public void onFavoriteChanged() {

	}
	@Override
	public void onPlaylistChanged() {

	}
	@Override
	public void onShuffleChanged() {
		TrackActions.updateRepeatButton(shuffleButton, shuffleText);
	}
    
    /**
     * Scrolls to the top, blocks the calling thread for 10 ms, redraws, and restarts loader 21;
     * onCreateLoader ignores the passed arguments and builds from composerName.
     */
    @Override
	public void onReload() {
    	// Force update stays on until onMetaChanged or onPlayStateChanged turns it off.
    	adapter.setForceUpdate(true);
    	listView.setSelection(0);
        SystemClock.sleep(10);
        adapter.notifyDataSetChanged();
		getLoaderManager().restartLoader(21, getArguments(), this);
	}
	@Override
	public void onTagsChanged() {
		
	}
	/**
	 * Must run before onCreateView hands adapter to the list, which is why onCreate calls it
	 * first.
	 */
	protected void createAdapter(){
		adapter = new TrackSourceAdapter(getActivity(), this);
	}

	
	
	/**
	 * The loader is keyed only by composerName; its second argument is null.
	 */
	public Loader<List<Track>> createLoader() {
		return new TrackLoader(getActivity(), null, composerName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Without storage read permission no loader starts here; onResume retries while loader 21
		// is absent.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			getLoaderManager().initLoader(21, null, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3: the selected track, 4: all tracks
		switch (requestCode) {
		case 3:
		case 4:
			// Code 3 adds the row at selectedPosition, recorded by showItemMenu, and code 4 adds a
			// snapshot of all rows; a missing playlist_id extra gives -1.
			if (resultCode == Activity.RESULT_OK) {
				List<TrackSource> tracks = null;
				if (requestCode == 3) {
					tracks = new ArrayList<TrackSource>();
					tracks.add(adapter.getItem(selectedPosition));
				} else {
					tracks = adapter.snapshotItems();
				}

				long id = data.getLongExtra("playlist_id", -1);
				data.getStringExtra("playlist_name");
				PlaylistUtils.addTracksToPlaylist(getActivity(), tracks, id);
			}
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	/**
	 * Reached from TrackMenuClickListener and always returns true. The ids match those added in
	 * showItemMenu, and the track is the one at selectedPosition. Item 17 stores extraInfo on the
	 * track before opening the editor with false, and item 18 opens it with true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		TrackSource track = adapter.getItem(selectedPosition);
		switch (item.getItemId()) {
		case 1:
			TrackActions.playNext(getActivity(), track);
			break;
		case 3:
			PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
			break;
		case 10:
			MusicDataUtils.confirmDeleteTrack(getActivity(), track);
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
		case 21:
			DialogInterface.OnClickListener listener 
				= new ComposerSongConfirmDialogListener(this, track);
			
			// The same chooser call is wrapped in ComposerSongConfirmDialogListener for when
			// checkCtaPermission does not return true.
			if (MusicUtils.checkCtaPermission(getActivity(), listener)) 
				MusicUtils.showRingtoneChooser(getActivity(), track.audioId, track.mTitle);
			break;
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createAdapter();
		// Keys must match those written by ComposerListFragment.onItemClick; the title shown is
		// derived from composerName.
		Bundle intentBundle = getActivity().getIntent().getExtras();
		composerName = intentBundle.getString("composer_name", null);
		albumId = intentBundle.getString("album_id", null);
		String title = MusicStringUtils.getDisplayAlbum(getActivity(), composerName);
		getActivity().setTitle(title);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.album_detail_menu, menu);
		// Items 2 and 4 go into actionMenuController, whose selections reach onOptionsItemSelected
		// through ComposerSongOptionsMenuListener.
		actionMenuController.reset();
		actionMenuController.add(2, R.string.menu_play_all);
		actionMenuController.add(4, R.string.menu_add_all_to_playlist);
		MusicUtils.addMenuItems(actionMenuController);
		actionMenuController.setItemListener(new ComposerSongOptionsMenuListener(this));

	    MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.base_list_view, null);
		// listView must be set before onInflateHeader runs, because the header is inflated against
		// it and added to it.
		listView = (ListView) root.findViewById(R.id.base_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setHasOptionsMenu(true);
		//header view
		onInflateHeader(inflater);
		return root;
	}
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removes the header rows from the position; with one header, tapping position 3 plays
		// from index 2, and tapping the header gives -1, which is ignored.
		final int realPosition = position - listView.getHeaderViewsCount();
		if (realPosition >= 0) {
			ArrayList<TrackSource> tracks = adapter.snapshotItems();
			TrackActions.playTracks(getActivity(), tracks, realPosition, false);
		}					
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Holds every adapter item, so each option acts on the whole list.
		ArrayList<TrackSource> selected = adapter.snapshotItems();
		
		switch (item.getItemId()) {
		case 2:
			TrackActions.playAll(getActivity(), selected);
			return true;
		case 4:
			PlaylistUtils.showAddToPlaylistDialog(this, selected, 4);

			return true;
		case 12:
			MusicDataUtils.confirmDeleteTracks(getActivity(), selected);
			return true;
		case 15:
			MusicUtils.openLocalQuery(getActivity());
			return true;
		}
		// Ids not handled here fall through to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Creates loader 21 only if none exists, so resuming keeps the loaded list.
		if (getLoaderManager().getLoader(21) == null) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
				getLoaderManager().initLoader(21, null, this);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the fragment arguments into the saved state, or nothing when there are none.
		Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
		outState.putAll(arguments);
	}
	/**
	 * Written by showItemMenu, then read by onContextItemSelected and by onActivityResult for
	 * request code 3 as an adapter index.
	 */
	private int selectedPosition;
	@Override
	public void showItemMenu(View anchorView, int position) {
		this.selectedPosition = position;
		PopupMenu menu = new PopupMenu(getActivity(), anchorView);
		Menu mu = menu.getMenu();

		adapter.getItem(selectedPosition);
		
		mu.add(Menu.NONE, 1, 0, R.string.play_selection);
		mu.add(Menu.NONE, 3, 0, R.string.add_to_playlist);
		
		
		mu.add(Menu.NONE, 17, 0, R.string.details);

		// Item 18 is offered only when MusicUtils.isFeatureEnabled returns true.
		if (MusicUtils.isFeatureEnabled()) {
			mu.add(Menu.NONE, 18, 0, R.string.menu_audio_editor);
		}
		
		mu.add(Menu.NONE, 20, 0, R.string.share);
		mu.add(Menu.NONE, 21, 0, R.string.set_as_ringtone);
		mu.add(Menu.NONE, 10, 0, R.string.delete);
		// Clicks are forwarded to onContextItemSelected, which reads selectedPosition set above.
		menu.setOnMenuItemClickListener(new TrackMenuClickListener(this));
		menu.show();
		
	}
	public void clearItems() {
		adapter.clear();
	}
	
	

	public Loader<List<Track>> onCreateLoader(int id, android.os.Bundle args) {
		return createLoader();
	}

	public void onLoaderReset(android.support.v4.content.Loader loader) {
	}
}
