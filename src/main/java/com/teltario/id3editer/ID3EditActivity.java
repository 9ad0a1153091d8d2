/*
 * Lets the user view and change a track's text tags, lyrics and album art, and writes the changes
 * back to the MP3 file and the media store. onCreate reads the track passed in the intent, parses
 * its ID3 tag for MP3 files, fills the edit fields and records each starting value in tagData,
 * which every change check compares against. Field buttons open a preview through saveTags built
 * from raw frame bytes, picker results arrive in onActivityResult, and the save action validates
 * input, sets the changed frames on id3Tag and starts a RefreshRunnable thread behind a
 * non-cancelable progress dialog. The static helpers take the activity as a parameter and update
 * the media store, the music database and the cached album art. Lyrics-only mode hides most of the
 * form and, for tracks whose tag is not written, saves lyrics through LyricsLoader.saveLyrics.
 */
package com.teltario.id3editer;

import com.teltario.music.R;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.encoding.PreviewDialog;
import com.teltario.encoding.TagStore;
import com.teltario.id3editer.id3common.LyricsLoader;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.id3editer.id3v2.Frame;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ThemedActivity;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.TrackActions;
import com.teltario.music.util.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Activity for editing a track's ID3 tags and lyrics.
 */
@SuppressLint({"ShowToast", "DefaultLocale"})
public class ID3EditActivity extends ThemedActivity implements View.OnClickListener {

	/** Track file to be edited */
	TrackSource trackSource;

	private ColorfulImageButton removeArtButton;

	// Bound in onCreate to the id3_btn_save_lyrics_preview view, whose click calls saveTags with
	// field index 2, the album artist field.
	private ColorfulImageButton pickArtButton;

	// Bound in onCreate to the id3_btn_lyrics_preview view, whose click previews field index 6
	// (lyrics); it is hidden when MusicUtils.isFeatureEnabled is true.
	private ColorfulImageButton cropButton;

	private ColorfulImageButton rotateButton;

	private ColorfulImageButton clearButton;

	private ColorfulImageButton titleButton;

	private ColorfulImageButton albumButton;

	private ColorfulImageButton lyricsButton;
	
	// Its click calls saveTags(65536), an index that matches none of the seven fields; hidden in
	// lyrics-only mode.
	private Button saveButton;

	// Hidden both in lyrics-only mode and when MusicUtils.isFeatureEnabled is true.
	private TextView hintView;
	/** Parsed ID3 tags of the track */
	MusicMetadata id3Tag;
	
	// The starting text of each field is stored in tagData, so the is...Changed checks and
	// hasUnsavedChanges can tell user edits apart from loaded values.
	EditText titleEdit;
	EditText artistEdit;
	EditText albumEdit;
	EditText yearEdit;
	EditText trackEdit;
	EditText composerEdit;
	EditText lyricsEdit;
	EditText genreEdit;
	EditText albumArtistEdit;

	private ImageView albumArtView;

	// At most one progress dialog is held here: each place that shows one calls dismissProgress
	// first, so an older dialog is closed and dropped before the new one is assigned.
	ProgressDialog progressDialog;

	// Replaced by a fresh parser on every save whose lyrics text differs from the loaded baseline.
	LyricsLoader lyricsData;

	// Set when an image is picked: artRawBytes holds the scaled picture as JPEG at quality 90, and
	// artJpegBytes holds that data wrapped by Frame.buildCommentBody with the image/jpeg MIME
	// type.
	byte[] artJpegBytes;
	byte[] artRawBytes;
	// File path of the picked image; saveThumbnail decodes the picture again from this path
	// instead of reusing the shown bitmap.
	String artPath;
	// Bound on the longer side for decodeScaledBitmap; because the sample size is rounded up to a
	// power of two, decoded sides end at or below this value.
	private final int maxThumbnailSize = 1024;
	
	private final String TAG = "id3editor";

	// Holds the loaded value of each field. Slot names do not match the fields: the comment slot
	// holds the composer, the lyrics slot holds the album artist and the composer slot holds the
	// lyrics text, as onCreate fills them.
	TagData tagData = new TagData();

	/** Timestamp(raw) of last save button click */
	private long lastSaveClickTime = 0L;
	/** Set when an album art bitmap is shown */
	private boolean artChanged = false;
	/** Path of the lyrics file used for preview and tag writing */
	private String originalLyrics = "";
	/** Path of the lyrics file found when loading */
	private String lyricsFromFile = "";

	// File path taken from trackSource.uri; it selects tagType and decides whether saving writes
	// the MP3 tag.
	String trackPath = "";
	
	/** Set when the artist was read from TPE2 because TPE1 is missing */
	private boolean usesAlbumArtistAsArtist = false;
	
	/** Whether only edit lyrics */
	private boolean editLyricsOnly = false;

	/** Choices made in the source chooser dialogs */
	boolean albumArtChoiceFromFile = false;
	boolean albumArtChoiceFromGallery = false;
	
	/** Whether tag was grabbed from < ID3v2.3.0 */
	private boolean legacyId3Tag = false;
	
	// Filled by TagUtils.loadTrackGenre in onCreate; its id names the genre members table the
	// track is removed from when the genre field changes.
	GenreInfo genre = new GenreInfo();

	long lastAlbumArtId = 0L;

	/** Watches the year field */
	TextWatcher titleTextWatcher = new TitleTextWatcher(this);

	// Copied from id3Tag.hasTag and id3Tag.hasFrames after the tag is opened; together they choose
	// the preview source in saveTags and whether save copies ID3v1 values into ID3v2 frames.
	boolean hasId3v2Tag = false;
	boolean hasId3v1Tag = false;
	
    // Set from AudioFormats.getExtensionIndex; saveTags builds frame previews only when it is 0
    // and otherwise falls to its default case.
    int tagType = -1;
	final int tagTypeMp3 = 1;
	final int tagTypeAac = 2;
	final int tagTypeOgg = 3;

	/** Handler for results of background tasks */
	@SuppressLint("HandlerLeak")
	EditorHandler thumbnailHandler = new EditorHandler(this);
	
	// Request codes that onActivityResult branches on: 1 for an album art image, 2 for a lyrics
	// file.
	private final int requestPickImage = 1;
	private final int requestPickLrc = 2;

	// Reads only the image size first, then picks a power-of-two sample size. For a 3000x2000
	// image and a target of 1024, the ratios are about 2.93 and 1.95, the larger is kept, and n
	// doubles 1, 2, 4, giving a 750x500 bitmap.
	private static Bitmap decodeScaledBitmap(String path, int targetSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, opts);
	    float sampleRate = 1.0f;
	    if ((opts.outWidth > targetSize || opts.outHeight > targetSize))
	    {
	        int w = opts.outWidth;
	        int h = opts.outHeight;
	        float wr = w / (float)targetSize;
	        float hr = h / (float)targetSize;
	        sampleRate = Math.max(wr, hr);
	    }
	    // n stays 1 when the image already fits, so small images are decoded at full size.
	    int n = 1;
	    while (n < sampleRate) n *= 2;
	    opts.inSampleSize = n;
	    opts.inJustDecodeBounds = false;
	    
	    Bitmap resultBmp = BitmapFactory.decodeFile(path, opts);
	    
	    // The EXIF rotation is applied after decoding so a photo taken sideways is shown and
	    // stored upright.
	    int rotation = TagUtils.getExifRotation(path);
	    return TagUtils.rotateBitmap(resultBmp, rotation);
	}

	/** Reload the track from the media store and push it to the music database and notification */
	static void updateMediaStore(ID3EditActivity activity, TrackSource source) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Looks up the single media store row whose _id is the track's audioId.
		Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id=?",
				new String[] {String.valueOf(source.audioId)}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Rebuilds the track from the current media store row so the music database copy
			// receives what the media store now holds after the edit.
			TrackSource updatedSource = TrackSource.fromCursorBasic(cursor);
			ContentValues values = TrackSource.toContentValues(updatedSource);
			String audioId = String.valueOf(updatedSource.audioId);
			String[] args = {audioId};
			// The music database keys its rows by audio_id, the same number as the media store _id
			// used in the query.
			MusicDatabase.getInstance(activity).updateTracks(values, "audio_id=?", args);
			cursor.close();
			// The tag-changed broadcast goes out first; the sticky notification broadcast carries
			// force_update_notification so the playback notification redraws, and being sticky it
			// is also delivered to receivers registered later.
			TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
			Intent intent = new Intent("com.android.music.notificationchanged");
			intent.putExtra("force_update_notification", true);
			activity.sendStickyBroadcast(intent);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	/** Replace the cached album art thumbnail of the given album */
	static void replaceAlbumArtThumbnail(ID3EditActivity activity, String albumId) {
		// When TagUtils.getAlbumArtPath gives no path, nothing is deleted or written.
		String thumbnailPath = TagUtils.getAlbumArtPath(activity, albumId);
		if (thumbnailPath != null) {
			File file = new File(thumbnailPath);
			if (file.exists()) {
				// The old file is removed before the rewrite; if saveThumbnail cannot decode
				// artPath it returns without writing, so the album is then left with no cached
				// file.
				file.delete();
			}
			activity.saveThumbnail(thumbnailPath);
			// Clears image caches so views load the new file instead of a cached copy of the old
			// art.
			AlbumArtUtils.clearImageCaches();
		}
	}

	/** Write the album art to all tracks of the current album in the background */
	static void writeAlbumArt(ID3EditActivity activity, byte[] art, String imagePath) {
		// Selects every media store track sharing the current track's album_id, so the art reaches
		// the whole album.
		Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"album_id", "_data", "mime_type"}, "album_id=?",
				new String[] {String.valueOf(activity.trackSource.albumId)}, null);
		if (cursor != null && cursor.getCount() != 0) {
			activity.dismissProgress();
			activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.editor_progress_title_loading), "", true);
			activity.progressDialog.setCancelable(false);
			// The cursor is handed to TagWriteTask and is not closed here; on the other branch it
			// is closed and the activity finishes without writing.
			new Thread(new TagWriteTask(activity, cursor, art, imagePath)).start();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			activity.finish();
		}
	}

	/** Write the changed fields to the media store; returns whether anything was updated */
	static boolean updateMediaStoreFields(ID3EditActivity activity, TrackSource source, boolean updateDate) {
		// The result is true whenever the genre changed; otherwise it is whether the main update
		// sent any column.
		boolean changed = true;
		ContentResolver resolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		if (updateDate) {
			File file = new File(source.uri);
			if (file.exists()) {
				// The media store keeps seconds, so the file's millisecond time is divided by 1000
				// and narrowed by TagUtils.toIntExact.
				values.put("date_modified", Integer.valueOf(TagUtils.toIntExact(new Date(file.lastModified()).getTime() / 1000L)));
			}
		}
		if (activity.isTitleChanged()) {
			values.put("title", activity.titleEdit.getEditableText().toString());
		}
		if (activity.isYearChanged()) {
			int year = TagUtils.parseIntSafe(activity.yearEdit.getEditableText().toString());
			// A year that parses to 0, such as an empty field, is stored as null instead of 0.
			values.put("year", year == 0 ? null : Integer.valueOf(year));
		}
		if (activity.isAlbumChanged()) {
			values.put("album", activity.albumEdit.getEditableText().toString());
		}
		if (activity.isArtistChanged()) {
			values.put("artist", activity.artistEdit.getEditableText().toString());
		}
		if (activity.isAlbumArtistChanged()) {
			values.put("album_artist", activity.albumArtistEdit.getEditableText().toString());
		}
		if (activity.isTrackChanged()) {
			// The field keeps only the part before a slash, and the disc from TPOS adds thousands:
			// track "7/12" with TPOS "2/3" gives 2*1000+7 = 2007; without TPOS it stays 7.
			String[] parts = activity.trackEdit.getEditableText().toString().split("/");
			int track;
			if (parts.length > 0) {
				track = TagUtils.parseIntSafe(parts[0]);
				// Disc number goes into the thousands
				String disc = activity.id3Tag.getText("TPOS");
				if (disc != null) {
					String[] discParts = disc.split("/");
					track = (discParts.length == 0 ? 0 : TagUtils.parseIntSafe(discParts[0])) * 1000 + track;
				}
			} else {
				track = 0;
			}
			// A computed track of 0 is stored as null, clearing the column.
			values.put("track", track == 0 ? null : Integer.valueOf(track));
		}
		if (activity.isComposerChanged()) {
			values.put("composer", activity.composerEdit.getEditableText().toString());
		}
		boolean updated;
		// Only when at least one column changed is the media store row updated.
		if (values.size() > 0) {
			resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
					new String[] {Long.valueOf(source.audioId).toString()});
			updated = true;
		} else {
			updated = false;
		}
		// Genre needs two steps: the track is removed from the members of the genre loaded in
		// onCreate, then the media row is updated with the resolved genre name and its _data path.
		if (activity.isGenreChanged()) {
			ContentValues genreValues = new ContentValues();
			genreValues.put("genre", TagUtils.resolveGenreName(activity.genreEdit.getEditableText().toString()));
			genreValues.put("_data", source.uri);
			String[] args = {String.valueOf(source.audioId)};
			activity.getContentResolver().delete(
					Uri.parse("content://media/external/audio/genres/" + activity.genre.getId() + "/members"),
					"audio_id=?", args);
			activity.getContentResolver().update(
					Uri.parse("content://media/external/audio/media/" + source.audioId), genreValues, null, null);
		} else {
			changed = updated;
		}
		return changed;
	}
	
	/**
	 * Loads sidecar lyrics in lyrics-only mode; returns whether lyrics-only mode is on.
	 */
	private boolean loadLyricsForTrack(TrackSource audioSource) {
		// Outside lyrics-only mode nothing is loaded and false tells callers to fall back to their
		// own dialog.
		if (!editLyricsOnly)
			return false;
			
		// Lyrics already in the field are kept and counted as loaded, so a second call does not
		// overwrite them.
		String oldLyrics = lyricsEdit.getText().toString();
		if (oldLyrics != null && !oldLyrics.equals(""))
			return true;
		
		String lyricsPath = TrackActions.getTrackPath(this, audioSource);
		// loadSidecarLyrics returns the lyrics file path in element 0 and its text in element 1,
		// or null when nothing is found, which leaves both empty.
		String[] result = new LyricsLoader().loadSidecarLyrics(lyricsPath);
		
		lyricsFromFile = result != null ? result[0] : "";
		originalLyrics = lyricsFromFile;
		
		String lyric = result != null ? result[1] : "";
		if (lyric == null || lyric.equals(""))
			lyric = "";
		
		lyricsEdit.setText(lyric);
		// The lyrics text is stored in the composer slot of tagData, which holds the lyrics
		// baseline for change checks.
		tagData.setComposer(lyric == null || lyric.equals("") ? "" : lyric);
		
		return true;
	}

	/** Build a new byte array with prepending encoding byte at head */
	private static byte[] prependEncodingByte(byte[] src, int encoding) {
		// The result is one byte longer than the source: for a 4-byte source, a 5-byte array with
		// the encoding byte first and the source copied from index 1.
		byte[] result = new byte[src.length + 1];
		result[0] = 3; // text encoding byte
		System.arraycopy(src, 0, result, 1, src.length);
		return result;
	}

	/** Dialog types for showMessageDialog */
	final int dialogError = 1;
	final int dialogWarn = dialogError + 1;
	final int dialogConfirm = dialogWarn + 1;
	final int dialogInfo = dialogConfirm + 1;
	final int dialogExit = dialogInfo + 1;

	/** To show possible error/warn/info messages
	 * @param dialogType the dialog type to show
	 */
	private void showMessageDialog(final int dialogType) {
		String title = "";
		String message = "";
		boolean showNegativeButton = false;

		// dialogError has no case, so it falls to default and shows an empty title and message;
		// only dialogWarn adds a cancel button.
		switch (dialogType) {
			case dialogWarn:
			{
				title = getResources().getString(R.string.editor_dialog_warn);
				message = getResources().getString(R.string.editor_dialog_message_warn);
				showNegativeButton = true;
				break;
			}
			
			case dialogConfirm:
			{
				title = getResources().getString(R.string.editor_dialog_notice);
				message = getResources().getString(R.string.editor_dialog_message_confirm);
				break;
			}
			
			case dialogInfo:
			{
				title = getResources().getString(R.string.editor_dialog_notice);
				message = getResources().getString(R.string.editor_dialog_message_info);
				break;
			}
			
			case dialogExit:
			{
				title = getResources().getString(R.string.editor_dialog_notice);
				message = getResources().getString(R.string.editor_dialog_message_exit);
				break;
			}

			default:
				break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		// The exit dialog cannot be dismissed with the back key, so the user must confirm it.
		if (dialogType == dialogExit)
			builder.setCancelable(false);

		// DialogActionListener receives the dialog type, so one listener class serves the OK
		// button of every dialog type.
		builder.setPositiveButton(getResources().getString(R.string.editor_dialog_ok), new DialogActionListener(this, dialogType));

		if (showNegativeButton) 
			builder.setNegativeButton(getResources().getString(R.string.editor_dialog_cancel), new NoOpClickListener(this));
			
		builder.create();
		builder.show();
	}

	/**
	 * Show the tag preview dialog for the given field index
	 */
	@SuppressWarnings("null")
	private void saveTags(int x) {
		// Field order here defines the preview index: 0 title, 1 album, 2 album artist, 3 artist,
		// 4 genre, 5 composer, 6 lyrics; onClick passes these indices.
		String[] strings = new String[] {
			titleEdit.getText().toString(),
			albumEdit.getText().toString(),
			albumArtistEdit.getText().toString(),
			artistEdit.getText().toString(),
			genreEdit.getText().toString(),
			composerEdit.getText().toString(),
			lyricsEdit.getText().toString()
		};
		SparseArray<byte[]> tags = null;
		switch (tagType) {
			case 0:
				// For a tag older than ID3v2.3 only the lyrics preview gets data, read from the
				// lyrics file; every other index passes null tags to the preview.
				if (legacyId3Tag) {
					if (x == 6)
						tags = buildLyricsTags(originalLyrics);
					break;
				}

				byte[] b0 = null;
				byte[] b1 = null;
				byte[] b2 = null;
				byte[] b3 = null;
				byte[] b4 = null;
				byte[] b5 = null;
				byte[] b6 = null;
				String artist = artistEdit.getText().toString();

				// Each raw frame body below is read as is, and a blank body is turned into null so
				// the preview treats it as absent.
				tags = new SparseArray<byte[]>(7);

				if (hasId3v2Tag)
				{
					b0 = id3Tag.getFrameBytes("TIT2");
					if (TagStore.isBlank(b0))
						b0 = null;
					
					b1 = id3Tag.getFrameBytes("TALB");
					if (TagStore.isBlank(b1))
						b1 = null;
					
					b2 = id3Tag.getFrameBytes("TPE1");
					if (TagStore.isBlank(b2))
						b2 = null;
					
					// If TPE1 is not exist, try TPE2
					if (b2 == null && artist != null && !artist.equals("") && !artist.equals("<unknown>"))
					{
						// Falls back to TPE2 only when TPE1 is blank and the artist field holds a
						// real value; success records that the artist came from TPE2.
						b2 = id3Tag.getFrameBytes("TPE2");
						if (TagStore.isBlank(b2))
							b2 = null;
						if (b2 != null)
							usesAlbumArtistAsArtist = true;
					}
					
					// When the artist came from TPE2, the album artist slot gets the same bytes
					// instead of reading TPE2 again.
					if (usesAlbumArtistAsArtist)
					{
						b3 = b2;
					}
					else
					{
						b3 = id3Tag.getFrameBytes("TPE2");
						if (TagStore.isBlank(b3))
							b3 = null;
					}
					
					// Lyrics source priority: SYLT, then USLT, and a chosen lyrics file replaces
					// both whenever originalLyrics holds a path.
					b4 = id3Tag.getFrameBytes("SYLT");
					if (TagStore.isBlank(b4))
						b4 = null;
					if (b4 == null)
					{
						b4 = id3Tag.getFrameBytes("USLT");
						if (TagStore.isBlank(b4))
							b4 = null;
					}
					if (originalLyrics != null && !originalLyrics.equals("")) {
						b4 = LyricsLoader.readFileBytes(originalLyrics);
						if (TagStore.isBlank(b4))
							b4 = null;
					}
					
					b5 = id3Tag.getFrameBytes("TCON");
					// A one-byte TCON body with a value from 0 to 125 is dropped from the preview,
					// as are blank bodies.
					if (b5 != null && b5.length == 1 && b5[0] >= 0 && b5[0] <= 125)
					{
						b5 = null;
					}
					else if (TagStore.isBlank(b5))
						b5 = null;
					
					b6 = id3Tag.getFrameBytes("TCOM");
					if (TagStore.isBlank(b6))
						b6 = null;
				}
				else if (!hasId3v2Tag && id3Tag != null && id3Tag.hasFrames)
				{
					// With only an ID3v1 tag, getImage feeds the title slot, getFullImage the
					// album slot and getThumbnail the artist slot, the same accessors save uses
					// for TIT2, TALB and TPE1.
					b0 = id3Tag.getImage();
					b1 = id3Tag.getFullImage();
					b2 = id3Tag.getThumbnail();
					
					if (TagStore.isBlank(b0))
			            b0 = null;
			        if (TagStore.isBlank(b1))
			            b1 = null;
			        if (TagStore.isBlank(b2))
			            b2 = null;
					
					if (originalLyrics != null && !originalLyrics.equals("")) {
						b4 = LyricsLoader.readFileBytes(originalLyrics);
					}
					if (TagStore.isBlank(b4))
						b4 = null;
				}
				else
					Log.d("MOJIBAKE", "mp3 do not contain tags!");

				// Slots follow the field order of the strings array, so the artist bytes b2 go to
				// index 3 and the album artist bytes b3 to index 2.
				tags.put(0, b0);
				tags.put(1, b1);
				tags.put(2, b3);
				tags.put(3, b2);
				tags.put(4, b5);
				tags.put(5, b6);
				tags.put(6, b4);
				break;

			default:
				Log.e("MOJIBAKE", "Unknown tag type");
				// Other tag types get lyrics preview data only; other indices leave tags null.
				if (x == 6)
					tags = buildLyricsTags(originalLyrics);
				break;
		}
		// TagFieldsUpdater receives the seven edit fields in the same order as the strings array,
		// so index 3 reaches artistEdit.
		PreviewDialog.showPreview(x, tags, strings, new TagFieldsUpdater(titleEdit, albumEdit, albumArtistEdit, artistEdit, genreEdit, composerEdit, lyricsEdit), this);
	}

	/** Dismiss the progress dialog */
	final void dismissProgress() {
		// Nulling the field after dismissal makes repeated calls harmless.
		if (progressDialog != null) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/** Check if any field left unsaved */
	private boolean hasUnsavedChanges() {
		// True as soon as any field's text differs from its loaded value in tagData, using the
		// same mismatched slots as the is...Changed checks.
		return (!yearEdit.getText().toString().equals(tagData.getYear()) ||
			!albumEdit.getText().toString().equals(tagData.getAlbum()) ||
			!titleEdit.getText().toString().equals(tagData.getTitle()) ||
			!artistEdit.getText().toString().equals(tagData.getArtist()) ||
			!trackEdit.getText().toString().equals(tagData.getTrack()) ||
			!composerEdit.getText().toString().equals(tagData.getComment()) ||
			!genreEdit.getText().toString().equals(tagData.getGenre()) ||
			!albumArtistEdit.getText().toString().equals(tagData.getLyrics()) ||
			!lyricsEdit.getText().toString().equals(tagData.getComposer())
		);
	}

	final boolean isTitleChanged() {
		return !titleEdit.getText().toString().equals(tagData.getTitle());
	}
	final boolean isYearChanged() {
		return !yearEdit.getText().toString().equals(tagData.getYear());
	}
	final boolean isAlbumChanged() {
		return !albumEdit.getText().toString().equals(tagData.getAlbum());
	}
	final boolean isArtistChanged() {
		return !artistEdit.getText().toString().equals(tagData.getArtist());
	}
	final boolean isGenreChanged() {
		return !genreEdit.getText().toString().equals(tagData.getGenre());
	}
	// Composer is compared with the comment slot of tagData, which onCreate fills with the
	// composer.
	final boolean isComposerChanged() {
		return !composerEdit.getText().toString().equals(tagData.getComment());
	}
	final boolean isTrackChanged() {
		return !trackEdit.getText().toString().equals(tagData.getTrack());
	}
	// Album artist is compared with the lyrics slot of tagData, which onCreate fills with the
	// album artist.
	final boolean isAlbumArtistChanged() {
		return !albumArtistEdit.getText().toString().equals(tagData.getLyrics());
	}

	/** Album art source chooser */
	final void showAlbumArtPicker() {
		View coverSourceView = getLayoutInflater().inflate(R.layout.id3_album_art_chooser, null);
		RadioGroup coverSourceSelGroup = (RadioGroup)coverSourceView.findViewById(R.id.rbg_selectAlbumArtSource);
		// Reset before the dialog opens so a choice made in an earlier dialog does not carry over;
		// SearchModeListener updates it as the radio selection changes.
		albumArtChoiceFromGallery = false;
		coverSourceSelGroup.setOnCheckedChangeListener( new SearchModeListener(this) );
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.editor_change_album_art_title))
				.setView(coverSourceView)
				.setPositiveButton( getString(R.string.editor_dialog_ok), new FirstTimeClickListener(this) )
				.setNegativeButton( getString(R.string.editor_dialog_cancel), new DismissClickListener(this) )
				.show();
		// Track album art picker enter event
		Analytics.sendEvent("EditorTracking", "EditAlbumArt", "Enter");
	}

	/** Scale the picked art and write it as a JPEG thumbnail to the given path */
	final void saveThumbnail(String pathName) {
		Bitmap thumbnail = null;
		
		// Decodes the picked file again at the thumbnail bound, with EXIF rotation applied; a
		// failed decode writes nothing.
		thumbnail = decodeScaledBitmap(artPath, maxThumbnailSize);
		
		if (thumbnail == null) {
			Log.v(TAG, "createThumbnail thumbnail is null");
			return;
		}
		File file = new File(pathName);
		
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			// Written as JPEG at quality 90, the same setting used for the art bytes in
			// onActivityResult.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The bitmap is recycled after writing because it is used only for this file.
		thumbnail.recycle();
	}

	/** Build preview tags holding only the bytes of the given lyrics file */
	public static SparseArray<byte[]> buildLyricsTags(String path) {
		// Holds seven slots like saveTags builds, with the lyrics file bytes at index 6 and null
		// elsewhere; a missing path or blank file leaves index 6 null too.
		SparseArray<byte[]> tags = new SparseArray<byte[]>(7);
		byte[] lyricTag = null;
		
		if (path != null && !path.equals("")) {
			lyricTag = LyricsLoader.readFileBytes(path);
			if (TagStore.isBlank(lyricTag))
				lyricTag = null;
		} else {
			Log.e("MOJIBAKE", "LRC PATH CAN NOT FOUND!");
		}
		
		tags.put(0, null);
		tags.put(1, null);
		tags.put(2, null);
		tags.put(3, null);
		tags.put(4, null);
		tags.put(5, null);
		tags.put(6, lyricTag);
		return tags;
	}

    /** {@inheritDoc} */
	@SuppressLint("DefaultLocale")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return without change; a result without a data Uri is ignored.
        if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri == null) 
				return;
			// Asks for the MIME type and file path; the cursor can be null or empty because not
			// every provider can answer.
			Cursor c1 = getContentResolver().query(uri, new String[] {MediaColumns.MIME_TYPE, MediaColumns.DATA}, null, null, null);
			String filePath = null;
			String mimeType = null;
			//Not all URIs can be queried!!
			switch (requestCode) {
				case requestPickImage:
					// Only a row with a path lets the image be read; a decode failure shows error
					// toast 13 and leaves the previous art in place.
					if (c1 != null && c1.moveToNext()) {
						mimeType = c1.getString(0);
						filePath = c1.getString(1);
						artPath = filePath;
						Bitmap artBmp = decodeScaledBitmap(filePath, maxThumbnailSize);

	                    if (artBmp == null) {
	                        TagUtils.showErrorToast(this, 13);
	                        break;
	                    }
						
						albumArtView.setImageBitmap(artBmp);
						artChanged = true;
						
						// The shown bitmap is compressed as is, so the stored art has the same
						// scaled size as the preview.
						Bitmap resized = artBmp;
						// Keep the JPEG-encoded art bytes
						ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
						resized.compress(Bitmap.CompressFormat.JPEG, 90, stream2);
						artRawBytes = stream2.toByteArray();

						try {
							// Exceptions from building the body are ignored, leaving artJpegBytes
							// at its previous value.
							artJpegBytes = Frame.buildCommentBody(artRawBytes, "image/jpeg");
						} catch (UnsupportedEncodingException e) {
							
						} catch (IOException e) {
							
						}
					}
					break;
					
				case requestPickLrc:
					if (c1 != null && c1.moveToNext()) {
						mimeType = c1.getString(0);
						filePath = c1.getString(1);
					} else if ("file".equals(uri.getScheme())) {
						filePath = uri.getPath();
					}
					// Accepts only a path with a lyrics or plain text extension; anything else
					// shows error toast 14.
					if(!(filePath == null || (!AudioFormats.isLrc(filePath) && !AudioFormats.isTxt(filePath)))) {
						dismissProgress();
						progressDialog = ProgressDialog.show(this, getResources().getString(R.string.editor_progress_title_loading), "", true);
						progressDialog.setCancelable(false);
						new Thread(new LyricsLoadTask(this, filePath)).start();
						
						// Recording the chosen file makes later lyrics previews read their bytes
						// from it.
						originalLyrics = filePath;
					} else {
						TagUtils.showErrorToast(this, 14);
						break;
					}
					break;
	
				default:
					break;
			}
			// Reached after every case, including the image decode failure that breaks early, so
			// the cursor is always closed.
			if (c1 != null) {
				c1.close();
			}
        }
    }
    
	@Override
	public void onBackPressed() {
		// Leaves at once only when no field differs from its loaded value; otherwise the warning
		// dialog asks first.
		if (!hasUnsavedChanges()) {
			finish();
		} else {
			showMessageDialog(dialogWarn);
		}
		return;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Editor options
			case R.id.id3_video_image_view:{
				// Until the FIRST_TIME preference is false, tapping the art shows the confirmation
				// dialog instead of the picker.
				SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
				boolean isFirstTime = sharedPrefs.getBoolean("FIRST_TIME", true);
				if(!isFirstTime){
					showAlbumArtPicker();
				}
				else{
					showMessageDialog(dialogConfirm);
				}
				break;
			}
			// Each field button previews the field whose index it passes to saveTags.
			case R.id.id3_btn_clear_title:
				saveTags(0);
				break;
				
			case R.id.id3_btn_clear_album:
				saveTags(1);
				break;
				
			case R.id.id3_btn_save_lyrics_preview:
				saveTags(2);
				break;
				
			case R.id.id3_btn_rotate:
				saveTags(3);
				break;
				
			case R.id.id3_btn_clear:
				saveTags(4);
				break;
					
			case R.id.id3_btn_remove_album_art: {
				saveTags(5);
				break;
			}
			
			case R.id.btn_editor_save: {
				saveTags(65536);
				break;
			}
			
			case R.id.id3_btn_lyrics_preview: {
				saveTags(6);
				break;
			}

			case R.id.bt_lyrics_choose_file: {
				View lyricsSourceView = getLayoutInflater().inflate(R.layout.id3_lyrics_chooser, null);
				RadioGroup lyricsSourceSelGroup = (RadioGroup) lyricsSourceView.findViewById(R.id.rbg_selectLyricsSourceInFile);
				// Reset before the dialog so only a choice made in this dialog counts;
				// FileSourceListener updates it.
				albumArtChoiceFromFile = false;
				lyricsSourceSelGroup.setOnCheckedChangeListener( new FileSourceListener(this));
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.lyrics_change_album_art_title))
						.setView(lyricsSourceView)
						.setPositiveButton( getString(R.string.editor_dialog_ok), new FilePickClickListener(this))
						.setNegativeButton( getString(R.string.editor_dialog_cancel), new CancelClickListener(this))
						.show();
				break;
			}
			
			default:
				break;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id3_editor_activity_main);

        hintView = (TextView)findViewById(R.id.id3_hint);
        // Get UI controls once
		albumEdit = (EditText)findViewById(R.id.id3_album_edit);
		titleEdit = (EditText)findViewById(R.id.id3_title_edit);
		artistEdit = (EditText)findViewById(R.id.id3_artist_edit);
		trackEdit = (EditText)findViewById(R.id.id3_track_edit);
		composerEdit = (EditText)findViewById(R.id.id3_composer_edit);
		genreEdit = (EditText)findViewById(R.id.id3_genre_edit);
		albumArtistEdit = (EditText)findViewById(R.id.id3_album_artist_edit);
		yearEdit = (EditText)findViewById(R.id.id3_year_edit);
		lyricsEdit = (EditText)findViewById(R.id.id3_lyrics_show);
		albumArtView = (ImageView)findViewById(R.id.id3_video_image_view);
		
		albumArtView.setOnClickListener(this);
		
		lyricsButton = (ColorfulImageButton)findViewById(R.id.bt_lyrics_choose_file);
		lyricsButton.setOnClickListener(this);
		
		titleButton = (ColorfulImageButton)findViewById(R.id.id3_btn_clear_title);
		titleButton.setOnClickListener(this);
		
		albumButton = (ColorfulImageButton)findViewById(R.id.id3_btn_clear_album);
		albumButton.setOnClickListener(this);
		
		rotateButton = (ColorfulImageButton)findViewById(R.id.id3_btn_rotate);
		rotateButton.setOnClickListener(this);
		
		cropButton = (ColorfulImageButton)findViewById(R.id.id3_btn_lyrics_preview);
		cropButton.setOnClickListener(this);
	
		clearButton = (ColorfulImageButton)findViewById(R.id.id3_btn_clear);
		clearButton.setOnClickListener(this);
		
		removeArtButton = (ColorfulImageButton)findViewById(R.id.id3_btn_remove_album_art);
		removeArtButton.setOnClickListener(this);
		
		pickArtButton = (ColorfulImageButton)findViewById(R.id.id3_btn_save_lyrics_preview);
		pickArtButton.setOnClickListener(this);

		ThemeUtils.applyButtonStyle(titleButton, 1);
		ThemeUtils.applyButtonStyle(albumButton, 1);
		ThemeUtils.applyButtonStyle(rotateButton, 1);
		ThemeUtils.applyButtonStyle(clearButton, 1);
		ThemeUtils.applyButtonStyle(removeArtButton, 1);
		ThemeUtils.applyButtonStyle(pickArtButton, 1);

		ThemeUtils.applyButtonStyle(lyricsButton, 2);
		ThemeUtils.applyButtonStyle(cropButton, 2);
		
		ThemeUtils.applyImageBackground(albumArtView);
    	
		saveButton = (Button)this.findViewById(R.id.btn_editor_save);
		Drawable[] btnDrawables = saveButton.getCompoundDrawables();
		final int btnDrawablesLength = btnDrawables.length;  
		for (int i = 0; i < btnDrawablesLength; i++) {
			ThemeUtils.applyDrawableTint(btnDrawables[i]);
		}

		Intent intent = getIntent();
		if (intent != null) {
			// Without a track the activity finishes before any tag or view setup runs.
			trackSource = intent.getParcelableExtra("trackSource");

			editLyricsOnly = intent.getBooleanExtra("edit_lyrics_editor", false);

			if (trackSource == null) {
				Log.d(TAG, "track source is null, finish");
				finish();
				return;
			}
			
			trackPath = trackSource.uri;
			if (trackPath != null){
                // The extension index is taken from the path before parsing, and saveTags relies
                // on it.
                tagType = AudioFormats.getExtensionIndex(trackPath);

				try {
					if (AudioFormats.isMp3Track(trackSource))
					{
						// Only MP3 tracks are parsed; any exception from parsing or filling the
						// fields lands in the catch below.
						id3Tag = new MusicMetadata(this, trackPath);
						id3Tag.open();
						
						hasId3v2Tag = id3Tag.hasTag;
						hasId3v1Tag = id3Tag.hasFrames;
						
						// A file with neither tag still has its fields filled, with the exit
						// dialog shown over them.
						if (!hasId3v2Tag && !hasId3v1Tag) {	
							Log.d(TAG, "do not have any id3 tag");
							
							showMessageDialog(dialogExit);
						}
						
						legacyId3Tag = false;
						// Tags older than ID3v2.3 are marked legacy; save then skips tag writing,
						// and outside lyrics-only mode the exit dialog appears.
						if (hasId3v2Tag && id3Tag.getVersion() < 3) {
							Log.d(TAG, "id3v2 version is too old: " +  id3Tag.getVersion());
							
							legacyId3Tag = true;
							if (!loadLyricsForTrack(trackSource))
								showMessageDialog(dialogExit);
						}
						
						// ID3v2 reads the year from TYER; an ID3v1-only tag uses getYear, and a
						// missing value becomes an empty string.
						String year = hasId3v2Tag ? id3Tag.getText("TYER") : id3Tag.getYear();
						year = year == null ? "" : year;
						yearEdit.setText(year);
						tagData.setYear(year);
						
						yearEdit.addTextChangedListener(titleTextWatcher);

						// Only the part before a slash is shown, so "5/12" becomes "5"; on save
						// the total is appended back from TRCK.
						String track = hasId3v2Tag ? id3Tag.getText("TRCK") : id3Tag.getAlbum();
						if (track != null) {
							track = track.split("/")[0];
						}
						track = track == null ? "" : track;
						trackEdit.setText(track);
						tagData.setTrack(track);
						
						genre = TagUtils.loadTrackGenre(this, trackSource);

						// Text fields come from the media store values carried in trackSource, not
						// from the tag; blank or unknown values become empty strings.
						titleEdit.setText(TagUtils.isBlankOrUnknown(trackSource.mTitle) ? "" : trackSource.mTitle);
						albumEdit.setText(TagUtils.isBlankOrUnknown(trackSource.album) ? "" : trackSource.album);
						artistEdit.setText(TagUtils.isBlankOrUnknown(trackSource.artist) ? "" : trackSource.artist);
						composerEdit.setText(TagUtils.isBlankOrUnknown(trackSource.composer) ? "" : trackSource.composer);
						genreEdit.setText(TagUtils.isBlankOrUnknown(genre.getName()) ? "" : genre.getName());
						albumArtistEdit.setText(TagUtils.isBlankOrUnknown(trackSource.extraInfo) ? "" : trackSource.extraInfo);
						
						tagData.setTitle(TagUtils.isBlankOrUnknown(trackSource.mTitle) ? "" : trackSource.mTitle);
						tagData.setAlbum(TagUtils.isBlankOrUnknown(trackSource.album) ? "" : trackSource.album);
						tagData.setArtist(TagUtils.isBlankOrUnknown(trackSource.artist) ? "" : trackSource.artist);
						tagData.setComment(TagUtils.isBlankOrUnknown(trackSource.composer) ? "" : trackSource.composer);
						tagData.setGenre(TagUtils.isBlankOrUnknown(genre.getName()) ? "" : genre.getName());
						tagData.setLyrics(TagUtils.isBlankOrUnknown(trackSource.extraInfo) ? "" : trackSource.extraInfo);

						// Lyrics already loaded by loadLyricsForTrack in the legacy case keep this
						// lookup from running.
						String lyrics = lyricsEdit.getText().toString();
						if (lyrics == null || lyrics.equals("")) {
							String lrcPath = TrackActions.getTrackPath(this, trackSource);

							// getLyrics2 returns the lyrics file path in element 0 and the text in
							// element 1, stored as both the shown text and the baseline.
							String[] result = new LyricsLoader().getLyrics2(this,lrcPath);
							lyricsFromFile = result[0];
							originalLyrics = lyricsFromFile;
							lyrics = result[1];
							lyricsEdit.setText((lyrics != null && !lyrics.equals("")) ? lyrics : "");
							tagData.setComposer((lyrics == null || lyrics.equals("")) ? "" : lyrics);
						}

						// Art found here sets artChanged, so onDestroy recycles this bitmap too.
						Bitmap bitmap = TrackActions.getArtwork(this, trackSource.audioId, trackSource.albumId, true);
						if (bitmap != null) {
							albumArtView.setImageBitmap(bitmap);

							artChanged = true;
						}
					}
					
					else {
						// Non-MP3 tracks have no tag fields filled; outside lyrics-only mode the
						// info dialog is shown.
						if (!loadLyricsForTrack(trackSource))
							showMessageDialog(dialogInfo);
					}					
				}
				
				catch (Exception e) {
					if (!loadLyricsForTrack(trackSource))
						showMessageDialog(dialogExit);
				}
			}
		}

		saveButton.setOnClickListener(this);

		// JarExtractTask runs on its own thread and is not awaited.
		new Thread(new JarExtractTask(this)).start();

		// Enable home as up
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setTitle(R.string.editor_title);
		
		// In lyrics-only mode the title becomes the track title and everything except the lyrics
		// field is hidden.
		if (editLyricsOnly) {
			setTitle(trackSource.mTitle);
			
			saveButton.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			yearEdit.setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_year_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_track_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_composer_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_year_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_artist_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_album_artist_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_album_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_title_head)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.id3_genre_head)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.id3_album_art_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_dc_rename)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_title_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_artist_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_dc_year)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_lyrics_action_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_dc_rename)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_genre_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_dc_track)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_lyrics_action_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.id3_album_artist_layout)).setVisibility(View.GONE);

			// Lyrics start at the leading edge, and the scrollbar of the enclosing ScrollView
			// stays visible.
			lyricsEdit.setGravity(Gravity.START);
			((ScrollView)lyricsEdit.getParent().getParent().getParent()).setScrollbarFadingEnabled(false);
			
		} else if(MusicUtils.isFeatureEnabled()){
			// When the feature check is true, the lyrics controls are hidden in the full editor.
			hintView.setVisibility(View.GONE);
			lyricsButton.setVisibility(View.GONE);
			lyricsEdit.setVisibility(View.GONE);
			cropButton.setVisibility(View.GONE);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.id3_editor, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		 // The bitmap is recycled only when this activity set it, as marked by artChanged.
		 if (albumArtView != null && albumArtView.getDrawable() != null)
	     {
              Bitmap b = ((BitmapDrawable)albumArtView.getDrawable()).getBitmap();
              albumArtView.setImageDrawable(null);
              if (b != null && artChanged)
                  b.recycle();
	     }
	     
	     // Requests garbage collection after the art bitmap is released.
	     System.gc();
		
		super.onDestroy();
	}

	/** Handle all possible action bar events */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home and the cancel item share the back key's unsaved-changes check.
			case android.R.id.home:
			case R.id.id3_editor_cancel:
				if (!hasUnsavedChanges()) {
					finish();
				} else {
					showMessageDialog(dialogWarn);
				}
				return true;

			// Save all tags
			case R.id.action_save:
				// check if the interval between two click is less than 1.5s
				long interval = 1500;
				// A click within 1.5 s of the last recorded click is ignored and also restarts the
				// window: accepted at 0 ms, clicks at 1000 and 2000 ms are both dropped, since
				// each one resets the time.
				if (System.currentTimeMillis() - lastSaveClickTime < interval) {
					lastSaveClickTime =  System.currentTimeMillis();
					return true;
				}

				// Title must not be empty for supported audio
				if (titleEdit != null
					&& titleEdit.getText().toString().trim().equals("") 
					&& AudioFormats.isSupportedAudio(trackSource)) {
						// An empty title blocks saving only for audio that
						// AudioFormats.isSupportedAudio accepts.
						TagUtils.showErrorToast(this, 12);
						return true;
				}

				// A positive result from validateYear is both the rejection flag and the toast
				// message code; lyrics-only mode skips this check.
				int yearResultCode = TagUtils.validateYear(yearEdit.getText().toString());
				if (yearEdit != null && yearResultCode > 0 && !editLyricsOnly) {
					TagUtils.showErrorToast(this, yearResultCode);
					return true;
				}

				// The time is recorded only after validation passes, so a rejected attempt does
				// not start the debounce window.
				lastSaveClickTime =  System.currentTimeMillis();
				
				// Track lyrics editing events
				if (editLyricsOnly) {
					Analytics.sendEvent("LyricsTracking", "EditLyrics", "Done");
				} else {
					Analytics.sendEvent("EditorTracking", "EditInfo", "Done");
				}

				// Write tags directly only for MP3 files with a recent ID3 tag
				boolean isMp3Editable = AudioFormats.isMp3(trackPath);
				
				// The tag is written only for an MP3 path whose tag is not legacy; every other
				// track takes the else branch.
				if (isMp3Editable &&!legacyId3Tag) {
					try {
						boolean ApplyFrame = false;
						
						// With only an ID3v1 tag, each unchanged field below is copied from its v1
						// value into the matching ID3v2 frame so the written tag keeps it.
						ApplyFrame = (!hasId3v2Tag && id3Tag.hasFrames);

						if (isTitleChanged()) {
							id3Tag.setText("TIT2", titleEdit.getText().toString());
						} else if (ApplyFrame) {
							// Raw v1 bytes get an encoding byte in front to form a text frame
							// body.
							byte[] img = prependEncodingByte(id3Tag.getImage(), -1);
							id3Tag.setFrameBytes("TIT2", img);
						}

						if (isArtistChanged()) {
							id3Tag.setText("TPE1", artistEdit.getText().toString());
							// When the artist came from TPE2 in the preview, both frames are
							// rewritten so they stay equal.
							if (usesAlbumArtistAsArtist) {
								id3Tag.setText("TPE2", artistEdit.getText().toString());
							}
						} else if (ApplyFrame) {
							byte[] img = prependEncodingByte(id3Tag.getThumbnail(), -1);
							id3Tag.setFrameBytes("TPE1", img);
						}

						if (isAlbumArtistChanged()) {
							id3Tag.setText("TPE2", albumArtistEdit.getText().toString());
						}

						if (isAlbumChanged()) {
							id3Tag.setText("TALB", albumEdit.getText().toString());
						} else if (ApplyFrame) {
							byte[] b11 = prependEncodingByte(id3Tag.getFullImage(), -1);
							id3Tag.setFrameBytes("TALB", b11);
						}

						if (isYearChanged()) {
							id3Tag.setText("TYER", yearEdit.getText().toString());
						} else if (ApplyFrame) {
							String s = id3Tag.getYear();
							id3Tag.setText("TYER", s);
						}

						if (isTrackChanged()) {
							final String TRCK = "TRCK";
							// The old total is kept: with TRCK "3/12" and the field set to "4",
							// TRCK becomes "4/12".
							String s = trackEdit.getText().toString();
							String t = id3Tag.getText(TRCK);
							if (t != null && t.contains("/")) {
								try { 
									s += ("/" + t.split("/")[1]);
								} catch (Exception e) {
								}
							}
							id3Tag.setText(TRCK, s);
						} else if (ApplyFrame && id3Tag.getAlbum() != null) {
							// A v1.0 tag has no track number, so no TRCK is copied.
							String s = id3Tag.getAlbum();
							id3Tag.setText("TRCK", s);
						}

						if (isGenreChanged()) {
							id3Tag.setText("TCON", genreEdit.getText().toString());
						} else if (ApplyFrame) {
							byte[] img = prependEncodingByte(id3Tag.getArtwork(), -1);
                            id3Tag.setFrameBytes("TCON", img);
						}

						if (isComposerChanged()) {
							id3Tag.setText("TCOM", composerEdit.getText().toString());
						}

						String lyrics = lyricsEdit.getText().toString(); 
						
						// Lyrics are written only when they differ from the loaded baseline; timed
						// lines produce SYLT, other lyrics USLT.
						if (!lyrics.equals(tagData.getComposer())) {
							if (lyricsData != null) {
								lyricsData = null;
							}
							lyricsData = new LyricsLoader();
							lyricsData.parseLyrics(lyrics);
							
							if (lyricsData != null && lyricsData.getLyricLines() != null) {
								byte[] lyricsBytes = Frame.buildLyricsBytes(lyricsData.getLyricLines(), lyricsData.hasTimedLines());
								id3Tag.setLyrics((lyricsData.hasTimedLines() ? "SYLT" : "USLT"), lyricsBytes);
							}
						}

						dismissProgress();
						progressDialog = ProgressDialog.show(this, getResources().getString(R.string.editor_progress_title_loading), "", true);
						progressDialog.setCancelable(false);
						// The tag edits so far live only in id3Tag; RefreshRunnable runs on its
						// own thread while the non-cancelable dialog blocks input.
						new Thread(new RefreshRunnable(this)).start();
					} 
					catch (Exception e) {
						// The tags were not saved: the failure step (what 4) says so.
						thumbnailHandler.sendEmptyMessage(4);
					}
				}
				else {
		        	System.out.println("else lyric:" + lyricsEdit.getText().toString());
		        	
	        		String lyric1 = lyricsEdit.getText().toString();  

					// Lyrics-only saves here cover tracks whose tag is not written: unsupported
					// audio or a legacy tag. The lyrics go to the file found at load time, and
					// only when changed.
					if (editLyricsOnly && (!AudioFormats.isSupportedAudio(trackSource) || legacyId3Tag)) {
						if (!lyric1.equals(tagData.getComposer())) {
							LyricsLoader.saveLyrics(trackPath, lyricsFromFile, lyric1);
							
							TrackActions.sendBroadcast(this, "com.teltario.music.id3tagchanged");
						}
					}
					
					// Other tracks outside lyrics-only mode finish without writing anything.
					finish();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
	public void onPause() {
		// Closing the dialog on pause keeps it from staying attached to an activity that is no
		// longer in front; later dismissProgress calls then find the field null and do nothing.
		dismissProgress();
		super.onPause();
	}
}
