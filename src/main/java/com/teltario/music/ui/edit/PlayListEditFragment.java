/*
 * Edits one playlist's name, cover and tracks, identified by the playlist_id and playlist_name
 * intent extras. A PlaylistLoader fills SelectablePlaylistTrackAdapter with the matching
 * playlist's tracks. Tapping a track toggles its selection, dragging reorders it, and the header
 * holds the name field, cover and select-all row. Any of three change flags makes the menu appear.
 * Done writes each changed part to MusicDatabase, broadcasts a playlist change and returns the
 * name as the result.
 */
package com.teltario.music.ui.edit;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.R;
import com.teltario.music.adapter.SelectablePlaylistTrackAdapter;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.dslv.DropListener;
import com.teltario.music.view.dslv.DragSortListView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class PlayListEditFragment extends BaseFragment
	implements LoaderCallbacks, AdapterView.OnItemClickListener, ViewPositionListener
{
	private final String TAG = "PlayListEditFragment";

	/**
	 * Each change flag is only ever set to true in this code, by NameTextWatcher, ReorderListener,
	 * selection toggles and cover picks.
	 */
	boolean nameChanged = false;
	boolean tracksChanged = false;
	private boolean coverChanged = false;
	/**
	 * False while the name is blank. It disables Done rather than hiding the menu.
	 */
	boolean nameValid = true;

	EditText nameEdit;
	private View headerView;
	private DragSortListView listView2;
	private View footerDivider;
	private ImageView coverView;
	private String playlistName;
	/**
	 * Kept as the intent's string and parsed with Long.parseLong wherever a numeric id is needed,
	 * so it must hold a number.
	 */
	private String playlistId;
	SelectablePlaylistTrackAdapter adapter;
	/**
	 * PNG bytes of a picked cover. It stays null until a pick compresses to a non-empty result.
	 */
	private byte[] coverBytes = null;

	private DropListener dragListener = new ReorderListener(this);

	private View selectAllRow;

	private ColorfulImageButton selectAllButton;

	private TextView selectAllLabel;

	private View.OnClickListener clickListener = new SelectAllClickListener(this);

	private final int MAX_NAME_LENGTH = 60;

	private TextWatcher nameWatcher = new NameTextWatcher(this);

	/**
	 * Loads all playlists; onLoadFinished keeps only the one whose id matches playlistId.
	 */
	@Override
	public final android.support.v4.content.Loader<List<Playlist>> onCreateLoader(int id, android.os.Bundle args)
	{
		return new PlaylistLoader(getActivity());
	}

	/**
	 * A tap toggles the track instead of deleting it. The track stays in the list, and Done keeps
	 * only unselected tracks through getUnselectedTracks.
	 */
	private void removeTrack(int position)
	{
		this.tracksChanged = true;
		this.adapter.toggleSelection(position);
		getActivity().invalidateOptionsMenu();

		onSelectionChanged();
	}

	private boolean hasChanges()
	{
		return (this.tracksChanged) || (this.nameChanged) || (this.coverChanged);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Results for loader id 110 arrive in onLoadFinished through this fragment's callbacks.
		getLoaderManager().initLoader(110, null, this);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object result)
	{
		List<Playlist> data = (List<Playlist>) result;
		// If checkPlaylistFlag fails for this id, the editor closes before the adapter is touched.
		if (!PlaylistUtils.checkPlaylistFlag(getActivity(), Long.parseLong(this.playlistId)))
		{
			getActivity().finish();
			return;
		}

		// Clearing first stops a reload from appending the tracks a second time.
		this.adapter.clear();
		for (Playlist playlist : data)
		{
			if (playlist.playlistId == Long.parseLong(this.playlistId))
			{
				List<PlayListSource> playlists = playlist.sources;
				this.adapter.addAll(playlists);
			}
		}
		this.adapter.notifyDataSetChanged();
		// Updates the select-all row, which hides itself when the playlist has no tracks.
		onSelectionChanged();
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader)
	{
		this.adapter.clear();
	}

	@Override
	protected final void onInflateHeader(LayoutInflater inflater)
	{
		// listView2 serves only as the parent for layout params here. addHeaderView attaches the
		// header below, so it scrolls with the tracks.
		this.headerView = inflater.inflate(R.layout.content_reorder_header, this.listView2, false);

		this.nameEdit = ((EditText)this.headerView.findViewById(R.id.reorder_details));
		this.coverView = ((ImageView)this.headerView.findViewById(R.id.reorder_cover));
		this.footerDivider = this.headerView.findViewById(R.id.footer_divider);
		this.selectAllRow = this.headerView.findViewById(R.id.select_all_row);
		this.selectAllLabel = ((TextView)this.selectAllRow.findViewById(R.id.select_all_label));
		this.selectAllButton = ((ColorfulImageButton)this.selectAllRow.findViewById(R.id.select_all_button));

		this.selectAllRow.setOnClickListener(this.clickListener);
		this.selectAllButton.setOnClickListener(this.clickListener);

		// The name is set before the watcher is added, so loading it does not mark the name as
		// changed.
		this.nameEdit.setText(MusicStringUtils.getDisplayArtist(getActivity(), this.playlistName));
		this.nameEdit.addTextChangedListener(this.nameWatcher);
		this.nameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// One character more than NameTextWatcher keeps, so overlong input still reaches the
		// watcher and produces its too-long toast.
		this.nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(61) });

		// The header shifts every list position by the header count, which onItemClick subtracts.
		this.listView2.addHeaderView(this.headerView);
		this.listView2.setOnKeyListener(MusicUtils.createEnterKeyListener(this.listView2, this.selectAllRow));

		ThemeUtils.applyTextColor(this.selectAllLabel);
		ThemeUtils.applyButtonStyle(this.selectAllButton, 6);
		ThemeUtils.applyBackgroundDrawable(this.selectAllRow);

		ThemeUtils.applyPanelBackground(this.footerDivider);

		// Shows the stored cover, or a placeholder tile with a themed background when
		// decodeAlbumArt returns null.
		Bitmap bitmap = AlbumArtUtils.decodeAlbumArt(getActivity(), Long.parseLong(this.playlistId));
		if (bitmap != null)
		{
			this.coverView.setImageBitmap(bitmap);
		}
		else
		{
			this.coverView.setImageResource(R.drawable.private_base_tile_album_none_light);
			ThemeUtils.applyImageBackground(this.coverView);
		}

		this.coverView.setOnClickListener(new CoverPickClickListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The adapter is built here, before onCreateView attaches it to listView2.
		this.adapter = new SelectablePlaylistTrackAdapter(getActivity(), R.layout.sorting_track_list_item, this);
		Bundle extras = getActivity().getIntent().getExtras();
		// playlist_id must be present and numeric, since later code parses it with Long.parseLong.
		this.playlistId = extras.getString("playlist_id", null);
		this.playlistName = extras.getString("playlist_name", null);

		getActivity().setTitle(R.string.playlist_edit);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// With no changes no menu is inflated, so neither Done nor Cancel shows. Each edit calls
		// invalidateOptionsMenu to rebuild it.
		if (!hasChanges())
			return;
		inflater.inflate(R.menu.playlist_edit_menu, menu);

		MenuItem doneItem = menu.findItem(R.id.menu_item_done);
		if (this.nameValid)
		{
			doneItem.setEnabled(true);
		}
		else
		{
			doneItem.setEnabled(false);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// listView2 is set up before onInflateHeader, because the header uses it as its inflation
		// parent and attaches to it.
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.playlist_edit_frag, null);
		this.listView2 = ((DragSortListView)v.findViewById(R.id.listView2));
		this.listView2.setAdapter(this.adapter);
		this.listView2.setOnItemClickListener(this);
		this.listView2.setDropListener(this.dragListener);

		setHasOptionsMenu(true);
		onInflateHeader(inflater);
		return v;
	}

	/**
	 * Playback and library callbacks are ignored while the editor is open.
	 */
	@Override
	public final void onMetaChanged()
	{
	}

	@Override
	public final void onPlayStateChanged()
	{
	}

	@Override
	public final void onQueueChanged()
	{
	}

	@Override
	public final void onFavoriteChanged()
	{
	}

	@Override
	public final void onPlaylistChanged()
	{
	}

	@Override
	public final void onShuffleChanged()
	{
	}

	@Override
	public final void onReload()
	{
	}

	@Override
	public final void onTagsChanged()
	{
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Example: with one header view, list position 3 maps to adapter position 2. A tap on the
		// header gives -1 and is ignored.
		int adapterPosition = position - this.listView2.getHeaderViewsCount();
		if (adapterPosition >= 0)
			removeTrack(adapterPosition);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int deleted = 0;
		int added = 0;

		switch (item.getItemId())
		{
			case android.R.id.home:
			// Up and Cancel share one path. With pending edits a dialog asks first, and its
			// discard button finishes the activity through DiscardClickListener.
			case R.id.menu_item_cancel:
				if (hasChanges())
				{
					new AlertDialog.Builder(getActivity()).setMessage(R.string.message_lose_changes).setTitle(R.string.menu_cancel).setPositiveButton(R.string.discard, new DiscardClickListener(this)).setNegativeButton(R.string.cancel, null).show();

					return true;
				}
				else
				{
					getActivity().finish();
					return true;
				}
			case R.id.menu_item_done:
				// A name taken by another playlist or a media store entry stops the save with a
				// toast. An unchanged name skips the check, so a save without renaming still
				// works.
				if (this.nameEdit != null)
				{
					String newName = this.nameEdit.getText().toString();
					MusicDatabase database = MusicDatabase.getInstance(getActivity());
					if ((this.nameEdit != null) && (!newName.equals(this.playlistName)) && ((database.hasPlaylistNamed(newName)) || (MusicDatabase.existsInMediaStore(getActivity(), newName))))
					{
						Toast.makeText(getActivity(), R.string.msg_name_exists, Toast.LENGTH_SHORT).show();
						return true;
					}

				}

				// The rename comes first. Here added holds the renamePlaylist row count and
				// decides whether the change is broadcast.
				if (this.nameChanged)
				{
					long playlistId = Long.parseLong(this.playlistId);
					added = 0;
					MusicDatabase database = MusicDatabase.getInstance(getActivity());
					if (this.nameEdit != null)
					{
						String newName = this.nameEdit.getText().toString();
						added = database.renamePlaylist(getActivity(), playlistId, newName);
						// playlistName follows the field, and this value is what the result intent
						// returns.
						this.playlistName = newName;
					}
					if (added > 0)
					{
						TrackActions.sendBroadcast(getActivity(), "com.teltario.music.playlistchanged");
						Log.v(this.TAG, "Playlist name update to: " + this.playlistName);
					}

				}

				// Tracks are saved by deleting every playlists_track row for this playlist in a
				// transaction and then re-adding the unselected tracks in adapter order, which
				// also stores any reordering.
				if (this.tracksChanged)
				{
					long playlistId = Long.parseLong(this.playlistId);
					List<TrackSource> tracks = this.adapter.getUnselectedTracks();
					MusicDatabase database = MusicDatabase.getInstance(getActivity());
					deleted = 0;
					SQLiteDatabase podb = database.getWritableDatabase();
					if ((podb != null) && (podb.isOpen()))
					{
						podb.beginTransaction();
						deleted += podb.delete("playlists_track", "playlist_id = ? ", new String[] { String.valueOf(playlistId) });

						podb.setTransactionSuccessful();
						podb.endTransaction();
					}
					added = database.addTracksToPlaylist(tracks, playlistId);
					TrackActions.sendBroadcast(getActivity(), "com.teltario.music.playlistchanged");
					Log.v(this.TAG, "Playlist content has been updated. B/A = " + deleted + "/" + added);

				}

				// Only a pick that compressed to bytes can be saved as the cover.
				if (this.coverChanged)
				{
					if (this.coverBytes == null)
					{
						Log.d(this.TAG, "mPickCoverImageByte = null !!");
					}
					else
					{
						long playlistId = Long.parseLong(this.playlistId);
						MusicDatabase database = MusicDatabase.getInstance(getActivity());
						database.setPlaylistCover(playlistId, this.coverBytes);
						TrackActions.sendBroadcast(getActivity(), "com.teltario.music.playlistchanged");
						Log.v(this.TAG, "Playlist cover has been updated. size = " + this.coverBytes.length);
					}

				}

				// -1 is Activity.RESULT_OK. The result carries playlist_name back to the caller.
				Intent data = new Intent();
				data.putExtra("playlist_name", this.playlistName);
				getActivity().setResult(-1, data);
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void showItemMenu(View v, int position)
	{
		// In this editor the item menu action toggles the track's selection instead of opening a
		// menu.
		removeTrack(position);
	}

	/**
	 * Marks the tracks as changed, flips the whole selection with toggleSelectAll, then refreshes
	 * the menu and the select-all label.
	 */
	protected final void selectAll()
	{
		this.tracksChanged = true;
		this.adapter.toggleSelectAll();
		getActivity().invalidateOptionsMenu();

		onSelectionChanged();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			// Handles request code 810, whose result intent carries the picked image URI. A result
			// other than -1 (RESULT_OK) leaves the cover unchanged.
			case 810:
				if (resultCode == -1)
				{
					Bitmap coverBitmap = null;
					Uri originalUri = intent.getData();
					if (originalUri == null)
					{
						Log.v(this.TAG, "Selected cover is null");
						break;
					}

					// The URI is resolved to a file path through its _data column. A missing
					// cursor or no rows means the image cannot be used.
					String[] projection = { "_data" };
					Cursor cursor = getActivity().getContentResolver().query(originalUri, projection, null, null, null);
					if ((cursor == null) || (cursor.getCount() == 0))
					{
						if (cursor != null)
							cursor.close();
						Toast.makeText(getActivity(), R.string.msg_cannot_set_as_cover, Toast.LENGTH_SHORT).show();
						break;
					}
					cursor.moveToFirst();
					String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
					cursor.close();

					// read the bounds first to pick a sample size, then decode
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options);
					// calculateInSampleSize gets the bounds read above plus the limits -1 and
					// 262144 and returns the downscale factor for the full decode.
					options.inSampleSize = AlbumArtUtils.calculateInSampleSize(options, -1, 262144);
					options.inJustDecodeBounds = false;
					try
					{
						coverBitmap = BitmapFactory.decodeFile(filePath, options);
						if (coverBitmap == null)
						{
							Toast.makeText(getActivity(), R.string.msg_cannot_set_as_cover, Toast.LENGTH_SHORT).show();
							break;
						}
						// The EXIF rotation is applied so the preview and the stored cover match
						// the image's recorded orientation.
						coverBitmap = TagUtils.rotateBitmap(coverBitmap, TagUtils.getExifRotation(filePath));
						this.coverView.setImageBitmap(coverBitmap);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect. Done later
						// writes these bytes with setPlaylistCover.
						coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						if (baos.size() > 0)
						{
							this.coverBytes = baos.toByteArray();
							this.coverChanged = true;
							getActivity().invalidateOptionsMenu();
						}
						else
						{
							Toast.makeText(getActivity(), R.string.msg_cannot_set_as_cover, Toast.LENGTH_SHORT).show();
							Log.w(this.TAG, "Failed to compress the cover");
						}

					}
					catch (OutOfMemoryError ex)
					{
						// Catching the error lets an oversized image leave the previous cover in
						// place instead of crashing.
						Log.w(this.TAG, "Image is too large");
					}
				}

				break;
		}
		// The super call runs for every request code, including handled cover picks.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected final void onSelectionChanged()
	{
		// Guards against calls before onCreate builds the adapter. With tracks present, the label
		// offers select-none when every track is selected and select-all otherwise.
		if (this.adapter != null)
			if (this.adapter.getCount() > 0)
			{
				this.selectAllRow.setVisibility(View.VISIBLE);
				this.footerDivider.setVisibility(View.VISIBLE);
				if (this.adapter.isAllSelected())
				{
					this.selectAllButton.setSelected(true);
					this.selectAllLabel.setText(R.string.menu_select_none);
				}
				else
				{
					this.selectAllButton.setSelected(false);
					this.selectAllLabel.setText(R.string.menu_select_all);
				}
			}
			else
			{
				this.selectAllRow.setVisibility(View.GONE);
				this.footerDivider.setVisibility(View.GONE);
			}
	}
}
