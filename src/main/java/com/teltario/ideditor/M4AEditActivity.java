/*
 * Edits the tags of one M4A track, or only its lyrics when the lyrics-editor extra is set.
 * onCreate reads atoms through M4aReader and fields from the passed TrackSource into the
 * EditTexts, and stores the starting values as byte arrays in originalTags. Comparing against that
 * snapshot decides both the discard prompt and which media-store columns updateMediaStore writes.
 * Saving from the action bar shows a non-cancelable progress dialog and runs SaveTagsTask on a new
 * thread. Picked images and lyrics files return through onActivityResult. Every path that shows
 * progressDialog dismisses the previous one first, and onPause dismisses it too.
 */
package com.teltario.ideditor;

import com.teltario.music.R;

import android.annotation.SuppressLint;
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
import com.teltario.id3editer.GenreInfo;
import com.teltario.id3editer.ID3EditActivity;
import com.teltario.id3editer.TagFieldsUpdater;
import com.teltario.id3editer.id3common.LyricsLoader;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.id3editer.id3v2.Frame;
import com.teltario.m4a.M4aReader;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ThemedActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

@SuppressLint( { "ShowToast", "DefaultLocale" })
public class M4AEditActivity extends ThemedActivity implements View.OnClickListener {
    // Decodes the image in two passes so a large photo is never fully loaded. The sample size is
    // the smallest power of two at or above the larger of width/target and height/target. For
    // example, 4000x3000 with target 1024 gives a ratio of about 3.91, so n goes 1, 2, 4 and the
    // decode comes out near 1000x750. The result is then turned by the file's EXIF rotation.
    private static Bitmap decodeScaledBitmap(String path, int targetSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decodeFile call only fills outWidth and outHeight
        // and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        float ratio = Math.max(opts.outWidth / (float)targetSize,
                opts.outHeight / (float)targetSize);
        int n = 1;
        while (n < ratio) {
            n *= 2;
        }
        opts.inSampleSize = n;
        // The flag must be cleared again, or the second decode would also return bounds only.
        opts.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        int degree = TagUtils.getExifRotation(path);
        return TagUtils.rotateBitmap(bmp, degree);
    }

    // re-reads the track from the media store and copies it into the music database
    static void refreshTrackDatabase(M4AEditActivity activity, TrackSource source) {
        // Looks the track up by its media-store _id, so the row reflects whatever updateMediaStore
        // just wrote.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id=?",
                new String[] { String.valueOf(source.audioId) }, null);
        // Only an existing row is copied into the app's own table, matched on audio_id; a null
        // cursor does nothing, and an empty one is just closed.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            TrackSource updated = TrackSource.fromCursorBasic(cursor);
            ContentValues values = TrackSource.toContentValues(updated);
            String[] args = { String.valueOf(updated.audioId) };
            MusicDatabase.getInstance(activity).updateTracks(values, "audio_id=?", args);
            cursor.close();
            // Sends the tag-changed broadcast, then a sticky notification-changed broadcast with
            // force_update_notification, so listeners reload the edited title and artist.
            TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
            Intent intent = new Intent("com.android.music.notificationchanged");
            intent.putExtra("force_update_notification", true);
            activity.sendStickyBroadcast(intent);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    // Replaces the cached cover file for the album with one re-encoded from artworkPath, then
    // clears the image caches so stale art is not reused. Does nothing when the album has no art
    // path. artworkPath must already hold a picked image for writeThumbnail to produce anything.
    static void replaceAlbumThumbnail(M4AEditActivity activity, String albumId) {
        String path = TagUtils.getAlbumArtPath(activity, albumId);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            activity.writeThumbnail(path);
            AlbumArtUtils.clearImageCaches();
        }
    }

    static void writeAlbumArt(M4AEditActivity activity, byte[] artwork, String target) {
        // Selects every media-store track of the current album, not just the edited one, with the
        // columns the scan task needs.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "album_id", "_data", "mime_type" }, "album_id=?",
                new String[] { String.valueOf(activity.trackSource.albumId) }, null);
        if (cursor != null && cursor.getCount() != 0) {
            // The cursor is not closed on this branch; it is handed open to MediaScanTask on its
            // own thread, behind a non-cancelable progress dialog.
            activity.dismissProgressDialog();
            activity.progressDialog = ProgressDialog.show(activity,
                    activity.getResources().getString(R.string.music_umc_mediascanner_title), "",
                    true);
            activity.progressDialog.setCancelable(false);
            new Thread(new MediaScanTask(activity, cursor, target)).start();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no tracks for the album there is nothing to rescan, so the editor closes
            // straight away.
            activity.finish();
        }
    }

    // writes the edited fields back to the media store, returns whether anything changed
    static boolean updateMediaStore(M4AEditActivity activity, TrackSource source,
            boolean updateDate) {
        // Starts true and only becomes false when the genre is unchanged and no plain column was
        // written either.
        boolean changed = true;
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // date_modified is stored in seconds, so the file's millisecond time is divided by 1000;
        // for example 5,250 ms becomes 5.
        if (updateDate) {
            File file = new File(source.uri);
            if (file.exists()) {
                values.put("date_modified", Integer.valueOf(
                        TagUtils.toIntExact(new Date(file.lastModified()).getTime() / 1000L)));
            }
        }
        // Each field's current text, as default-charset bytes, is compared with the snapshot from
        // onCreate; only differing fields are put into values, so untouched columns are left as
        // they were.
        if (!Arrays.equals(activity.titleEdit.getText().toString().getBytes(),
                activity.originalTags.getTitle())) {
            values.put("title", activity.titleEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.yearEdit.getText().toString().getBytes(),
                activity.originalTags.getYear())) {
            int year = TagUtils.parseIntSafe(activity.yearEdit.getEditableText().toString());
            // A parsed year of 0 is written as null, which clears the column rather than storing
            // 0.
            values.put("year", year == 0 ? null : Integer.valueOf(year));
        }
        if (!Arrays.equals(activity.albumEdit.getText().toString().getBytes(),
                activity.originalTags.getAlbum())) {
            values.put("album", activity.albumEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.artistEdit.getText().toString().getBytes(),
                activity.originalTags.getArtist())) {
            values.put("artist", activity.artistEdit.getEditableText().toString());
        }
        if (!Arrays.equals(activity.albumArtistEdit.getText().toString().getBytes(),
                activity.originalTags.getAlbumArtist())) {
            values.put("album_artist", activity.albumArtistEdit.getEditableText().toString());
        }
        // Track numbers are stored with the disc part folded in as disc*1000+track. For tagType 0,
        // "7/12" with a TPOS value of "2/3" gives 7+2000 = 2007. For tagType 1, a track field of
        // "5" and an atom value of "1" give 1005. Any other tagType gives 0, which is written as
        // null.
        if (!Arrays.equals(activity.trackEdit.getText().toString().getBytes(),
                activity.originalTags.getTrack())) {
            int track;
            if (activity.tagType == 0) {
                // split returns an empty array only when the text is nothing but slashes, such as
                // "/"; that case takes the else branch and gives 0.
                String[] parts = activity.trackEdit.getEditableText().toString().split("/");
                if (parts.length > 0) {
                    track = TagUtils.parseIntSafe(parts[0]);
                    String discValue = activity.id3Tag.getText("TPOS");
                    if (discValue != null) {
                        track += TagUtils.parseIntSafe(discValue.split("/")[0]) * 1000;
                    }
                } else {
                    track = 0;
                }
            } else if (activity.tagType == 1) {
                track = TagUtils.parseIntSafe(activity.trackEdit.getEditableText().toString())
                        + TagUtils.parseIntSafe(activity.tagReader.readAtomString("6469736B")) * 1000;
            } else {
                track = 0;
            }
            values.put("track", track == 0 ? null : Integer.valueOf(track));
        }
        if (!Arrays.equals(activity.composerEdit.getText().toString().getBytes(),
                activity.originalTags.getComposer())) {
            values.put("composer", activity.composerEdit.getEditableText().toString());
        }
        boolean updated;
        // All plain columns go out in one update for this _id, and only when at least one changed;
        // updated records whether that happened.
        if (values.size() > 0) {
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                    new String[] { Long.valueOf(source.audioId).toString() });
            updated = true;
        } else {
            updated = false;
        }
        // Genre is not a column of the media row. The track is first removed from the members of
        // the genre loaded in onCreate, using albumInfo's id, and then the media row is updated
        // with the resolved genre name and _data.
        if (!Arrays.equals(activity.genreEdit.getText().toString().getBytes(),
                activity.originalTags.getGenre())) {
            ContentValues genreValues = new ContentValues();
            genreValues.put("genre",
                    TagUtils.resolveGenreName(activity.genreEdit.getEditableText().toString()));
            genreValues.put("_data", source.uri);
            String[] args = { String.valueOf(source.audioId) };
            activity.getContentResolver().delete(
                    Uri.parse("content://media/external/audio/genres/"
                            + activity.albumInfo.getId() + "/members"), "audio_id=?", args);
            activity.getContentResolver().update(
                    Uri.parse("content://media/external/audio/media/" + source.audioId),
                    genreValues, null, null);
        } else {
            // Reached only when the genre is unchanged, so the result then depends only on whether
            // the plain update ran.
            changed = updated;
        }
        return changed;
    }

    private ImageView albumArtView;

    private Button saveButton;
    private TextView hintLabel;
    private ColorfulImageButton tagButtonFirst;
    private ColorfulImageButton tagButtonSecond;
    private ColorfulImageButton tagButtonTitle;
    private ColorfulImageButton tagButtonArtistDetails;
    private ColorfulImageButton tagButtonAlbumDetails;
    private ColorfulImageButton tagButtonYearDetails;
    private ColorfulImageButton tagButtonTrackDetails;
    private ColorfulImageButton albumArtButtonSecondary;

    EditText albumEdit;
    EditText artistEdit;
    EditText composerEdit;
    EditText albumArtistEdit;
    EditText titleEdit;
    EditText genreEdit;
    EditText yearEdit;
    EditText trackEdit;
    EditText lyricsEdit;

    ProgressDialog progressDialog;

    M4aReader tagReader;

    TrackSource trackSource;

    // Target edge in pixels for decodeScaledBitmap, used both for the preview and for the written
    // thumbnail.
    private final int thumbnailSize = 1024;
    // True only when albumArtView shows a bitmap this activity loaded; onDestroy recycles the
    // bitmap only in that case.
    private boolean hasArtwork = false;
    private final String TAG = "M4AEditor";
    String filePath = "";
    MusicMetadata id3Tag;
    // Byte snapshot of every field as first shown; it drives hasUnsavedChanges and the per-field
    // checks in updateMediaStore.
    Id3TagData originalTags = new Id3TagData();
    // Genre of the track from loadTrackGenre; its id builds the genre-members URI from which the
    // old membership is deleted.
    GenreInfo albumInfo = new GenreInfo();
    // Picked JPEG wrapped by Frame.buildCommentBody with its MIME type; artworkJpegBytes below
    // holds the bare JPEG.
    byte[] artworkData;
    byte[] artworkJpegBytes;
    String tagString;
    long dateTime = 0L;
    String sourcePath;

    // Time of the last accepted or debounced save press, in milliseconds; compared against 1500 ms
    // in onOptionsItemSelected.
    private long lastClickTime = 0L;
    // File path of the image picked from the gallery; writeThumbnail decodes from it.
    String artworkPath;
    private boolean stateFlag = false;
    private boolean lyricsEditorMode = false;
    // Reset to false each time its dialog opens, so a choice from an earlier dialog does not carry
    // over.
    boolean albumArtChoiceMade = false;
    boolean albumArtChoiceRemove = false;
    private boolean forceLyricsWrite = false;
    // Set to lyricsKey when lyrics load, or to the path of an imported lyrics file. saveTags reads
    // lyrics bytes from it when it is not empty.
    private String originalLyrics = "";
    private String lyricsKey = "";
    // Extension index from AudioFormats, and -1 until onCreate sets it; updateMediaStore and
    // saveTags branch on it.
    int tagType = -1;
    // Attached to yearEdit in onCreate.
    TextWatcher watcher = new M4aTitleTextWatcher(this);
    final int stepOne = 1;
    final int stepTwo = 2;
    final int stepThree = 3;

    @SuppressLint("HandlerLeak")
    M4aMessageHandler handler = new M4aMessageHandler(this);

    // choiceOne and choiceTwo are the request codes checked in onActivityResult; choiceTwo is also
    // the discard-confirmation case of showErrorDialog.
    private final int choiceOne = 1;
    private final int choiceTwo = 2;

    final int pickerKindOne = 1;
    final int pickerKindTwo = 2;
    final int pickerKindThree = 3;
    final int pickerKindFour = 4;
    final int pickerKindFive = 5;

    // Only in lyrics mode, and only while the lyrics field is empty, loads sidecar lyrics for the
    // track path. kl[0] becomes both lyricsKey and originalLyrics, and kl[1] is shown and also put
    // into the snapshot, so a fresh load counts as unchanged. Returns lyricsEditorMode, which lets
    // onCreate skip its error dialogs in lyrics mode.
    private boolean loadLyricsIfEmpty(TrackSource track) {
        if (lyricsEditorMode) {
            String ttxt = lyricsEdit.getText().toString();
            if (ttxt == null || ttxt.equals("")) {
                String orig = TrackActions.getTrackPath(this, track);
                final String[] kl = new LyricsLoader().loadSidecarLyrics(orig);
                lyricsKey = (kl != null) ? kl[0] : "";
                originalLyrics = lyricsKey;
                String txt = (kl != null) ? kl[1] : "";
                lyricsEdit.setText(txt != null && !txt.equals("") ? txt : "");
                originalTags.setLyrics(txt != null && !txt.equals("") ? txt.getBytes() : new byte[0]);
            }
        }
        return lyricsEditorMode;
    }

    // Chooses a title and message for the case: 2 is the discard confirmation, 3 is the album-art
    // notice, 4 is used for a file that is not M4A, and 5 for a read failure. Case 5 cannot be
    // cancelled. Any other value leaves both strings empty. Only the discard case gets a Cancel
    // button.
    private void showErrorDialog(int stateChoice) {
        String proTitle = "";
        String proMessage = "";
        switch (stateChoice) {
            case choiceTwo:
                proTitle = getResources().getString(R.string.editor_confirm_tdml);
                proMessage = getResources().getString(R.string.editor_confirm_discard);
                break;
            case stepThree:
                proTitle = getResources().getString(R.string.play_list_tip_no_music);
                proMessage = getResources().getString(R.string.editor_no_album_art);
                break;
            case 4:
                proTitle = getResources().getString(R.string.play_list_tip_no_music);
                proMessage = getResources().getString(R.string.editor_cant_write);
                break;
            case 5:
                proTitle = getResources().getString(R.string.play_list_tip_no_music);
                proMessage = getResources().getString(R.string.editor_cant_read);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(proTitle);
        builder.setMessage(proMessage);

        if (stateChoice == 5) {
            builder.setCancelable(false);
        }

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new M4aDialogClickListener(this, stateChoice));
        if (stateChoice == choiceTwo) {
            builder.setNegativeButton(getResources().getString(R.string.music_umc_dialog_cancel),
                    new M4aCancelClickListener(this));
        }
        builder.create();
        builder.show();
    }

    // Gathers the seven text fields in a fixed order (title, album, album artist, artist, genre,
    // composer, lyrics) and opens PreviewDialog with them and the mode j from onClick. For tagType
    // 1, seven raw atoms are read and placed at indices 0-6 in the same positions as those
    // strings. Blank atoms become null, so the preview can tell them from present values.
    // TagFieldsUpdater gets the same seven EditTexts in the same order.
    private void saveTags(int j) {
        SparseArray<byte[]> value = null;

        String[] data = {
                titleEdit.getText().toString(), albumEdit.getText().toString(),
                albumArtistEdit.getText().toString(), artistEdit.getText().toString(),
                genreEdit.getText().toString(), composerEdit.getText().toString(),
                lyricsEdit.getText().toString()
        };

        byte[] temp, blob;
        String val;

        switch (tagType) {
            case 1:
                value = new SparseArray<byte[]>(7);
                val = "A96E616D";
                blob = tagReader.readAtomBytes(val);
                byte[] k = TagStore.isBlank(blob) ? null : blob;

                byte[] l, m, n, o, lyr;

                val = "A9616C62";
                blob = tagReader.readAtomBytes(val);
                l = TagStore.isBlank(blob) ? null : blob;

                val = "61415254";
                blob = tagReader.readAtomBytes(val);
                m = TagStore.isBlank(blob) ? null : blob;

                val = "A9415254";
                blob = tagReader.readAtomBytes(val);
                n = TagStore.isBlank(blob) ? null : blob;

                val = "A96C7972";
                blob = tagReader.readAtomBytes(val);
                lyr = TagStore.isBlank(blob) ? null : blob;

                // Once a lyrics key or imported lyrics file is known, its bytes take the place of
                // the lyrics atom read from the file.
                if (originalLyrics != null && !originalLyrics.equals("")) {
                    lyr = LyricsLoader.readFileBytes(originalLyrics);
                    if (lyr != null) {
                        lyr = TagStore.isBlank(lyr) ? null : lyr;
                    }
                }

                val = "A967656E";
                blob = tagReader.readAtomBytes(val);
                o = TagStore.isBlank(blob) ? null : blob;

                val = "A9777274";
                blob = tagReader.readAtomBytes(val);
                temp = TagStore.isBlank(blob) ? null : blob;

                value.put(0, k);
                value.put(1, l);
                value.put(2, m);
                value.put(3, n);
                value.put(4, o);
                value.put(5, temp);
                value.put(6, lyr);
                break;

            // Other tag types pass no raw values, except mode 6, which builds its values from
            // originalLyrics.
            default:
                Log.e("MOJIBAKE", "Unknown tag type");
                if (j == 6) {
                    value = ID3EditActivity.buildLyricsTags(originalLyrics);
                }
                break;
        }

        PreviewDialog.showPreview(j, value, data, new TagFieldsUpdater(titleEdit, albumEdit, albumArtistEdit, artistEdit, genreEdit, composerEdit, lyricsEdit), this);
    }

    // Can be called repeatedly; nulling the field makes the next show start from a clean state.
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    // True when any of the nine fields differs from its snapshot, lyrics included; the back key
    // and the home/cancel items use it to choose between finishing and asking to discard.
    private boolean hasUnsavedChanges() {
        return !Arrays.equals(yearEdit.getText().toString().getBytes(), originalTags.getYear())
                || !Arrays.equals(albumEdit.getText().toString().getBytes(),
                        originalTags.getAlbum())
                || !Arrays.equals(titleEdit.getText().toString().getBytes(),
                        originalTags.getTitle())
                || !Arrays.equals(artistEdit.getText().toString().getBytes(),
                        originalTags.getArtist())
                || !Arrays.equals(trackEdit.getText().toString().getBytes(),
                        originalTags.getTrack())
                || !Arrays.equals(composerEdit.getText().toString().getBytes(),
                        originalTags.getComposer())
                || !Arrays.equals(genreEdit.getText().toString().getBytes(),
                        originalTags.getGenre())
                || !Arrays.equals(albumArtistEdit.getText().toString().getBytes(),
                        originalTags.getAlbumArtist())
                || !Arrays.equals(lyricsEdit.getText().toString().getBytes(),
                        originalTags.getLyrics());
    }

    // Clears the remove flag before wiring the radio listener, so OK acts only on a choice made in
    // this dialog.
    final void showAlbumArtDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.picker_or_remove, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.multi_choice_group);
        albumArtChoiceRemove = false;
        group.setOnCheckedChangeListener(new M4aFormatRadioListener(this));
        new AlertDialog.Builder(this).setTitle(getString(R.string.music_tag_edit_replace_or_remove))
                .setView(view)
                .setPositiveButton(getString(R.string.ok), new M4aAlbumArtClickListener(this))
                .setNegativeButton(getString(R.string.music_umc_dialog_cancel),
                        new M4aIgnoreClickListener(this)).show();
        Analytics.sendEvent("EditorTracking", "EditAlbumArt", "Enter");
    }

    // The parameter hides the filePath field; here it is the album-art file being written, not the
    // track. The picked image is decoded at 1024 px and written as JPEG at quality 90. If decoding
    // gives null, nothing is written. Stream errors are only printed, and the bitmap is recycled
    // afterwards.
    final void writeThumbnail(String filePath) {
        Bitmap bitmap = decodeScaledBitmap(artworkPath, thumbnailSize);
        if (null == bitmap) {
            Log.v(TAG, "createThumbnail thumbnail is null");
            return;
        }
        File album = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(album);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        bitmap.recycle();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        String scanresult = null;
        // Cancelled picks and results without a URI leave all state untouched.
        if (result != RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String[] cols = new String[] {
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
        };
        ContentResolver cRes = getContentResolver();

        // Asks for the MIME type and file path of the returned item; the cursor is closed after
        // the switch on every path.
        Cursor cursor = cRes.query(uri, cols, null, null, null);
        Bitmap bitmap =  null;

        switch (request) {
            // image picked from gallery
            case choiceOne:
                if (cursor != null && cursor.moveToNext()) {
                    cursor.getString(0);
                    artworkPath = cursor.getString(1);
                    // A failed decode shows an error toast and keeps the current art and artwork
                    // bytes.
                    bitmap = decodeScaledBitmap(artworkPath, thumbnailSize);
                    if (bitmap == null) {
                        TagUtils.showErrorToast(this, 13);
                        break;
                    }

                    albumArtView.setImageBitmap(bitmap);
                    hasArtwork = true;
                    // The preview bitmap is re-encoded at quality 90, so the stored bytes match
                    // what is shown, not the original file.
                    ByteArrayOutputStream outbitmap = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outbitmap);
                    artworkJpegBytes = outbitmap.toByteArray();
                    try {
                        // If wrapping throws, artworkData keeps its previous value.
                        byte[] resource = Frame.buildCommentBody(artworkJpegBytes, "image/jpeg");
                        artworkData = resource;
                    } catch (UnsupportedEncodingException e) {
                    } catch (IOException e) {
                    }
                }
                break;

            // load lyrics file
            case choiceTwo:
                if (cursor != null && cursor.moveToNext()) {
                    cursor.getString(0);
                    scanresult = cursor.getString(1);
                } else if ("file".equals(uri.getScheme())) {
                    scanresult = uri.getPath();
                }

                // Only .lrc and .txt paths are accepted; the file is read by LyricsImportTask off
                // the main thread behind a non-cancelable progress dialog.
                if (null != scanresult
                        && (AudioFormats.isLrc(scanresult) || AudioFormats.isTxt(scanresult))) {
                    dismissProgressDialog();
                    progressDialog = ProgressDialog.show(M4AEditActivity.this,
                            getResources().getString(R.string.music_umc_mediascanner_title), "",
                            true);
                    progressDialog.setCancelable(false);

                    // read contents
                    Thread thread = new Thread(
                            new LyricsImportTask(M4AEditActivity.this, scanresult));
                    thread.start();
                    // Recording the path makes saveTags read lyrics from this file instead of the
                    // atom.
                    originalLyrics = scanresult;
                } else {
                    TagUtils.showErrorToast(this, 14);
                }
                break;
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {

        if (!hasUnsavedChanges()) {
            finish();
        } else {
            showErrorDialog(choiceTwo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.save_button:
                saveTags(65536);
                break;

            case R.id.album_art_view:
                // While the FIRST_TIME preference is true (its default) the notice dialog is shown
                // instead of the picker; this method only reads the preference.
                if (getPreferences(MODE_PRIVATE).getBoolean("FIRST_TIME", true)) {
                    showErrorDialog(stepThree);
                    return;
                }
                showAlbumArtDialog();
                break;

            case R.id.tag_button_title:
                saveTags(3);
                break;

            case R.id.tag_button_artist_details:
                saveTags(6);
                break;

            case R.id.tag_button_track_details:
                saveTags(2);
                break;

            case R.id.tag_button_year_details:
                saveTags(5);
                break;

            case R.id.tag_button_first:
                saveTags(0);
                break;

            case R.id.tag_button_secondary:
                saveTags(1);
                break;

            case R.id.tag_album_details_opt:
                saveTags(4);
                break;

            case R.id.album_art_view_secondary:
                // Opens the pick-or-save dialog; albumArtChoiceMade is reset first so OK sees only
                // this dialog's choice.
                View view = getLayoutInflater().inflate(R.layout.choose_pick_or_save_layout, null);
                RadioGroup group = (RadioGroup) view.findViewById(R.id.save_button_group);
                albumArtChoiceMade = false;
                group.setOnCheckedChangeListener(new ModeChangeListener(this));

                new AlertDialog.Builder(this).setTitle(getString(R.string.tag_dialog_action_title))
                        .setView(view)
                        .setPositiveButton(getString(R.string.ok),
                                new PickOrSaveClickListener(this))
                        .setNegativeButton(getString(R.string.music_umc_dialog_cancel),
                                new DismissClickListener(this)).show();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Binds the views and styles the buttons, then loads the track named by the trackSource extra
    // and finishes if there is none. For an M4A file every field is filled and the snapshot is
    // built from the same values, so a freshly opened screen reports no unsaved changes.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.m4a_edit_layout);
        hintLabel = (TextView) findViewById(R.id.hint_label);
        albumEdit = (EditText) findViewById(R.id.album_edit_opt);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        artistEdit = (EditText) findViewById(R.id.artist_edit_opt);
        trackEdit = (EditText) findViewById(R.id.track_edit);
        composerEdit = (EditText) findViewById(R.id.composer_edit_opt);
        genreEdit = (EditText) findViewById(R.id.genre_edit_opt);
        albumArtistEdit = (EditText) findViewById(R.id.album_artist_edit_opt);
        yearEdit = (EditText) findViewById(R.id.year_edit_opt);
        lyricsEdit = (EditText) findViewById(R.id.tag_lyrics_edit_opt);

        albumArtView = (ImageView) findViewById(R.id.album_art_view);
        albumArtView.setOnClickListener(this);

        albumArtButtonSecondary = (ColorfulImageButton) findViewById(R.id.album_art_view_secondary);
        albumArtButtonSecondary.setOnClickListener(this);

        tagButtonFirst = (ColorfulImageButton) findViewById(R.id.tag_button_first);
        tagButtonFirst.setOnClickListener(this);

        tagButtonSecond = (ColorfulImageButton) findViewById(R.id.tag_button_secondary);
        tagButtonSecond.setOnClickListener(this);

        tagButtonTitle = (ColorfulImageButton) findViewById(R.id.tag_button_title);
        tagButtonTitle.setOnClickListener(this);

        tagButtonArtistDetails = (ColorfulImageButton) findViewById(R.id.tag_button_artist_details);
        tagButtonArtistDetails.setOnClickListener(this);

        tagButtonAlbumDetails = (ColorfulImageButton) findViewById(R.id.tag_album_details_opt);
        tagButtonAlbumDetails.setOnClickListener(this);

        tagButtonYearDetails = (ColorfulImageButton) findViewById(R.id.tag_button_year_details);
        tagButtonYearDetails.setOnClickListener(this);

        tagButtonTrackDetails = (ColorfulImageButton) findViewById(R.id.tag_button_track_details);
        tagButtonTrackDetails.setOnClickListener(this);

        // BEGIN THEME
        ThemeUtils.applyButtonStyle(tagButtonFirst, 1);
        ThemeUtils.applyButtonStyle(tagButtonSecond, 1);
        ThemeUtils.applyButtonStyle(tagButtonTitle, 1);
        ThemeUtils.applyButtonStyle(tagButtonAlbumDetails, 1);
        ThemeUtils.applyButtonStyle(tagButtonYearDetails, 1);
        ThemeUtils.applyButtonStyle(tagButtonTrackDetails, 1);

        ThemeUtils.applyButtonStyle(albumArtButtonSecondary, 2);
        ThemeUtils.applyButtonStyle(tagButtonArtistDetails, 2);

        ThemeUtils.applyImageBackground(albumArtView);

        saveButton = (Button) findViewById(R.id.save_button);

        Drawable[] drawables = saveButton.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            ThemeUtils.applyDrawableTint(drawables[i]);
        }
        // END THEME

        Intent intent = getIntent();
        if (null != intent) {
            trackSource = intent.getParcelableExtra("trackSource");
            lyricsEditorMode = intent.getBooleanExtra("edit_lyrics_editor", false);

            // exit if no track was passed in
            if (trackSource == null) {
                Log.d(TAG, "track source is null, finish");
                finish();
                return;
            }
            filePath = trackSource.uri;
            if (null != filePath) {
                tagType = AudioFormats.getExtensionIndex(filePath);
                try {
                    if (AudioFormats.isM4a(filePath)) {
                        tagReader = new M4aReader(filePath);
                        // The string in track is read from the first atom and fills the year
                        // field; trackNum fills the track field.
                        String track = tagReader.readAtomString("A9646179");
                        String trackNum = tagReader.readAtomString("74726B6E");
                        tagReader.readAtomString("A96C7972");
                        String yearText;
                        if (null == track) {
                            yearText = "";
                        } else {
                            // A value longer than four characters keeps only its first four, and
                            // the snapshot stores the same cut value so it compares equal.
                            if (track.length() > 4) {
                                track = track.substring(0, 4);
                            }
                            yearText = track;
                        }
                        yearEdit.setText(yearText);
                        yearEdit.addTextChangedListener(watcher);
                        trackEdit.setText((null == trackNum) ? "" : trackNum);
                        albumInfo = TagUtils.loadTrackGenre(this, trackSource);
                        // Blank or unknown TrackSource values are shown as empty and stored in the
                        // snapshot as empty byte arrays, so the two agree.
                        String bb = TagUtils.isBlankOrUnknown(trackSource.mTitle) ? "" : trackSource.mTitle;
                        titleEdit.setText(bb);
                        bb = TagUtils.isBlankOrUnknown(trackSource.album) ? "" : trackSource.album;
                        albumEdit.setText(bb);
                        bb = TagUtils.isBlankOrUnknown(trackSource.artist) ? "" : trackSource.artist;
                        artistEdit.setText(bb);
                        bb = TagUtils.isBlankOrUnknown(trackSource.composer) ? "" : trackSource.composer;
                        composerEdit.setText(bb);
                        bb = TagUtils.isBlankOrUnknown(albumInfo.getName()) ? "" : albumInfo.getName();
                        genreEdit.setText(bb);
                        bb = TagUtils.isBlankOrUnknown(trackSource.extraInfo) ? "" : trackSource.extraInfo;
                        albumArtistEdit.setText(bb);
                        originalTags.setTitle(TagUtils.isBlankOrUnknown(trackSource.mTitle)
                                ? new byte[0] : trackSource.mTitle.getBytes());
                        originalTags.setAlbum(TagUtils.isBlankOrUnknown(trackSource.album)
                                ? new byte[0] : trackSource.album.getBytes());
                        originalTags.setArtist(TagUtils.isBlankOrUnknown(trackSource.artist)
                                ? new byte[0] : trackSource.artist.getBytes());
                        originalTags.setComposer(TagUtils.isBlankOrUnknown(trackSource.composer)
                                ? new byte[0] : trackSource.composer.getBytes());
                        originalTags.setGenre(TagUtils.isBlankOrUnknown(albumInfo.getName())
                                ? new byte[0] : albumInfo.getName().getBytes());
                        originalTags.setAlbumArtist(TagUtils.isBlankOrUnknown(trackSource.extraInfo)
                                ? new byte[0] : trackSource.extraInfo.getBytes());
                        originalTags.setYear(track != null ? track.getBytes() : new byte[0]);
                        originalTags.setTrack(trackNum != null ? trackNum.getBytes() : new byte[0]);

                        bb = TrackActions.getTrackPath(this, trackSource);
                        // kl[0] is the lyrics key later used for saving, and kl[1] is the lyrics
                        // text.
                        final String[] kl = new LyricsLoader().getLyrics2(this, bb);
                        lyricsKey = kl[0];
                        originalLyrics = lyricsKey;
                        bb = kl[1];
                        lyricsEdit.setText(bb != null && !bb.equals("") ? bb : "");
                        originalTags.setLyrics(bb != null && !bb.equals("") ?
                                bb.getBytes() : new byte[0]);

                        // Album artwork is tried first and embedded file artwork second;
                        // hasArtwork is set only when one of them returns a bitmap.
                        Bitmap b0 = TrackActions.getArtwork(
                                this, trackSource.audioId, trackSource.albumId, false);
                        if (b0 == null) {
                            b0 = TrackActions.getArtworkFromFile(this, trackSource.audioId, -1L);
                        }
                        if (b0 != null) {
                            albumArtView.setImageBitmap(b0);
                            hasArtwork = true;
                        }
                    } else if (!loadLyricsIfEmpty(trackSource)) {
                        showErrorDialog(4);
                    }
                } catch (Exception e) {
                    if (!loadLyricsIfEmpty(trackSource)) {
                        showErrorDialog(5);
                    }
                }
            }
        }

        saveButton.setOnClickListener(this);

        // Started only when a track was passed, since the null-track path returns earlier.
        new Thread(new M4aJarExtractTask(this)).start();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.music_tag_edit);
        // Lyrics mode hides the save button, hint and all other tag sections and uses the track
        // title as the screen title.
        if (lyricsEditorMode) {
            setTitle(trackSource.mTitle);
            saveButton.setVisibility(View.GONE);
            hintLabel.setVisibility(View.GONE);

            yearEdit.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.divider_year)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_genre)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_album_art)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_track_number)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_album_details)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_artist)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.divider_album_artist)).setVisibility(View.GONE);

            ((RelativeLayout) findViewById(R.id.lyrics_title)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.thumbnail_spacer)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.lyrics_content_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.title_edit_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.track_number_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.year_edit_layout_opt)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.genre_edit_layout_opt)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.album_details_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.artist_layout)).setVisibility(View.GONE);

            // align the lyrics text to the start
            lyricsEdit.setGravity(Gravity.START);

            // The cast assumes the ScrollView sits exactly three parents above lyricsEdit in the
            // layout; changing that nesting makes this line throw ClassCastException.
            ScrollView editorWrap = (ScrollView) lyricsEdit.getParent().getParent().getParent();
            editorWrap.setScrollbarFadingEnabled(false);
        } else if (MusicUtils.isFeatureEnabled()) {
            hintLabel.setVisibility(View.GONE);
            albumArtButtonSecondary.setVisibility(View.GONE);
            lyricsEdit.setVisibility(View.GONE);
            tagButtonArtistDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id3edit, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The view's drawable is assumed to be a BitmapDrawable. The image is cleared before
        // recycling so the view never draws a recycled bitmap, and only bitmaps this activity
        // loaded (hasArtwork) are recycled.
        if (albumArtView != null && albumArtView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) albumArtView.getDrawable()).getBitmap();
            albumArtView.setImageDrawable(null);
            if (bitmap != null && hasArtwork) {
                bitmap.recycle();
            }
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.tag_save_button:
                // debouncer
                // don't allow multiple keypresses, 1.5 second delay
                long clickTime = System.currentTimeMillis();
                // A press within 1500 ms of the last one is dropped and also moves lastClickTime
                // forward. For example, presses at 0 and 1000 ms drop the second, and a third at
                // 2000 ms is dropped too, because only 1000 ms has passed since the reset.
                if (clickTime - lastClickTime < 1500) {
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                // The title must be non-empty unless titleEdit is missing or the track is not
                // supported audio; otherwise toast 12 is shown and nothing is saved.
                if (titleEdit == null || !titleEdit.getText().toString().trim().equals("")
                        || !AudioFormats.isSupportedAudio(trackSource)) {
                    int yearError = TagUtils.validateYear(yearEdit.getText().toString());
                    // A validateYear result above 0 blocks the save and is shown as a toast code,
                    // except in lyrics mode, where the year is not checked.
                    if (yearEdit == null || yearError <= 0 || lyricsEditorMode) {
                        lastClickTime = System.currentTimeMillis();

                        if (lyricsEditorMode) {
                            Analytics.sendEvent("LyricsTracking", "EditLyrics", "Done");
                        } else {
                            Analytics.sendEvent("EditorTracking", "EditInfo", "Done");
                        }
                        // M4A tags are written by SaveTagsTask on a new thread; this path breaks
                        // without calling finish here.
                        if (AudioFormats.isM4a(filePath)) {
                            try {
                                dismissProgressDialog();
                                progressDialog = ProgressDialog.show(M4AEditActivity.this,
                                        getResources().getString(
                                                R.string.music_umc_mediascanner_title), "", true);
                                progressDialog.setCancelable(false);
                                Thread thread = new Thread(new SaveTagsTask(this));
                                thread.start();
                            } catch (Exception exception) {
                            }
                            break;
                        }

                        byte[] txtBuf = lyricsEdit.getText().toString().getBytes();
                        // Lyrics go to the sidecar file only in lyrics mode, only for unsupported
                        // audio or when forceLyricsWrite is set, and only when the text differs
                        // from the snapshot.
                        if (lyricsEditorMode && (!AudioFormats.isSupportedAudio(trackSource)
                                || forceLyricsWrite)
                                    && !Arrays.equals(txtBuf, originalTags.getLyrics())) {
                            LyricsLoader.saveLyrics(filePath, lyricsKey, new String(txtBuf));
                            final String MUSIC_TAG_CHANGE = "com.teltario.music.id3tagchanged";
                            TrackActions.sendBroadcast(this, MUSIC_TAG_CHANGE);
                        }
                        finish();
                        break;
                    }

                    TagUtils.showErrorToast(this, yearError);
                    return true;
                }

                TagUtils.showErrorToast(this, 12);
                return true;

            case R.id.tag_cancel_button:
            case android.R.id.home:
                if (!hasUnsavedChanges()) {
                    finish();
                } else {
                    showErrorDialog(choiceTwo);
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onPause() {
        // Dismisses a showing progress dialog so it is not left attached to a paused activity;
        // threads already started keep running.
        dismissProgressDialog();
        super.onPause();
    }
}
