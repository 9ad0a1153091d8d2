/*
 * An Android screen for editing a FLAC track's tags and lyrics; for other formats it can only edit
 * lyrics, in lyrics mode. onCreate fills the edit fields from the track's media-store record, the
 * FLAC tag reader, the lyrics loader and the artwork, and keeps the loaded values as bytes in
 * tagFields. hasChanges and updateMediaStore compare the fields against that snapshot. Saving
 * checks the title and year, then hands FLAC files to FlacSaveTagsTask on a background thread
 * behind a progress dialog. The static helpers take the activity as an argument and write through
 * its fields and content resolver to the media store, the music database and the album thumbnail
 * cache.
 */
package com.teltario.ideditor;

import com.teltario.music.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.teltario.id3editer.ID3EditActivity;
import com.teltario.id3editer.GenreInfo;
import com.teltario.id3editer.TagFieldsUpdater;
import com.teltario.id3editer.id3common.LyricsLoader;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.id3editer.id3v2.Frame;
import com.teltario.ideditor.tag.AudioTagEditor;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ThemedActivity;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

/**
 * Tag and lyrics editor screen. Listener, handler and task classes get this activity in their
 * constructors and read or write its package-private fields, so those fields form shared state
 * between the UI thread and the background tasks.
 */
@SuppressLint({ "ShowToast", "DefaultLocale" })
public class FlacEditActivity extends ThemedActivity implements View.OnClickListener {

    // Size passed to decodeScaledBitmap for thumbnails and preview images.
    private final int thumbnailSize = 1024;
    private final String TAG = "Flac Editor";

    private ColorfulImageButton genreButton;
    private ColorfulImageButton lyricsButton;
    private ColorfulImageButton genreButtonAlt;

    private ColorfulImageButton composerButton;

    private ColorfulImageButton artCommandButton;
    private ColorfulImageButton albumArtistButton;
    private TextView headerText;
    TrackSource trackSource;
    MusicMetadata tagFrames;
    EditText titleEdit;
    EditText artistEdit;
    EditText albumEdit;
    EditText yearEdit;
    EditText trackEdit;
    EditText composerEdit;
    EditText lyricsEdit;
    EditText genreEdit;
    EditText albumArtistEdit;
    private Button saveButton;

    private ImageView albumArtView;

    ProgressDialog progressDialog;
    // Image body built by Frame.buildCommentBody from rawImageBytes with the image/jpeg type, set
    // after the user picks an image.
    byte[] imageData;
    // JPEG bytes, at quality 90, of the scaled and rotated bitmap decoded from imagePath.
    byte[] rawImageBytes;
    // File path of the image chosen in onActivityResult. writeThumbnail decodes from it, so it
    // must be set before recreateAlbumThumbnail runs.
    String imagePath;

    AudioTagEditor tagReader;
    String pendingTag;

    private ColorfulImageButton titleButton;
    private ColorfulImageButton albumButton;

    // Snapshot of the values first shown in each edit field, as platform-default bytes. Blank or
    // unknown values are stored as an empty array so that an empty field compares as unchanged.
    Id3TagData tagFields = new Id3TagData();
    // Time of the last accepted save tap, in milliseconds, used to ignore taps within 1500 ms of
    // it.
    private long lastSaveTime = 0;

    // Set when the album-art view gets a bitmap loaded by this activity; onDestroy recycles that
    // bitmap only when this is true.
    private boolean imageChanged = false;

    // Lyrics file path used when saving or previewing. It starts equal to originalLyricsPath and
    // is replaced when the user picks a .lrc or .txt file.
    private String lyricsPath = "";
    private String originalLyricsPath = "";

    String filePath = "";

    private boolean initialized = false;

    // Taken from the edit_lyrics_editor intent extra; when true, the screen shows only the lyrics
    // field and save writes only lyrics.
    private boolean lyricsMode = false;
    // Cleared each time the lyrics-source radio dialog opens, before its listener is attached.
    boolean artChangeFlag = false;
    // Cleared each time the album-art source dialog opens, before its radio listener is attached.
    boolean radioDirty = false;
    // Only when this is set does lyrics-mode save write lyrics for a supported audio format;
    // unsupported formats save whenever the text differs.
    private boolean lyricsEdited = false;

    // Genre loaded for the track; its id selects the genre members URI that updateMediaStore
    // deletes from when the genre changes.
    GenreInfo genreInfo = new GenreInfo();
    long trackId = 0l;

    TextWatcher titleWatcher = new FlacTitleTextWatcher(this);

    // Extension index from AudioFormats.getExtensionIndex. updateMediaStore handles the values 0
    // and 2, and saveTag builds current tag values only for 2; any other value gives a track
    // number of 0 and no tag values.
    int tagType = -1;

    // Request codes for onActivityResult: requestImage brings a picked image and requestFile a
    // picked lyrics file.
    final int requestImage = 1, requestFile = 2, requestUnused = 3;

    @SuppressLint("HandlerLeak")

    FlacMessageHandler progressHandler = new FlacMessageHandler(this);

    // Dialog ids share one int space with the error codes below, for example dialogWarn and
    // errorYear are both 2. showAlertDialog chooses its text only by the numeric case it matches.
    private final int dialogDiscard = 1, dialogWarn = 2;
    final int errorNoTitle = 1, errorYear = 2, errorTrack = 3,
            errorGenre = 4, errorFile = 5;

    // Decodes an image at reduced resolution and applies its EXIF rotation. The sample size is
    // measured against 1024 pixels, not against targetSize.
    private static Bitmap decodeScaledBitmap(String imagePath, int targetSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // For a 3000x2000 image, scaleX is about 2.93 and scaleY about 1.95, so the larger value,
        // 2.93, decides the sample size.
        float scaleX = opts.outWidth / 1024.0F;
        float scaleY = opts.outHeight / 1024.0F;
        float scale = Math.max(scaleX, scaleY);
        int sampleSize = 1;
        // Doubles until the sample size reaches the scale, giving the smallest power of two at or
        // above it. For a scale of 2.93 this goes 1, 2, 4, so the 3000x2000 image decodes at about
        // 750x500. Images of 1024 pixels or less keep a sample size of 1.
        while (sampleSize < scale) {
            sampleSize *= 2;
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        // The second pass decodes the pixels. It can return null for an unreadable file; callers
        // check for this.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        // Decoded pixels ignore the EXIF orientation, so the bitmap is rotated to match how the
        // image is meant to be viewed.
        int rotation = TagUtils.getExifRotation(imagePath);
        return TagUtils.rotateBitmap(bitmap, rotation);
    }

    // Re-reads the track from the media store and copies it into the music database.
    static void refreshTrackInDatabase(FlacEditActivity activity, TrackSource track) {
        // Looks up the single media-store row whose _id is the track's audio id, with all columns.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_id=?", new String[]{String.valueOf(track.audioId)}, null);
        // Database and broadcasts are updated only when the row exists. Otherwise the cursor is
        // just closed.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Builds a fresh TrackSource from the media-store row so the app database copy takes
            // the values just written there.
            TrackSource updated = TrackSource.fromCursorBasic(cursor);
            ContentValues values = TrackSource.toContentValues(updated);
            String[] args = {String.valueOf(updated.audioId)};
            // Rows in the music database are matched by audio_id, the same id used for the
            // media-store _id.
            MusicDatabase.getInstance(activity).updateTracks(values, "audio_id=?", args);
            cursor.close();
            // Tells other parts of the app the tags changed, then sends a sticky
            // notification-change broadcast flagged to force the notification to refresh.
            TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
            Intent intent = new Intent("com.android.music.notificationchanged");
            intent.putExtra("force_update_notification", true);
            activity.sendStickyBroadcast(intent);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    // Replaces the cached album thumbnail with one made from the chosen image.
    static void recreateAlbumThumbnail(FlacEditActivity activity, String albumId) {
        // A null thumbnail path means there is no cached album art file to replace, so nothing is
        // written.
        String thumbnailPath = TagUtils.getAlbumArtPath(activity, albumId);
        if (thumbnailPath != null) {
            File file = new File(thumbnailPath);
            // The old file is deleted first so that writeThumbnail creates it fresh from
            // imagePath.
            if (file.exists()) {
                file.delete();
            }
            activity.writeThumbnail(thumbnailPath);
            // In-memory caches still hold the old art, so they are cleared after the file is
            // rewritten.
            AlbumArtUtils.clearImageCaches();
        }
    }

    // Starts writing the album art to every track of the current album, or finishes if there are none.
    static void startAlbumArtUpdate(FlacEditActivity activity, byte[] artData, String albumId) {
        // Lists album_id, _data and mime_type for every track of the activity's current album. The
        // match uses trackSource.albumId; the albumId argument is passed on to the scan task.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id", "_data", "mime_type"}, "album_id=?",
                new String[]{String.valueOf(activity.trackSource.albumId)}, null);
        // With at least one track, the cursor is passed to FlacMediaScanTask and is not closed
        // here. With none, the activity finishes at once.
        if (cursor != null && cursor.getCount() != 0) {
            // Any earlier progress dialog is dismissed before a new one is shown, so only one is
            // on screen.
            activity.dismissProgress();
            activity.progressDialog = ProgressDialog.show(activity,
                    activity.getResources().getString(R.string.progress_title), "", true);
            activity.progressDialog.setCancelable(false);
            new Thread(new FlacMediaScanTask(activity, cursor, albumId)).start();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            activity.finish();
        }
    }

    // Writes the edited fields that differ from the loaded tags into the media store.
    static boolean updateMediaStore(FlacEditActivity activity, TrackSource track, boolean updateDate) {
        // The result is true when the genre changed or when any other column was written. It is
        // false only when nothing was written.
        boolean updated = true;
        ContentResolver cr = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // date_modified is stored in seconds. A file last modified at 1,700,000,000,123 ms gives
        // 1700000000.
        if (updateDate) {
            File file = new File(track.uri);
            if (file.exists()) {
                values.put("date_modified",
                        TagUtils.toIntExact(new Date(file.lastModified()).getTime() / 1000L));
            }
        }
        // Each field is compared with its snapshot bytes, and only columns whose text changed are
        // put into values.
        if (!Arrays.equals(activity.titleEdit.getText().toString().getBytes(), activity.tagFields.getTitle())) {
            values.put("title", activity.titleEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.yearEdit.getText().toString().getBytes(), activity.tagFields.getYear())) {
            // An empty or non-numeric year parses to 0 and is written as null, which clears the
            // column.
            int year = TagUtils.parseIntSafe(activity.yearEdit.getEditableText().toString());
            values.put("year", year == 0 ? null : Integer.valueOf(year));
        }
        if (!Arrays.equals(activity.albumEdit.getText().toString().getBytes(), activity.tagFields.getAlbum())) {
            values.put("album", activity.albumEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.artistEdit.getText().toString().getBytes(), activity.tagFields.getArtist())) {
            values.put("artist", activity.artistEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.albumArtistEdit.getText().toString().getBytes(),
                activity.tagFields.getAlbumArtist())) {
            values.put("album_artist", activity.albumArtistEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.trackEdit.getText().toString().getBytes(), activity.tagFields.getTrack())) {
            int trackNumber;
            // For tag type 0, the part before the slash is the track, and the first part of the
            // TPOS frame adds the disc in thousands. For example, "3/12" with TPOS "2/2" gives
            // 2003.
            if (activity.tagType == 0) {
                String[] parts = activity.trackEdit.getEditableText().toString().split("/");
                if (parts.length > 0) {
                    trackNumber = TagUtils.parseIntSafe(parts[0]);
                    String disc = activity.tagFrames.getText("TPOS");
                    if (disc != null) {
                        // the disc number is stored in the thousands
                        trackNumber += TagUtils.parseIntSafe(disc.split("/")[0]) * 1000;
                    }
                } else {
                    trackNumber = 0;
                }
            } else if (activity.tagType == 2) {
                // For tag type 2, the field holds the track alone and the disc comes from the tag
                // reader. For example, "7" with disc "1" gives 1007.
                trackNumber = TagUtils.parseIntSafe(activity.trackEdit.getEditableText().toString())
                        + TagUtils.parseIntSafe(new String(activity.tagReader.getTagData().getDisc())) * 1000;
            } else {
                trackNumber = 0;
            }
            // A result of 0, from an empty field or an unhandled tag type, clears the track
            // column.
            values.put("track", trackNumber == 0 ? null : Integer.valueOf(trackNumber));
        }
        if (!Arrays.equals(activity.composerEdit.getText().toString().getBytes(), activity.tagFields.getComposer())) {
            values.put("composer", activity.composerEdit.getEditableText().toString());
        }
        boolean mediaUpdated;
        // The media store is updated only when at least one column changed, so saves with no
        // changes write nothing.
        if (values.size() > 0) {
            cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                    new String[]{Long.valueOf(track.audioId).toString()});
            mediaUpdated = true;
        } else {
            mediaUpdated = false;
        }
        // A genre change first removes the track from its old genre's members, then sets the new
        // genre on the media row. The new name goes through TagUtils.resolveGenreName.
        if (!Arrays.equals(activity.genreEdit.getText().toString().getBytes(), activity.tagFields.getGenre())) {
            ContentValues genreValues = new ContentValues();
            genreValues.put("genre", TagUtils.resolveGenreName(activity.genreEdit.getEditableText().toString()));
            genreValues.put("_data", track.uri);
            String[] args = {String.valueOf(track.audioId)};
            activity.getContentResolver().delete(
                    Uri.parse("content://media/external/audio/genres/" + activity.genreInfo.getId() + "/members"),
                    "audio_id=?", args);
            activity.getContentResolver().update(
                    Uri.parse("content://media/external/audio/media/" + track.audioId), genreValues, null, null);
        } else {
            // The genre is unchanged, so the result depends only on whether the other columns were
            // written.
            updated = mediaUpdated;
        }
        return updated;
    }

    // Returns true in lyrics mode, false otherwise; callers show an error dialog on false. Lyrics
    // are read from the sidecar file only when the lyrics field is still empty, so text already
    // there is kept.
    private boolean loadLyrics(TrackSource track) {
        if (lyricsMode) {
            String current = lyricsEdit.getText().toString();
            if (current == null || current.equals("")) {
                String path = TrackActions.getTrackPath(FlacEditActivity.this, track);
                LyricsLoader lyricsLoader = new LyricsLoader();
                // The result pairs the lyrics file path with its text; a null result leaves both
                // empty.
                String[] lyrics2 = lyricsLoader.loadSidecarLyrics(path);
                this.originalLyricsPath = ((lyrics2 != null) ? lyrics2[0] : "");
                lyricsPath = this.originalLyricsPath;
                String lyrics = ((lyrics2 != null) ? lyrics2[1] : "");
                if (lyrics == null || lyrics.equals("")) {
                    lyricsEdit.setText("");
                } else {
                    lyricsEdit.setText(lyrics);
                }
                // The snapshot is set to the loaded text so hasChanges reports no change until the
                // user edits it.
                tagFields.setLyrics(lyrics == null || lyrics.equals("") ? new byte[0] : lyrics.getBytes());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below is looked up in this layout, so it must be set before any findViewById
        // call.
        setContentView(R.layout.idtag_edit_layout);

        headerText = (TextView) findViewById(R.id.header);
        albumEdit = (EditText) findViewById(R.id.albumtxt);
        titleEdit = (EditText) findViewById(R.id.titletxt);
        artistEdit = (EditText) findViewById(R.id.artisttxt);
        trackEdit = (EditText) findViewById(R.id.tracktxt);
        composerEdit = (EditText) findViewById(R.id.composertxt);
        genreEdit = (EditText) findViewById(R.id.genretxt);
        albumArtistEdit = (EditText) findViewById(R.id.albumArtisttxt);
        yearEdit = (EditText) findViewById(R.id.yeartxt);
        lyricsEdit = (EditText) findViewById(R.id.lyricstxt);

        albumArtView = (ImageView) findViewById(R.id.albumart);

        albumArtView.setOnClickListener(this);

        genreButtonAlt = (ColorfulImageButton) findViewById(R.id.genre_button2);
        genreButtonAlt.setOnClickListener(this);


        titleButton = (ColorfulImageButton) findViewById(R.id.title_button);
        titleButton.setOnClickListener(this);

        albumButton = (ColorfulImageButton) findViewById(R.id.album_button);
        albumButton.setOnClickListener(this);

        genreButton = (ColorfulImageButton) findViewById(R.id.genre_button);
        genreButton.setOnClickListener(this);

        lyricsButton = (ColorfulImageButton) findViewById(R.id.lyrics_button);
        lyricsButton.setOnClickListener(this);


        composerButton = (ColorfulImageButton) findViewById(R.id.composer_button);
        composerButton.setOnClickListener(this);

        artCommandButton = (ColorfulImageButton) findViewById(R.id.art_command);
        artCommandButton.setOnClickListener(this);

        albumArtistButton = (ColorfulImageButton) findViewById(R.id.albumArtist_button);
        albumArtistButton.setOnClickListener(this);


        // Style 1 goes to the preview buttons next to the fields; style 2 goes to the alternate
        // genre and lyrics buttons.
        ThemeUtils.applyButtonStyle(titleButton, 1);
        ThemeUtils.applyButtonStyle(albumButton, 1);
        ThemeUtils.applyButtonStyle(genreButton, 1);
        ThemeUtils.applyButtonStyle(composerButton, 1);
        ThemeUtils.applyButtonStyle(artCommandButton, 1);
        ThemeUtils.applyButtonStyle(albumArtistButton, 1);
        ThemeUtils.applyButtonStyle(genreButtonAlt, 2);
        ThemeUtils.applyButtonStyle(lyricsButton, 2);

        ThemeUtils.applyImageBackground(albumArtView);

        saveButton = (Button) findViewById(R.id.save_button);

        // Tints each compound drawable of the save button to match the theme.
        Drawable[] ds = saveButton.getCompoundDrawables();
        for (int i = 0; i < ds.length; ++i) {
            ThemeUtils.applyDrawableTint(ds[i]);
        }


        Intent intent = getIntent();
        if (intent != null) {

            // Without a trackSource there is nothing to edit, so the activity finishes and returns
            // before any other setup.
            trackSource = intent.getParcelableExtra("trackSource");
            lyricsMode = intent.getBooleanExtra("edit_lyrics_editor", false);

            if (trackSource == null) {
                Log.d("Flac Editor", "track source is null, finish");
                finish();
                return;
            }

            filePath = trackSource.uri;

            if (filePath != null) {

                // tagType is chosen once from the file path and later decides how track numbers
                // and current tag values are built.
                tagType = AudioFormats.getExtensionIndex(filePath);

                try {

                    // Non-FLAC files load no tags. They work only in lyrics mode; otherwise the
                    // errorGenre dialog is shown.
                    if (!AudioFormats.isFlac(filePath)) {

                        if (!loadLyrics(trackSource)) {
                            this.showAlertDialog(errorGenre);
                        }

                    } else {

                        // The tag reader is kept in tagReader because saveTag and updateMediaStore
                        // read its current values later.
                        tagReader = new AudioTagEditor(filePath);

                        String yearStr = new String(tagReader.getTagData().getYear());
                        String trackNumberStr = new String(tagReader.getTagData().getTrack());

                        new String(tagReader.getTagData().getLyrics());

                        // The year is cut to four characters; for example, "2019-05-01" becomes
                        // "2019".
                        if (yearStr.length() > 4) {
                            yearStr = yearStr.substring(0, 4);
                        }
                        yearEdit.setText(yearStr == null ? "" : yearStr);
                        // titleWatcher is attached only after the year text is set, so the initial
                        // setText does not reach it.
                        yearEdit.addTextChangedListener(titleWatcher);
                        trackEdit.setText(trackNumberStr);

                        // The genre comes from the media store through TagUtils, not from the tag
                        // reader.
                        genreInfo = TagUtils.loadTrackGenre(this, trackSource);

                        // fill in the tag fields from the track source
                        String title = trackSource.mTitle;
                        // Blank or unknown values show as an empty field.
                        titleEdit.setText(TagUtils.isBlankOrUnknown(title) ? "" : title);
                        String album = trackSource.album;
                        albumEdit.setText(TagUtils.isBlankOrUnknown(album) ? "" : album);
                        String artist = trackSource.artist;
                        artistEdit.setText(TagUtils.isBlankOrUnknown(artist) ? "" : artist);
                        String composer = trackSource.composer;
                        composerEdit.setText(TagUtils.isBlankOrUnknown(composer) ? "" : composer);
                        String genre = genreInfo.getName();
                        genreEdit.setText(TagUtils.isBlankOrUnknown(genre) ? "" : genre);
                        String albumArtist = trackSource.extraInfo;
                        albumArtistEdit.setText(TagUtils.isBlankOrUnknown(albumArtist) ? "" : albumArtist);

                        // Each snapshot entry matches what its field shows. For an unknown title
                        // the field is "" and the snapshot is an empty array, and "".getBytes() is
                        // also empty, so hasChanges sees no change.
                        tagFields.setTitle(TagUtils.isBlankOrUnknown(title) ? new byte[0] : title.getBytes());
                        tagFields.setAlbum(TagUtils.isBlankOrUnknown(album) ? new byte[0] : album.getBytes());
                        tagFields.setArtist(TagUtils.isBlankOrUnknown(artist) ? new byte[0] : artist.getBytes());
                        tagFields.setComposer(TagUtils.isBlankOrUnknown(composer) ? new byte[0] : composer.getBytes());
                        tagFields.setGenre(TagUtils.isBlankOrUnknown(genre) ? new byte[0] : genre.getBytes());
                        tagFields.setAlbumArtist(TagUtils.isBlankOrUnknown(albumArtist) ? new byte[0] : albumArtist.getBytes());
                        tagFields.setYear(yearStr == null ? new byte[0] : yearStr.getBytes());
                        tagFields.setTrack(trackNumberStr.getBytes());

                        String lyrics_path = TrackActions.getTrackPath(this, trackSource);
                        LyricsLoader lyricsLoader = new LyricsLoader();
                        // Unlike loadLyrics, this path reads the result without a null check. It
                        // takes element 0 as the lyrics file path and element 1 as the text.
                        String[] lyrics2 = lyricsLoader.getLyrics2(this, lyrics_path);
                        this.originalLyricsPath = lyrics2[0];
                        lyricsPath = this.originalLyricsPath;
                        String lyrics = lyrics2[1];
                        if (lyrics == null || lyrics.equals("")) {
                            lyricsEdit.setText("");
                        } else {
                            lyricsEdit.setText(lyrics);
                        }
                        tagFields.setLyrics(lyrics == null || lyrics.equals("") ? new byte[0] : lyrics.getBytes());


                        // Tries the cached album artwork first, then falls back to artwork read
                        // for the track with an album id of -1.
                        Bitmap bitmap = TrackActions.getArtwork(this, trackSource.audioId, trackSource.albumId, false);
                        if (bitmap == null) {
                            bitmap = TrackActions.getArtworkFromFile(this, trackSource.audioId, -1L);
                        }

                        if (bitmap != null) {
                            albumArtView.setImageBitmap(bitmap);
                            // Marks the bitmap as loaded here so onDestroy recycles it.
                            imageChanged = true;
                        }

                    }

                } catch (Exception e) {

                    // Any exception while reading the file ends here. Lyrics mode still works, and
                    // any other mode gets the errorFile dialog, which can only be closed with OK.
                    if (!loadLyrics(trackSource)) {
                        this.showAlertDialog(errorFile);
                    }

                }
            }
        }

        saveButton.setOnClickListener(this);

        // Runs FlacJarExtractTask on a new thread each time onCreate gets this far.
        new Thread(new FlacJarExtractTask(this)).start();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.edittag);

        // Lyrics mode hides every tag field, header and divider, leaving only the lyrics editor,
        // and uses the track title as the screen title.
        if (this.lyricsMode) {
            setTitle(this.trackSource.mTitle);


            saveButton.setVisibility(ImageView.GONE);

            headerText.setVisibility(ImageView.GONE);

            yearEdit.setVisibility(ImageView.GONE);

            ((TextView) findViewById(R.id.flac_divider_year)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_genre)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_album_art)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_title)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_track_number)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_album_details)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_artist)).setVisibility(ImageView.GONE);
            ((TextView) findViewById(R.id.flac_divider_album_artist)).setVisibility(ImageView.GONE);

            ((RelativeLayout) findViewById(R.id.flac_lyrics_title)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_thumbnail_spacer)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_lyrics_content_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_title_edit_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_track_number_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_year_edit_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_genre_edit_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_album_details_layout)).setVisibility(ImageView.GONE);
            ((LinearLayout) findViewById(R.id.flac_artist_layout)).setVisibility(ImageView.GONE);

            // Lyrics text starts at the leading edge, and the enclosing ScrollView keeps its
            // scrollbar visible.
            lyricsEdit.setGravity(Gravity.START);
            ((ScrollView)lyricsEdit.getParent().getParent().getParent()).setScrollbarFadingEnabled(false);

        } else {
            // When the feature flag is on, normal mode hides the header, the lyrics field and both
            // lyrics-related buttons.
            if (MusicUtils.isFeatureEnabled()) {
                headerText.setVisibility(ImageView.GONE);
                genreButtonAlt.setVisibility(ImageView.GONE);
                lyricsEdit.setVisibility(ImageView.GONE);
                lyricsButton.setVisibility(ImageView.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edittagmenu, menu);
        return true;
    }

    // The title and body come from the dialog id. Ids not listed in the switch get an empty title
    // and message.
    private void showAlertDialog(int dialog_id) {
        String msg_title = "";
        String msg_body = "";
        switch (dialog_id) {
            case errorTrack:
                msg_title = getResources().getString(R.string.numbererror_title);
                msg_body = getResources().getString(R.string.numbererror_body);
                break;
            case errorGenre:
                msg_title = getResources().getString(R.string.numbererror_title);
                msg_body = getResources().getString(R.string.genreerror_body);
                break;
            case errorFile:
                msg_title = getResources().getString(R.string.numbererror_title);
                msg_body = getResources().getString(R.string.fileerror_body);
                break;
            case dialogWarn:
                msg_title = getResources().getString(R.string.discard_title);
                msg_body = getResources().getString(R.string.discard_body);

                break;

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg_title);
        builder.setMessage(msg_body);

        if (dialog_id == errorFile) {
            // the error dialog can only be closed with OK
            builder.setCancelable(false);
        }

        // The positive listener gets the dialog id so it can act per dialog. Only the discard
        // warning also gets a Cancel button.
        builder.setPositiveButton(getResources().getString(R.string.ok), new FlacDialogActionListener(this, dialog_id));
        if (dialog_id == dialogWarn) {
            builder.setNegativeButton(getResources().getString(R.string.cancel), new FlacCancelClickListener(this));
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Collects the edited field values and the current tag values and
     * shows the preview for the given field type.
     *
     * @param fType index of the field to preview
     */
    private void saveTag(int fType) {

        // Field indices are 0 title, 1 album, 2 album artist, 3 artist, 4 genre, 5 composer and 6
        // lyrics, the same keys used in newTags.
        String[] field;
        field = new String[7];

        field[0] = titleEdit.getText().toString();
        field[1] = albumEdit.getText().toString();
        field[2] = albumArtistEdit.getText().toString();
        field[3] = artistEdit.getText().toString();
        field[6] = lyricsEdit.getText().toString();

        field[4] = genreEdit.getText().toString();
        field[5] = composerEdit.getText().toString();

        SparseArray<byte[]> newTags = null;
        // Only tag type 2 reads current values from the tag reader. Each blank value becomes null
        // so the preview can tell it from real text.
        switch (tagType) {
            case 2:
                newTags = new SparseArray<byte[]>(7);
                byte[] title = tagReader.getTagData().getTitle();
                title = TagStore.isBlank(title) ? null : title;
                byte[] album = tagReader.getTagData().getAlbum();
                album = TagStore.isBlank(album) ? null : album;
                byte[] albumArtist = tagReader.getTagData().getAlbumArtist();
                albumArtist = TagStore.isBlank(albumArtist) ? null : albumArtist;
                byte[] artist = tagReader.getTagData().getArtist();
                artist = TagStore.isBlank(artist) ? null : artist;
                byte[] lyric = tagReader.getTagData().getLyrics();
                lyric = TagStore.isBlank(lyric) ? null : lyric;
                // A chosen lyrics file overrides the lyrics in the tag. A blank file gives null; a
                // null read stays null.
                if (lyricsPath!=null && !lyricsPath.equals("")) {
                    lyric = LyricsLoader.readFileBytes(lyricsPath);
                    lyric = (lyric != null && TagStore.isBlank(lyric)) ? null : lyric;
                }
                byte[] genre = tagReader.getTagData().getGenre();
                genre = TagStore.isBlank(genre) ? null : genre;
                byte[] composer = tagReader.getTagData().getComposer();
                composer = TagStore.isBlank(composer) ? null : composer;

                newTags.put(0, title);
                newTags.put(1, album);
                newTags.put(2, albumArtist);
                newTags.put(3, artist);
                newTags.put(4, genre);
                newTags.put(5, composer);
                newTags.put(6, lyric);

                break;
            // Other tag types have no current values. Only the lyrics preview, fType 6, gets
            // values, built from the lyrics file path; the rest pass null.
            default:
                Log.e("MOJIBAKE", "Unknown tag type");
                if (fType == 6) {
                    newTags = ID3EditActivity.buildLyricsTags(lyricsPath);
                }
                break;
        }

        // The preview gets the edit fields through TagFieldsUpdater so it can write a chosen value
        // back into them.
        PreviewDialog.showPreview(fType, newTags, field, new TagFieldsUpdater(titleEdit, albumEdit, albumArtistEdit, artistEdit, genreEdit, composerEdit, lyricsEdit), this);
    }


    // Can be called repeatedly. It dismisses the dialog only if it is still showing and always
    // drops the reference.
    final void dismissProgress() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.cancel:
                // Home and the cancel item leave at once when nothing changed; otherwise they ask
                // whether to discard the edits.
                if (!hasChanges()) {
                    finish();
                } else {
                    showAlertDialog(dialogWarn);
                }
                break;

            case R.id.save:

                //prevent to always update when user quickly-click
                if (System.currentTimeMillis() - lastSaveTime < 1500) {
                    // A tap inside the window also moves the window, so a run of quick taps keeps
                    // being ignored until 1500 ms pass with no tap.
                    lastSaveTime = System.currentTimeMillis();
                    break;
                }

              // An empty title is rejected, with toast code 12, only for formats AudioFormats
              // reports as supported.
              if (titleEdit != null && titleEdit.getText().toString().trim().equals("")&& AudioFormats.isSupportedAudio(trackSource)) {

                    TagUtils.showErrorToast(FlacEditActivity.this, 12);
                    break;
                }
                // validateYear returns a positive error code for a bad year, and that code goes
                // straight to the toast. The check is skipped in lyrics mode.
                int year_status = TagUtils.validateYear(yearEdit.getText().toString());

                if (yearEdit != null && ((year_status > 0) && !lyricsMode)) {

                    TagUtils.showErrorToast(FlacEditActivity.this, year_status);
                    break;
                }
                // The time is recorded only after validation, so a rejected attempt does not block
                // an immediate retry.
                lastSaveTime = System.currentTimeMillis();
                if(lyricsMode) {
                    Analytics.sendEvent("LyricsTracking", "EditLyrics", "Done");
                }
                else {
                    Analytics.sendEvent("EditorTracking", "EditInfo", "Done");
                }

                // FLAC saves run in FlacSaveTagsTask on a background thread behind a
                // non-cancelable progress dialog; the activity is not finished here.
                if (AudioFormats.isFlac(filePath)) {
                    try {
                        dismissProgress();

                        progressDialog = ProgressDialog.show(FlacEditActivity.this, getResources().getString(R.string.progress_title), "", true);
                        progressDialog.setCancelable(false);
                        new Thread(new FlacSaveTagsTask(this)).start();
                    } catch (Exception e) {

                    }

                } else {
                    // Other formats save only lyrics, and only in lyrics mode when the text
                    // differs from the snapshot and either the format is unsupported or
                    // lyricsEdited is set. Then the activity finishes.
                    byte[] aftLyrics=lyricsEdit.getText().toString().getBytes();
                    if(lyricsMode && (!AudioFormats.isSupportedAudio(trackSource) || lyricsEdited) && !Arrays.equals(aftLyrics, tagFields.getLyrics() )){

                        LyricsLoader.saveLyrics(filePath, originalLyricsPath, new String(aftLyrics));
                        TrackActions.sendBroadcast(this, "com.teltario.music.id3tagchanged");
                    }

                    finish();
                }

                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumart:

                // The FIRST_TIME preference defaults to true, so the dialog branch runs until
                // something stores false.
                boolean first_map = getPreferences(MODE_PRIVATE).getBoolean("FIRST_TIME", true);
                if (first_map) {
                    // dialogWarn + 1 is 3, the same value as errorTrack, so showAlertDialog takes
                    // its errorTrack branch.
                    showAlertDialog(dialogWarn + 1);
                } else {
                    showAlbumArtDialog();
                }

                break;
            case R.id.title_button:
                saveTag(0);

                break;
            case R.id.album_button:

                saveTag(1);

                break;
            case R.id.albumArtist_button:

                saveTag(2);

                break;
            case R.id.genre_button:

                saveTag(3);

                break;
            case R.id.composer_button:

                saveTag(4);

                break;
            case R.id.art_command:

                saveTag(5);

                break;
            case R.id.save_button:
                // Buttons pass preview indices: title 0, album 1, album artist 2, genre 3,
                // composer 4, art command 5, lyrics 6 and save button 65536.
                saveTag(65536);
                break;
            case R.id.lyrics_button:

                saveTag(6);

                break;
            case R.id.genre_button2:

                View inflate = getLayoutInflater().inflate(R.layout.format_dialog, null);
                RadioGroup grp = (RadioGroup) inflate.findViewById(R.id.formatRadio);

                // The flag is cleared before the radio listener is attached, so the listener
                // starts from a clean state for this dialog.
                artChangeFlag = false;
                grp.setOnCheckedChangeListener(new FlacSourceRadioListener(this));


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.choose_file_title)).setView(inflate)
                        .setPositiveButton(getString(R.string.ok), new FlacFileSelectClickListener(this))
                        .setNegativeButton(getString(R.string.cancel), new FlacNoOpClickListener(this)).show();
                break;
            default:
                break;

        }

    }

    // Returns true if any of the nine fields differs byte-for-byte from its snapshot. Both sides
    // use the platform default charset, so equal text always compares equal.
    private boolean hasChanges() {

        return !Arrays.equals(yearEdit.getText().toString().getBytes(), tagFields.getYear())
                || !Arrays.equals(albumEdit.getText().toString().getBytes(), tagFields.getAlbum())
                || !Arrays.equals(titleEdit.getText().toString().getBytes(), tagFields.getTitle())
                || !Arrays.equals(artistEdit.getText().toString().getBytes(), tagFields.getArtist())
                || !Arrays.equals(trackEdit.getText().toString().getBytes(), tagFields.getTrack())
                || !Arrays.equals(composerEdit.getText().toString().getBytes(), tagFields.getComposer())
                || !Arrays.equals(genreEdit.getText().toString().getBytes(), tagFields.getGenre())
                || !Arrays.equals(albumArtistEdit.getText().toString().getBytes(), tagFields.getAlbumArtist())
                || !Arrays.equals(lyricsEdit.getText().toString().getBytes(), tagFields.getLyrics());

    }

    final void showAlbumArtDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.image_format_dialog, null);
        RadioGroup grp = (RadioGroup) inflate.findViewById(R.id.flac_art_source_group);

        // The flag is cleared before this dialog's radio listener is attached.
        radioDirty = false;
        grp.setOnCheckedChangeListener(new FlacFormatRadioListener(this));

        new AlertDialog.Builder(this).setTitle(getString(R.string.choose_art_title))
                .setView(inflate)
                .setPositiveButton(getString(R.string.ok), new FlacAlbumArtClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new FlacIgnoreClickListener(this)).show();

        // Logs an analytics event each time the art dialog is shown.
        Analytics.sendEvent("EditorTracking", "EditAlbumArt", "Enter");

    }

    // Decodes imagePath at reduced size and writes it as a JPEG, at quality 90, to the given path.
    // If decoding fails, only a log line is written and no file is created.
    final void writeThumbnail(String tempFile) {
        Bitmap thumbnail = decodeScaledBitmap(imagePath, thumbnailSize);
        if (thumbnail == null) {
            Log.v(TAG, "createThumbnail thumbnail is null");
        } else {
            File thumbnail_file = new File(tempFile);
            FileOutputStream thumb_fos = null;
            try {
                thumb_fos = new FileOutputStream(thumbnail_file);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, thumb_fos);
                thumb_fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released even when compress or flush
                // throws.
                if (thumb_fos != null) {
                    try {
                        thumb_fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The thumbnail is used only to write the file, so its pixels are freed right away.
            thumbnail.recycle();
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Only successful results with a data URI are handled. The URI is queried for its mime
        // type and file path.
        if (result == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            String path = null;
            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{
                    "mime_type", "_data"
            }, null, null, null);

            switch (request) {
                // For an image, the picked file is decoded and shown. A decode failure shows toast
                // 13 and leaves the earlier image and bytes as they were.
                case requestImage:
                    if (cursor != null && cursor.moveToNext()) {
                        @SuppressWarnings("unused") String mimetype = cursor.getString(0);
                        path = cursor.getString(1);

                        imagePath = path;
                        Bitmap bitmap = decodeScaledBitmap(imagePath, thumbnailSize);
                        if (bitmap == null) {
                            TagUtils.showErrorToast(FlacEditActivity.this, 13);
                            break;
                        }
                        albumArtView.setImageBitmap(bitmap);
                        imageChanged = true;
                        // The scaled, rotated bitmap is re-encoded as JPEG, so the stored bytes
                        // are not the original file.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        rawImageBytes = bos.toByteArray();
                        // If building the frame body throws, imageData keeps its previous value.
                        try {
                            imageData = Frame.buildCommentBody(rawImageBytes, "image/jpeg");
                        } catch (UnsupportedEncodingException e) {

                        } catch (IOException e) {

                        }
                    }
                    break;
                case requestFile:
                    // The path comes from the _data column, or from the URI itself for file: URIs
                    // that the query does not resolve.
                    if (cursor != null && cursor.moveToNext()) {
                        @SuppressWarnings("unused") String mimetype = cursor.getString(0);
                        path = cursor.getString(1);

                    } else if ("file".equals(uri.getScheme())) {
                        path = uri.getPath();
                    }
                    // Only .lrc or .txt paths are accepted; anything else, including no path,
                    // shows toast 14.
                    if (path == null || !(AudioFormats.isLrc(path) || AudioFormats.isTxt(path))) {
                        TagUtils.showErrorToast(FlacEditActivity.this, 14);
                        break;
                    } else {

                        dismissProgress();

                        progressDialog = ProgressDialog.show(FlacEditActivity.this, getResources().getString(R.string.progress_title), "", true);
                        progressDialog.setCancelable(false);
                        // FlacLyricsLoadTask gets the path as an argument; lyricsPath is set so
                        // later previews and saves read the same file.
                        new Thread(new FlacLyricsLoadTask(this, path)).start();
                        lyricsPath = path;
                    }
                    break;
            }

            // The break statements above leave only the switch, so the cursor is closed on every
            // path that opened it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Leaves at once when nothing changed; otherwise shows the same discard warning as the
        // cancel menu item.
        if (hasChanges()) {
            showAlertDialog(dialogWarn);
        } else {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        // Only bitmaps loaded by this activity, marked by imageChanged, are recycled.
        if (albumArtView != null) {
            Drawable drawable = albumArtView.getDrawable();
            if (drawable != null) {
                Bitmap current_img = ((BitmapDrawable) drawable).getBitmap();
                albumArtView.setImageDrawable(null);
                if(current_img != null && imageChanged){
                    current_img.recycle();}
            }
        }

        // Requests a garbage collection after the bitmap is released.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dismisses any progress dialog so none stays attached once the activity leaves the
        // foreground.
        dismissProgress();

        super.onPause();
    }

}
