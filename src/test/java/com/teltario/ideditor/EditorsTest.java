/*
 * Drives each tag editor activity end to end under Robolectric. A song is made or copied into a
 * temporary folder, and scanned() turns its media-store row into a TrackSource and registers its
 * format with the shadow media extractor. open() lets LRCUtils start the editor from a bare
 * activity and then builds the activity that was started. Tests fill the editor's fields, press
 * its save item and pump the main looper. They then read the file back with MusicMetadata,
 * AudioTagEditor, M4aReader or jaudiotagger. The MP3, M4A and FLAC editors use different view and
 * menu ids, which the id table in the write-failure test lines up.
 */
package com.teltario.ideditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.encoding.DecodedText;
import com.teltario.id3editer.ID3EditActivity;
import com.teltario.id3editer.Mp3TagsTest;
import com.teltario.ideditor.tag.AudioTagEditor;
import com.teltario.id3editer.id3v2.Frame;
import com.teltario.m4a.M4aReader;
import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.R;
import com.teltario.music.host.Host;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.AlbumArtUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Each tag editor opens from the launcher for its format, saves the edited fields to the file. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The app's start-up readies the image loader whose caches the editors clear. */
    @Before
    public void startUp() {
        AlbumArtUtils.initImageLoader(RuntimeEnvironment.getApplication());
    }

    private File fixture(String resource, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Resources come from the test classpath under /tageditor, and REPLACE_EXISTING lets a
        // name be reused within one folder.
        try (InputStream in = EditorsTest.class.getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The track as the media library holds it after a scan of the folder. */
    private TrackSource scanned(File file) {
        Host.start(folder.getRoot());
        // The row is matched by the file's exact path in the _data column.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {file.getPath()}, null);
        c.moveToFirst();
        TrackSource source = TrackSource.fromCursorBasic(c);
        // The phone's media extractor reads the track's format from the file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createAudioFormat(c.getString(c.getColumnIndex("mime_type")), 44100, 1), new byte[0]);
        // The extractor track gets the row's own mime type, 44100 Hz and one channel with no
        // sample data, and the cursor is closed only after that column has been read.
        c.close();
        return source;
    }

    /** Starts the editor as a track's menu does and returns it. */
    private Activity open(TrackSource source, boolean lyricsOnly) {
        // A set-up host activity gives setupEditInfoActivity a context, and Robolectric records
        // the intents started from it.
        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        LRCUtils.setupEditInfoActivity(menuHost, source, lyricsOnly);
        // Takes the intent the helper started; its component names the editor class, so a test can
        // check which editor was chosen for the format.
        Intent started = shadowOf(menuHost).getNextStartedActivity();
        // Passing the same intent keeps its extras for the editor, and setup() runs the editor
        // through create, start and resume so its views exist.
        return (Activity) Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Needs an explicit intent; a class that cannot be loaded fails the test with an
            // AssertionError instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills title, artist and year with the values the save tests later expect to find in the
     * file.
     */
    private static void edit(Activity editor, int title, int artist, int year) {
        ((EditText) editor.findViewById(title)).setText("New title");
        ((EditText) editor.findViewById(artist)).setText("New artist");
        ((EditText) editor.findViewById(year)).setText("2001");
    }

    /** Saves through the menu item and waits for the background write and its finish step. */
    private static void save(Activity editor, int saveItem) throws Exception {
        editor.onOptionsItemSelected(new RoboMenuItem(saveItem));
        // Polls at most 200 times with 20 ms sleeps, about four seconds in all. The main looper is
        // idled on each pass so that work posted by the background write can run and finish the
        // editor.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A save that never finishes the editor fails here, rather than later on stale file
        // contents.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void mp3EditorSavesTitleArtistYearAndGenre() throws Exception {
        File file = Mp3TagsTest.mp3(new File(folder.getRoot(), "song.mp3"));
        // A song with a genre, which is changed below.
        org.jaudiotagger.audio.AudioFile audio = AudioFileIO.read(file);
        // jaudiotagger writes a genre first, so the editor's save has an existing value to
        // replace.
        audio.getTag().setField(FieldKey.GENRE, "Rock");
        audio.commit();
        Activity editor = open(scanned(file), false);
        assertTrue(editor instanceof ID3EditActivity);
        edit(editor, R.id.id3_title_edit, R.id.id3_artist_edit, R.id.id3_year_edit);
        // A genre in the (number) form of old taggers, where -1 stands for none.
        ((EditText) editor.findViewById(R.id.id3_genre_edit)).setText("(-1)");
        save(editor, R.id.action_save);
        MusicMetadata tags = new MusicMetadata(editor, file.getPath());
        tags.open();
        assertEquals("New title", tags.getText("TIT2"));
        assertEquals("New artist", tags.getText("TPE1"));
        assertEquals("2001", tags.getText("TYER"));
        // The genre text is expected back in TCON unchanged, with the number form and parentheses
        // kept.
        assertEquals("(-1)", tags.getText("TCON"));
    }

    /** An older song with only an ID3v1.0 tag, which holds no track number. */
    @Test
    public void mp3EditorSavesASongWithOnlyAnId3v1Tag() throws Exception {
        File file = new File(folder.getRoot(), "v1.mp3");
        byte[] v1 = new byte[128];
        // The eleven bytes hold TAG and the title, all other trailer bytes stay zero, and no ID3v2
        // tag comes before the audio.
        System.arraycopy("TAGV1 title".getBytes("ISO-8859-1"), 0, v1, 0, 11);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Mp3TagsTest.AUDIO);
        out.write(v1);
        Files.write(file.toPath(), out.toByteArray());
        Activity editor = open(scanned(file), false);
        ((EditText) editor.findViewById(R.id.id3_title_edit)).setText("New title");
        save(editor, R.id.action_save);
        MusicMetadata tags = new MusicMetadata(editor, file.getPath());
        tags.open();
        // The new title is read back through getText("TIT2"), even though the file started with
        // only an ID3v1 tag.
        assertEquals("New title", tags.getText("TIT2"));
    }

    /** Saves through the menu item and waits for the background write to end in a new toast. */
    private static String saveFailing(Activity editor, int saveItem) throws Exception {
        // Toasts are counted before saving, so only a toast shown by this save ends the wait.
        int shown = ShadowToast.shownToastCount();
        editor.onOptionsItemSelected(new RoboMenuItem(saveItem));
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when no new toast appears within about four seconds, which makes the
        // caller's assertEquals fail and show the expected message.
        return ShadowToast.shownToastCount() == shown ? null : ShadowToast.getTextOfLatestToast();
    }

    /** A song of each format on a card that is taken out while its editor is open. */
    @Test
    public void eachEditorSaysSoWhenTheFileCannotBeWrittenAndKeepsTheEdits() throws Exception {
        // Each song gets its own folder, so the file and then its emptied folder can both be
        // deleted, as when the card is removed.
        folder.newFolder("mp3");
        folder.newFolder("m4a");
        folder.newFolder("flac");
        File[] songs = {Mp3TagsTest.mp3(new File(folder.getRoot(), "mp3/song.mp3")),
                fixture("/tageditor/tone.m4a", "m4a/tone.m4a"), fixture("/tageditor/tone.flac", "flac/tone.flac")};
        // One row per song, in the order of songs: the title, artist and year field ids, then the
        // save id of that format's editor.
        int[][] ids = {{R.id.id3_title_edit, R.id.id3_artist_edit, R.id.id3_year_edit, R.id.action_save},
                {R.id.title_edit, R.id.artist_edit_opt, R.id.year_edit_opt, R.id.tag_save_button},
                {R.id.titletxt, R.id.artisttxt, R.id.yeartxt, R.id.save}};
        for (int i = 0; i < songs.length; i++) {
            Activity editor = open(scanned(songs[i]), false);
            edit(editor, ids[i][0], ids[i][1], ids[i][2]);
            // The file goes away only after the editor has opened and been edited, so only the
            // write can fail.
            songs[i].delete();
            // File.delete removes a directory only when it is empty, which holds here because each
            // folder held one song.
            songs[i].getParentFile().delete();
            assertEquals(editor.getString(R.string.tag_write_err), saveFailing(editor, ids[i][3]));
            // A failed write must leave the editor open, with the typed title still in its field.
            assertFalse(editor.isFinishing());
            assertEquals("New title", ((EditText) editor.findViewById(ids[i][0])).getText().toString());
        }
    }

    /** A new picture for an album of each format, one of whose songs is on a card that is taken out meanwhile. */
    @Test
    public void eachEditorSaysSoWhenATrackOfTheAlbumCannotTakeThePicture() throws Exception {
        File cover = fixture("/tageditor/cover.png", "cover.png");
        byte[] picture = Files.readAllBytes(cover.toPath());
        folder.newFolder("card");
        File mp3 = Mp3TagsTest.mp3(new File(folder.getRoot(), "a.mp3"));
        File[] gone = {Mp3TagsTest.mp3(new File(folder.getRoot(), "card/b.mp3")),
                fixture("/tageditor/tone.m4a", "card/b.m4a"), fixture("/tageditor/tone.flac", "card/b.flac")};
        File m4a = fixture("/tageditor/tone.m4a", "a.m4a");
        File flac = fixture("/tageditor/tone.flac", "a.flac");
        // Both FLAC files get the same album value, so the one on the card belongs to the same
        // album as a.flac.
        for (File track : new File[] {flac, gone[2]}) {
            HashMap<FieldKey, Object> tags = new HashMap<>();
            tags.put(FieldKey.ALBUM, "One album".getBytes());
            new AudioTagEditor(track.getPath()).update(tags);
        }
        // What picking a picture leaves in each editor.
        Activity mp3Editor = open(scanned(mp3), false);
        // artJpegBytes is private, so reflection sets it to what picking a picture would leave.
        java.lang.reflect.Field art = ID3EditActivity.class.getDeclaredField("artJpegBytes");
        art.setAccessible(true);
        art.set(mp3Editor, Frame.buildCommentBody(picture, "image/jpeg"));
        M4AEditActivity m4aEditor = (M4AEditActivity) open(scanned(m4a), false);
        m4aEditor.artworkPath = cover.getPath();
        m4aEditor.artworkData = picture;
        FlacEditActivity flacEditor = (FlacEditActivity) open(scanned(flac), false);
        flacEditor.imagePath = cover.getPath();
        flacEditor.imageData = Frame.buildCommentBody(picture, "image/png");
        // The three card songs are deleted after every editor has opened, so only the album-wide
        // picture write can fail.
        for (File track : gone) {
            track.delete();
        }
        // Each editor is expected to show the write-error text rather than finish.
        assertEquals(mp3Editor.getString(R.string.tag_write_err), saveFailing(mp3Editor, R.id.action_save));
        assertEquals(m4aEditor.getString(R.string.tag_write_err), saveFailing(m4aEditor, R.id.tag_save_button));
        assertEquals(flacEditor.getString(R.string.tag_write_err), saveFailing(flacEditor, R.id.save));
    }

    @Test
    public void flacEditorSavesTitleArtistYear() throws Exception {
        File file = fixture("/tageditor/tone.flac", "tone.flac");
        Activity editor = open(scanned(file), false);
        assertTrue(editor instanceof FlacEditActivity);
        edit(editor, R.id.titletxt, R.id.artisttxt, R.id.yeartxt);
        save(editor, R.id.save);
        AudioTagEditor tags = new AudioTagEditor(file.getPath());
        assertEquals("New title", new String(tags.getTagData().getTitle()));
        assertEquals("New artist", new String(tags.getTagData().getArtist()));
        assertEquals("2001", new String(tags.getTagData().getYear()));
    }

    @Test
    public void flacCoverGoesIntoEveryTrackOfTheAlbum() throws Exception {
        // Two copies of one fixture are tagged with the same album, so the cover save is expected
        // to reach both.
        File[] album = {fixture("/tageditor/tone.flac", "a.flac"), fixture("/tageditor/tone.flac", "b.flac")};
        for (File track : album) {
            HashMap<FieldKey, Object> tags = new HashMap<>();
            tags.put(FieldKey.ALBUM, "One album".getBytes());
            new AudioTagEditor(track.getPath()).update(tags);
        }
        File cover = File.createTempFile("cover", ".png");
        try (InputStream in = EditorsTest.class.getResourceAsStream("/tageditor/cover.png")) {
            Files.copy(in, cover.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        byte[] picture = Files.readAllBytes(cover.toPath());
        FlacEditActivity editor = (FlacEditActivity) open(scanned(album[0]), false);
        // What picking a picture leaves in the editor.
        editor.imagePath = cover.getPath();
        editor.imageData = Frame.buildCommentBody(picture, "image/png");
        save(editor, R.id.save);
        for (File track : album) {
            // Each track's first picture must equal the PNG file's bytes exactly, both for the
            // track opened in the editor and for its album mate.
            assertArrayEquals(picture, AudioFileIO.read(track).getTag().getFirstArtwork().getBinaryData());
        }
    }

    @Test
    public void m4aEditorSavesTitleArtistYearAndAClearedTrack() throws Exception {
        File file = fixture("/tageditor/tone.m4a", "tone.m4a");
        // A song with a track number, which is cleared below.
        org.jaudiotagger.audio.AudioFile audio = AudioFileIO.read(file);
        // A track number is set with jaudiotagger so that clearing the field has something to
        // remove.
        audio.getTag().setField(FieldKey.TRACK, "5");
        audio.commit();
        Activity editor = open(scanned(file), false);
        assertTrue(editor instanceof M4AEditActivity);
        edit(editor, R.id.title_edit, R.id.artist_edit_opt, R.id.year_edit_opt);
        ((EditText) editor.findViewById(R.id.track_edit)).setText("");
        save(editor, R.id.tag_save_button);
        M4aReader tags = new M4aReader(file.getPath());
        // Title and artist are compared as bytes decoded with the platform charset, and the year
        // as a string; each is looked up by its atom id given in hex.
        assertEquals("New title", new String(tags.readAtomBytes("A96E616D")));
        assertEquals("New artist", new String(tags.readAtomBytes("A9415254")));
        assertEquals("2001", tags.readAtomString("A9646179"));
        // jaudiotagger's getFirst gives an empty string here, meaning the save left no track
        // number.
        assertEquals("", AudioFileIO.read(file).getTag().getFirst(FieldKey.TRACK));
    }

    @Test
    public void lyricsOnlyModeShowsOnlyTheLyricsAndSavesThem() throws Exception {
        File file = Mp3TagsTest.mp3(new File(folder.getRoot(), "words.mp3"));
        Activity editor = open(scanned(file), true);
        // In lyrics-only mode the title row is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.id3_title_layout).getVisibility());
        // A line whose words hold brackets too.
        ((EditText) editor.findViewById(R.id.id3_lyrics_show)).setText("[00:01.00]one [live]\n[00:02.00]two");
        save(editor, R.id.action_save);
        String[] lyrics = new LRCUtils().getLyrics(editor, file.getPath());
        // The bracketed word stays part of the line text, and a newline is added after the last
        // line.
        assertEquals("[00:01.00]one [live]\n[00:02.00]two\n", lyrics[1]);
        assertEquals("true", lyrics[2]);
    }

    @Test
    public void yearWithLettersOrTooManyDigitsIsRefused() throws Exception {
        File file = fixture("/tageditor/tone.flac", "year.flac");
        Activity editor = open(scanned(file), false);
        ((EditText) editor.findViewById(R.id.yeartxt)).setText("20a1");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The refusal happens synchronously: the editor stays open right after the menu call, and
        // the file's year stays empty. A five-digit year is expected to make validateYear return
        // 10.
        assertTrue(!editor.isFinishing());
        assertEquals("", new String(new AudioTagEditor(file.getPath()).getTagData().getYear()));
        assertEquals(10, TagUtils.validateYear("20011"));
    }

    @Test
    public void shiftJisArtistReadsRightFirstAndThePickFillsTheArtist() throws Exception {
        String artist = "東京の夜空に輝く星たちの歌";
        // The Shift_JIS bytes are stored as an ISO-8859-1 TPE1 body, so read as that charset they
        // would not match the artist.
        File file = Mp3TagsTest.mp3(new File(folder.getRoot(), "sjis.mp3"), artist.getBytes("Shift_JIS"));
        Activity editor = open(scanned(file), false);
        // The rotate button opens a dialog whose preview list holds DecodedText readings, and item
        // 3 of the first entry is expected to be the artist as written.
        editor.findViewById(R.id.id3_btn_rotate).performClick();
        ListView readings = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.preview);
        assertEquals(artist, ((DecodedText) readings.getItemAtPosition(0)).getItem(3));
        // Clicking the first reading is expected to copy it into the artist field.
        readings.performItemClick(null, 0, 0);
        assertEquals(artist, ((EditText) editor.findViewById(R.id.id3_artist_edit)).getText().toString());
    }
}
