/*
 * Manages playlists through the app's database helper and holds the static pick state shared by
 * the track-picking screens. The add dialogs list a "new playlist" row first, then every stored
 * playlist. Choosing a stored playlist saves the tracks, links them to it, broadcasts a
 * playlist-changed action and shows a toast. Group toggles for album, artist, genre, composer,
 * folder or a list check whether every member is already picked, then remove them all or add them
 * all. The album, artist and composer lookups filter the cached local list, so
 * createAllLocalTrackSourcesList must run first.
 */
package com.teltario.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cfs.CloudUtils;
import com.teltario.music.model.Folder;
import com.teltario.music.model.Genre;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.provider.DBHelper;
import com.teltario.music.ui.dialogs.CreatePlaylist;
import com.teltario.music.ui.pick.PickCloudActivity;
import com.teltario.music.ui.pick.PickLocalActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayListUtils {

	/**
	 * Used both as map keys in the dialog rows and as column names read from the playlist cursor.
	 */
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String PLAYLIST_NAME = "playlist_name";
	
	private static String TAG = "AsusMusicPlayListUtils";
	/**
	 * Picked tracks keyed by getUniId(), so a track picked twice is held once; the LinkedHashMap
	 * keeps first-pick order, because putting an existing key again does not move it.
	 */
	public static Map<String, TrackSource> mPickedTrackSourceKeys = new LinkedHashMap<String, TrackSource>();
	/**
	 * Cache of every local music track, filled by createAllLocalTrackSourcesList and dropped by
	 * clearPickedSources; while null, the album, artist and composer lookups see no tracks.
	 */
	public static List<TrackSource> mAllLacalTrackSources = null;
	/**
	 * Among the methods here, only clearPickedSources touches this field and mPickedPlayListName,
	 * and it resets both to null.
	 */
	public static String mPickedPlayListId = null;
	public static String mPickedPlayListName = null;
	/**
	 * Held statically so the row click listener in showSourceListDialog can close it; the field is
	 * read when the click happens, after it has been assigned.
	 */
	private static AlertDialog mSourceListDialog;
	
	/**
	 * Uses fragment.startActivityForResult, so the CreatePlaylist result is delivered to the
	 * fragment under requestCode rather than to its activity.
	 */
	public static void showAddPlayListDialog(final Fragment fragment, final List<TrackSource> sources, final int requestCode) {
		
		ListView listView = new ListView(fragment.getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setView(listView);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		final AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.add_to_playlist);
		dialog.show();
		
		// Row 0 of this list is always the synthetic "new playlist" entry, which is why the click
		// handler treats position 0 apart.
		final ArrayList<HashMap<String, String>> list = getPlaylistList(fragment.getActivity());
		SimpleAdapter adapter = new SimpleAdapter(fragment.getActivity(),
				list, android.R.layout.simple_list_item_1,
				new String[] { PLAYLIST_NAME }, new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The first entry creates a new playlist
				if(position == 0){
					Intent intent = new Intent(fragment.getActivity(), CreatePlaylist.class); 
					// The tracks are not added here; the caller must handle the result and add the
					// sources to the newly created playlist.
					fragment.startActivityForResult(intent, requestCode); 
					dialog.dismiss();
				} else {
					HashMap<String, String> playlistItem = list.get(position);
					// The id was stored as a string by getPlaylistList, so it is parsed back; rows
					// after 0 always carry a real cursor id.
					long playlistId = Long.parseLong((String) (playlistItem.get(PLAYLIST_ID)));
					String playlistName = playlistItem.get(PLAYLIST_NAME);
					// A failure during the add is reported with a log line and a toast and does
					// not propagate; the dialog still closes below.
					try {
						PlayListUtils.addTrackSourceToPlaylist(fragment.getActivity(), sources, playlistId, playlistName);	
					} catch (Exception e) {
						Log.e(TAG, "Add to playlist failed");
						Toast.makeText(fragment.getActivity(), "Add to playlist failed", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Same flow as the Fragment overload, but the CreatePlaylist result goes to the activity's
	 * onActivityResult.
	 */
	public static void showAddPlayListDialog(final Activity activity, final List<TrackSource> sources, final int requestCode) {
		
		ListView listView = new ListView(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(listView);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		final AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.add_to_playlist);
		dialog.show();
		
		final ArrayList<HashMap<String, String>> list = getPlaylistList(activity);
		SimpleAdapter adapter = new SimpleAdapter(activity,
				list, android.R.layout.simple_list_item_1,
				new String[] { PLAYLIST_NAME }, new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The first entry creates a new playlist
				if(position == 0){
					Intent intent = new Intent(activity, CreatePlaylist.class); 
					activity.startActivityForResult(intent, requestCode); 
					dialog.dismiss();
				} else {
					HashMap<String, String> playlistItem = list.get(position);
					long playlistId = Long.parseLong((String) (playlistItem.get(PLAYLIST_ID)));
					String playlistName = playlistItem.get(PLAYLIST_NAME);
					try {
						PlayListUtils.addTrackSourceToPlaylist(activity, sources, playlistId, playlistName);	
					} catch (Exception e) {
						Log.e(TAG, "Add to playlist failed");
						Toast.makeText(activity, "Add to playlist failed", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the adapter rows: a "new playlist" row with id "-1", then one row per playlist cursor
	 * row, in cursor order. With two stored playlists the list has three entries, and position 1
	 * is the first stored playlist.
	 */
	public static ArrayList<HashMap<String, String>> getPlaylistList(Context context) {
		ArrayList<HashMap<String, String>> playlistList = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> createPlaylistItem = new HashMap<String, String>();
		// The -1 id marks this row as a creation entry; addTrackSourceToPlaylist returns without
		// doing anything for any negative id.
		createPlaylistItem.put(PLAYLIST_ID, "-1");
		createPlaylistItem.put(PLAYLIST_NAME, context.getResources().getString(R.string.new_playlist));
		playlistList.add(createPlaylistItem);
		
		Cursor c = DBHelper.getInstance(context.getApplicationContext()).getPlayListCursor();
		
		// A null or empty cursor leaves only the "new playlist" row.
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				HashMap<String, String> playlist = new HashMap<String, String>();
				
				playlist.put(PlayListUtils.PLAYLIST_ID, String.valueOf(c.getLong(c.getColumnIndex(PlayListUtils.PLAYLIST_ID))));
				playlist.put(PlayListUtils.PLAYLIST_NAME, c.getString(c.getColumnIndex(PlayListUtils.PLAYLIST_NAME)));
				playlistList.add(playlist);
				c.moveToNext();
			}
		}
		// Closed on both paths, including the empty-cursor one.
		if (c != null) c.close();
		
		return playlistList;	
	}
	
	/**
	 * Does nothing for a negative id, a null list or an empty list.
	 */
	public static void addTrackSourceToPlaylist(Context context, final List<TrackSource> sources, long playlistid, String playlistName){
		if (playlistid < 0 || sources == null)return;
		if( sources != null && sources.size() > 0){
			// Tracks are inserted first and the returned ids are written back by position, so
			// trackIds[i] belongs to sources.get(i); the ids are stored on the same source objects
			// before they are passed to the playlist insert.
			long[] trackIds = DBHelper.getInstance(context.getApplicationContext()).insertTracks(sources);
			for(int i = 0; i < trackIds.length; i++){
				TrackSource source = sources.get(i);
				source.mTrackId = trackIds[i];
			}
			int numAdded = DBHelper.getInstance(context.getApplicationContext()).insertTracksToPlayList(sources, playlistid);
			// The broadcast and the toast happen only when at least one row was linked.
			if (numAdded > 0) {
				MusicUtils.notifyChange(context, "com.teltario.music.playlistchanged");
				// The count shown is sources.size(), not numAdded; with 3 sources and numAdded 2
				// the toast still reports 3 tracks.
				String message = context.getResources()
						.getQuantityString(R.plurals.NNNtrackstoplaylist, sources.size(), sources.size());
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	/**
	 * Removes one playlist entry by its playlist-track row id; the name is used only in the toast.
	 * Returns the helper's delete count, so 0 means nothing was removed and no broadcast is sent.
	 */
	public static int removeTrackFromPlayList(Context context, long playlist_track_id, String playlyst_name){
		DBHelper helper = DBHelper.getInstance(context.getApplicationContext());
		int numDeleted = helper.removeTrackFromPlayList(playlist_track_id);
		if (numDeleted > 0){
			MusicUtils.notifyChange(context, "com.teltario.music.playlistchanged");
			// Built as the quoted name followed by the removal string, for example "Road Trip"
			// plus a space and the resource text.
			String message = "\"" + playlyst_name + "\" " + context.getResources().getString(R.string.remove_from_playlist);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		return numDeleted;
	}
	
	/**
	 * Broadcasts and toasts only when the helper reports at least one deleted row; the name
	 * parameter is not used in the message.
	 */
	public static int deletePlayList(Context context, long playlist_id, String playlist_name){
		DBHelper helper = DBHelper.getInstance(context.getApplicationContext());
		int numDeleted = helper.deletePlayList(context, playlist_id);
		if (numDeleted > 0){
			MusicUtils.notifyChange(context, "com.teltario.music.playlistchanged");
			String message = context.getResources().getString(R.string.playlist_deleted_message);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		return numDeleted;
	}
	
	/**
	 * The delete happens only from the OK button; Cancel just closes the dialog.
	 */
	public static void showDeletePlayListDialog(final Context context, final long playlist_id, final String playlist_name){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
    	
    	builder.setPositiveButton(R.string.ok,
        		new DialogInterface.OnClickListener() {
		            	@Override
		            	public void onClick(DialogInterface dialog, int which) {
		            		deletePlayList(context, playlist_id, playlist_name);
		            	}
        		});
    	
    	final AlertDialog dialog = builder.create();
    	dialog.setTitle(R.string.delete_playlist_menu);
    	
    	String f = context.getResources().getString(R.string.delete_playlist);
    	// The resource string is a format pattern with one placeholder that receives the playlist
    	// name.
    	String message = String.format(f, playlist_name);
    	dialog.setMessage(message);
    	dialog.show();
	}
	
	public static boolean isPlayListExist(Context context, long playlist_id) {
		DBHelper helper = DBHelper.getInstance(context.getApplicationContext());
		return helper.isPlayListExist(playlist_id);
	}
	
	/**
	 * Loads the local list only when the cache is null, so later calls reuse it until
	 * clearPickedSources drops it; if the query returns a null cursor the cache stays null and the
	 * next call tries again.
	 */
	public static void createAllLocalTrackSourcesList(Context context) {
		if (mAllLacalTrackSources == null) {
			// Limits the MediaStore query to rows flagged as music.
			String where = "is_music = 1";
			Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor c = context.getContentResolver().query(CONTENT_URI, null,
					where, null, null);
			
			if (c != null) {
				mAllLacalTrackSources = TrackSource.createTrakcSourcesListFromContentProvider(c);
				c.close();
			}
		}
	}
	
	/**
	 * Full reset: drops the cached local list, every pick and the picked playlist id and name.
	 */
	public static void clearPickedSources() {
		if (mAllLacalTrackSources != null) {
			mAllLacalTrackSources.clear();
			mAllLacalTrackSources = null;
		}
		mPickedTrackSourceKeys.clear();
		mPickedPlayListId = null;
		mPickedPlayListName = null;
	}
	
	/**
	 * Clears only the picks and keeps the cached local list and picked playlist fields.
	 */
	public static void resetPickedSources() {
		if (mPickedTrackSourceKeys != null) {
			mPickedTrackSourceKeys.clear();
		}
	}

	public static boolean isPickedSourcesEmpty() {
		return mPickedTrackSourceKeys.size() == 0;
	}

	public static boolean isTrackSourcePicked(TrackSource source) {
		String key = source.getUniId();
		return mPickedTrackSourceKeys.containsKey(key);
	}

	/**
	 * Returns true for an empty list, since no member is missing from the picks.
	 */
	public static boolean isAllTrackSourcesPicked(List<TrackSource> sources) {
		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Filters the cached local list; if the cache is null the filter is empty and this returns
	 * true. The isArtistPicked, isGenrePicked, isComposerPicked and isFolderPicked checks below
	 * work the same way.
	 */
	public static boolean isAlbumArtistPicked(long albumId, long artistId) {
		List<TrackSource> sources = getAllTrackSourcesByAlbumArtist(
				mAllLacalTrackSources, albumId, artistId);
		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isArtistPicked(long artistId) {
		List<TrackSource> sources = getAllTrackSourcesByArtist(
				mAllLacalTrackSources, artistId);

		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isGenrePicked(Genre genre) {
		List<TrackSource> sources = genre.getTrackSourcesForGenre();

		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isComposerPicked(String composerName) {
		List<TrackSource> sources = getAllTrackSourcesByComposerName(
				mAllLacalTrackSources, composerName);

		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isFolderPicked(Folder folder) {
		List<TrackSource> sources = folder.getTrackSourcesForFolder();

		String key;
		for (TrackSource source : sources) {
			key = source.getUniId();
			if (! mPickedTrackSourceKeys.containsKey(key)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * If every track of the group is picked, all are removed; otherwise all are added. Example: an
	 * album of 3 tracks with 2 picked is not fully picked, so all 3 become picked, and a second
	 * toggle removes all 3. An empty group counts as picked, so the toggle removes nothing.
	 */
	public static void togglePickAlbumArtist(long albumId, long artistId) {
		List<TrackSource> sources = getAllTrackSourcesByAlbumArtist(
				mAllLacalTrackSources, albumId, artistId);

		String key;
		if (isAlbumArtistPicked(albumId, artistId)) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}
	
	public static void togglePickArtist(long artistId) {
		List<TrackSource> sources = getAllTrackSourcesByArtist(
				mAllLacalTrackSources, artistId);

		String key;
		if (isArtistPicked(artistId)) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}

	public static void togglePickGenre(Genre genre) {
		List<TrackSource> sources = genre.getTrackSourcesForGenre();

		String key;
		if (isGenrePicked(genre)) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}

	public static void togglePickComposer(String composerName) {
		List<TrackSource> sources = getAllTrackSourcesByComposerName(
				mAllLacalTrackSources, composerName);
	
		String key;
		if (isComposerPicked(composerName)) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}
	
	public static void togglePickFolder(Folder folder) {
		List<TrackSource> sources = folder.getTrackSourcesForFolder();

		String key;
		if (isFolderPicked(folder)) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}
	
	/**
	 * Same all-or-none rule as the group toggles, applied to a list supplied by the caller.
	 */
	public static void togglePickTrackSources(List<TrackSource> sources) {
		boolean isAllPicked = isAllTrackSourcesPicked(sources);

		String key;
		if (isAllPicked) {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.remove(key);
			}
		} else {
			for (TrackSource source : sources) {
				key = source.getUniId();
				mPickedTrackSourceKeys.put(key, source);
			}
		}
	}

	/**
	 * Flips a single track by its getUniId() key.
	 */
	public static void togglePickTrackSource(TrackSource source) {
		String key = source.getUniId();
		if (mPickedTrackSourceKeys.containsKey(key)) {
			mPickedTrackSourceKeys.remove(key);
		} else {
			mPickedTrackSourceKeys.put(key, source);
		}
	}

	/**
	 * Returns the map's live values view in pick order, so later toggles change what the caller
	 * sees.
	 */
	public static Collection<TrackSource> getAllPickedTrackSources() {
		return mPickedTrackSourceKeys.values();
	}
	
	/**
	 * Returns a new list and never the input; a null input gives an empty list. Example: albumId 5
	 * with artistId -1 returns every track of album 5.
	 */
	public static List<TrackSource> getAllTrackSourcesByAlbumArtist(
			List<TrackSource> sources, long albumId, long artistId) {
		
		List<TrackSource> albumTrackSources = new ArrayList<TrackSource>();
		if (sources != null) {
			for (TrackSource source : sources) {
				// An artist id of -1 matches every artist of the album
				if (source.mAlbumId == albumId
						&& ((artistId != -1L && source.mArtistId == artistId) || (artistId == -1L))) {
					albumTrackSources.add(source);
				}
			}
		}
		return albumTrackSources;
	}
	
	public static List<TrackSource> getAllTrackSourcesByArtist(
			List<TrackSource> sources, long artistId) {
		
		List<TrackSource> albumTrackSources = new ArrayList<TrackSource>();
		if (sources != null) {
			for (TrackSource source : sources) {		
				if (source.mArtistId == artistId) {
					albumTrackSources.add(source);
				}
			}
		}
		return albumTrackSources;
	}

	/**
	 * A source can match at most one branch, since the second needs an empty composer and the
	 * first needs it to equal composerName.
	 */
	public static List<TrackSource> getAllTrackSourcesByComposerName(
			List<TrackSource> sources, String composerName) {
		List<TrackSource> albumTrackSources = new ArrayList<TrackSource>();
		if (sources != null) {
			for (TrackSource source : sources) {
				
				if (TextUtils.equals(source.mComposer, composerName)) {
					albumTrackSources.add(source);
				}
				
				// When the requested name is MediaStore's unknown marker, tracks with a null or
				// empty composer are grouped under it.
				if (TextUtils.equals(MediaStore.UNKNOWN_STRING, composerName) &&
					TextUtils.isEmpty(source.mComposer)) {
					albumTrackSources.add(source);
				}
			}
		}
		return albumTrackSources;
	}

	/**
	 * Offers local storage plus each cloud account from CloudUtils, or opens the local picker at
	 * once when there is nothing else to choose.
	 */
	public static void showSourceListDialog(final Activity activity) {

		ListView sourcelistView = new ListView(activity);
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> localitem = new HashMap<String, String>();
		localitem.put("cloud_name",activity.getResources().getString(R.string.source_from_local));
		localitem.put("account", "");
		list.add(localitem);
		// Cloud rows follow the local row, so position 0 is always local storage.
		list.addAll(CloudUtils.getCloudAccountList(activity));
		
		// A size of 1 means no cloud accounts were returned.
		if (list.size() == 1 || !AsusUtils.supportCloudService()) {
			Intent intent;
			intent = new Intent(activity, PickLocalActivity.class);
			activity.startActivity(intent);
		} else {
			SimpleAdapter adapter = new SimpleAdapter(activity, list,
					R.layout.playlist_choose_source_from_item, new String[] {
							"cloud_name", "account_name" }, new int[] {
							R.id.textView1, R.id.textView2 });

			sourcelistView.setAdapter(adapter);

			sourcelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					if (position == 0) {
						Intent intent = new Intent(activity, PickLocalActivity.class);
						activity.startActivity(intent);
					} else {
						// Cloud rows carry their type as a string; a value that does not parse
						// logs an error and returns before cancel, so the dialog stays open.
						String type = ((String) list.get(position).get(
								"cloud_type"));
						int cloudType = 0;
						try {
							cloudType = Integer.parseInt(type);
						} catch (Exception e) {
							Log.e(TAG, "Invaild cloud type: " + type);
							return;
						}

						String account = ((String) list.get(position).get("account"));
						final Intent intent = new Intent(activity, PickCloudActivity.class);
						intent.putExtra("cloud_type", cloudType);
						intent.putExtra("account", account);

						// The listener handed to the permission check starts the cloud picker when
						// invoked, and only if the network check passes.
						DialogInterface.OnClickListener ctaAsListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (NetworkUtils.checkNetWorkAbility(activity)) {
									activity.startActivity(intent);
								}
							}
						};
						// A false result returns early, again leaving the dialog open.
						if (!AsusUtils.checkCTANetworkPermission(activity,
								ctaAsListener)) {
							return;
						}

						if (NetworkUtils.checkNetWorkAbility(activity)) {
							activity.startActivity(intent);
						}
					}
					// Reached after a local pick or a cloud launch attempt, even when the network
					// check blocked the launch.
					mSourceListDialog.cancel();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(sourcelistView);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Assigned before show(), so the field is set before any row can be clicked.
			mSourceListDialog = builder.create();

			mSourceListDialog.setTitle(R.string.select_source);
			mSourceListDialog.show();
		}
	}

	/**
	 * Returns a new list holding the same element references; the loop compiles only because each
	 * PlayListSource is assignable to TrackSource.
	 */
	static public ArrayList<TrackSource> convertToTrackSources( ArrayList<PlayListSource> s )
	{
		ArrayList<TrackSource> sources = new ArrayList<TrackSource>();
		
		for( TrackSource source: s )
		{
			sources.add( source );
		}
		
		return sources;
	}
}
