package com.teltario.music;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.host.Host;
import com.teltario.music.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * A scanned music folder for the tests: First/one.mp3 (One, Ann, Rock), First/two.mp3 (Two, Ann,
 * no genre) and Second/three.mp3 (Three, Bob, Jazz, composer Cole), newest last. The app's
 * singletons are dropped first, since each test has its own application.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    public static void scan(File root) throws Exception {
        drop(MusicDatabase.class, "instance");
        drop(PreferenceStore.class, "sInstance");
        song(new File(root, "First/one.mp3"), "One", "Ann", "First", "Rock", null, 1);
        song(new File(root, "First/two.mp3"), "Two", "Ann", "First", null, null, 2);
        song(new File(root, "Second/three.mp3"), "Three", "Bob", "Second", "Jazz", "Cole", 3);
        Host.start(root);
    }

    private static void drop(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** About a second of silent MPEG-1 layer III frames. */
    public static void song(File file) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
    }

    /** About a second of silent MPEG frames, tagged. */
    private static void song(File file, String title, String artist, String album, String genre, String composer,
            int age) throws Exception {
        song(file);
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        if (genre != null) {
            tag.setField(FieldKey.GENRE, genre);
        }
        if (composer != null) {
            tag.setField(FieldKey.COMPOSER, composer);
        }
        audio.commit();
        file.setLastModified(age * 1000000L);
    }
}
