/*
 * Writes FLAC and M4A tags with AudioTagEditor and M4aReader, then checks them through those
 * classes and jaudiotagger. flacAudio() and m4aAudio() walk the container layout to cut out the
 * audio bytes. These are taken before each write and compared after it, so a tag rewrite that
 * alters or moves the audio fails.
 */
package com.teltario.ideditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.ideditor.tag.AudioTagEditor;
import com.teltario.m4a.M4aReader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FLAC and M4A tags written through the editors' tag classes and read back from the file. */
@RunWith(RobolectricTestRunner.class)
public class TagFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies a classpath fixture into the folder under the same name; newFile fails if that name
     * already exists there.
     */
    static File copyFixture(TemporaryFolder folder, String name) throws Exception {
        File file = folder.newFile(name);
        try (InputStream in = TagFilesTest.class.getResourceAsStream("/tageditor/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The FLAC frames after the metadata blocks. */
    static byte[] flacAudio(File file) throws Exception {
        byte[] d = Files.readAllBytes(file.toPath());
        // Skips the four-byte stream marker. Each metadata block header is one byte, with the
        // last-block flag in bit 7, followed by a 24-bit big-endian body length.
        int i = 4;
        boolean last;
        do {
            last = (d[i] & 0x80) != 0;
            // Steps past header and body; a first block of length 34 moves i from 4 to 42. The
            // loop stops after the block flagged last, leaving i at the first audio frame.
            i += 4 + (((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff));
        } while (!last);
        return Arrays.copyOfRange(d, i, d.length);
    }

    /** The body of the top-level mdat atom. */
    static byte[] m4aAudio(File file) throws Exception {
        byte[] d = Files.readAllBytes(file.toPath());
        // Steps through top-level atoms by their 32-bit big-endian size, which counts the eight
        // header bytes, and checks each four-byte type.
        for (int i = 0; i + 8 <= d.length; ) {
            int size = ((d[i] & 0xff) << 24) | ((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            if (new String(d, i + 4, 4, "ISO-8859-1").equals("mdat")) {
                // The body runs from just after the size and type fields to the atom's end.
                return Arrays.copyOfRange(d, i + 8, i + size);
            }
            i += size;
        }
        throw new AssertionError("no mdat");
    }

    @Test
    public void flacTagsAndCoverAreWrittenAndReadBack() throws Exception {
        File flac = copyFixture(folder, "tone.flac");
        File cover = copyFixture(folder, "cover.png");
        byte[] audio = flacAudio(flac);
        HashMap<FieldKey, Object> map = new HashMap<>();
        // The map mixes value types: title and artist as UTF-8 bytes, the year as a string and the
        // cover as a file path.
        map.put(FieldKey.TITLE, "新しい歌".getBytes("UTF-8"));
        map.put(FieldKey.ARTIST, "Artist".getBytes("UTF-8"));
        map.put(FieldKey.YEAR, "2001");
        map.put(FieldKey.COVER_ART, cover.getPath());
        new AudioTagEditor(flac.getPath()).update(map);

        Id3TagData read = new AudioTagEditor(flac.getPath()).getTagData();
        assertEquals("新しい歌", new String(read.getTitle(), "UTF-8"));
        assertEquals("Artist", new String(read.getArtist()));
        assertEquals("2001", new String(read.getYear()));
        // The cover is read back through jaudiotagger and must equal the PNG file byte for byte.
        assertArrayEquals(Files.readAllBytes(cover.toPath()),
                AudioFileIO.read(flac).getTag().getFirstArtwork().getBinaryData());
        assertArrayEquals(audio, flacAudio(flac));
    }

    @Test
    public void m4aTagsAndCoverAreWrittenAndReadBack() throws Exception {
        File m4a = copyFixture(folder, "tone.m4a");
        File cover = copyFixture(folder, "cover.png");
        byte[] audio = m4aAudio(m4a);
        // The fixture's starting title is checked first, so the later assertion shows that the
        // title changed.
        assertEquals("Old", new String(new M4aReader(m4a.getPath()).readAtomBytes("A96E616D"), "UTF-8"));
        HashMap<FieldKey, Object> map = new HashMap<>();
        map.put(FieldKey.TITLE, "新しい歌".getBytes("UTF-8"));
        map.put(FieldKey.ARTIST, "Artist".getBytes("UTF-8"));
        map.put(FieldKey.YEAR, "2001");
        M4aReader writer = new M4aReader(m4a.getPath());
        // Tags and cover go through one writer instance, then a fresh reader reads the file from
        // disk.
        writer.writeTags(map);
        writer.writeCoverArt(cover.getPath());

        M4aReader read = new M4aReader(m4a.getPath());
        assertEquals("新しい歌", new String(read.readAtomBytes("A96E616D"), "UTF-8"));
        assertEquals("Artist", new String(read.readAtomBytes("A9415254"), "UTF-8"));
        assertEquals("2001", read.readAtomString("A9646179"));
        // The cover atom is checked only for its length, with the PNG's size as the lower bound.
        assertTrue(read.readAtomBytes("636F7672").length >= Files.readAllBytes(cover.toPath()).length);
        assertArrayEquals(audio, m4aAudio(m4a));
    }
}
