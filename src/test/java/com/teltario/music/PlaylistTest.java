package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.ui.dialogs.CreatePlaylist;
import com.teltario.music.ui.dialogs.RenamePlaylist;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlists on the songs of TestLibrary: the name dialogs, the editor and the add-songs picker. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private Application app;
    private MusicDatabase database;

    @Before
    public void scan() throws Exception {
        TestLibrary.scan(music.getRoot());
        app = RuntimeEnvironment.getApplication();
        database = MusicDatabase.getInstance(app);
    }

    /** Types the name into the shown dialog of the activity and presses its OK button. */
    private static void enterName(Activity activity, String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(dialog).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(AlertDialog dialog) {
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = database.queryPlaylists();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void createPlaylistReturnsTheNewPlaylist() {
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class).setup().get();
        enterName(create, "Road");
        assertTrue(create.isFinishing());
        Intent result = shadowOf(create).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("Road", result.getStringExtra("playlist_name"));
        assertEquals("Road", database.getPlaylistName(result.getLongExtra("playlist_id", -1)));
    }

    @Test
    public void anEmptyNameIsRefused() {
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class).setup().get();
        enterName(create, "  ");
        assertFalse(create.isFinishing());
        assertEquals(List.of(), playlistNames());
    }

    @Test
    public void renamingToAUsedNameShowsNameExistsAndKeepsTheOldName() {
        database.createPlaylist("Road");
        long id = database.createPlaylist("Home");
        RenamePlaylist rename = Robolectric.buildActivity(RenamePlaylist.class,
                new Intent(app, RenamePlaylist.class).putExtra("rename", id)).setup().get();
        assertEquals("Home", findEdit(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
        enterName(rename, "Road");
        assertEquals(app.getString(R.string.msg_name_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Home", database.getPlaylistName(id));
    }

    @Test
    public void renamingAMediaLibraryPlaylistRenamesItThere() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        new PlaylistLoader(app).loadInBackground();
        Cursor cursor = database.queryPlaylists();
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex("playlist_id"));
        cursor.close();

        RenamePlaylist rename = Robolectric.buildActivity(RenamePlaylist.class,
                new Intent(app, RenamePlaylist.class).putExtra("rename", id)).setup().get();
        enterName(rename, "Best");
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The loader syncs the media library's names back; the new name stays.
        new PlaylistLoader(app).loadInBackground();
        assertEquals(List.of("Best"), playlistNames());
        assertTrue(MusicDatabase.existsInMediaStore(app, "Best"));
    }
}
