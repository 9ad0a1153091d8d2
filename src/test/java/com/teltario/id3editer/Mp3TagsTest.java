/*
 * Builds small MP3 files byte by byte and checks that MusicMetadata, the lyrics helpers and the
 * ID3v1 fallback read and write them as expected. mp3() lays out a synchsafe-sized ID3v2 header,
 * three text frames with zero padding, the silent AUDIO frames and a 128-byte ID3v1.1 trailer.
 * audioOf() finds the audio again from the header's size, so each test can assert that saving left
 * the audio bytes untouched. The tests edit through one opened instance, call invalidate(), then
 * open a fresh instance to read back.
 */
package com.teltario.id3editer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.id3editer.id3common.LyricsLoader;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.id3editer.id3v2.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MP3 tags through the project's own ID3v2 reader and writer, as the MP3 editor saves them. */
@RunWith(RobolectricTestRunner.class)
public class Mp3TagsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Four MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each) of silence. */
    public static final byte[] AUDIO = new byte[4 * 417];
    static {
        // Only the first three bytes of each 417-byte frame are set, forming the MPEG header, and
        // the rest stays zero.
        for (int i = 0; i < AUDIO.length; i += 417) {
            AUDIO[i] = (byte) 0xFF;
            AUDIO[i + 1] = (byte) 0xFB;
            AUDIO[i + 2] = (byte) 0x90;
        }
    }

    /** One frame; version 4 writes the size synchsafe (7 bits a byte). */
    static void frame(ByteArrayOutputStream out, String id, byte[] body, int version) {
        // The size goes in the last two of the four size bytes. For a 201-byte body, version 3
        // writes 0 and 201, while version 4 writes 1 and 73, which a synchsafe reader turns back
        // into 1*128+73 = 201 but a plain reader would read as 329. This split holds bodies below
        // 65536 for version 3 and below 16384 for version 4.
        int bits = version >= 4 ? 7 : 8;
        out.write(id.getBytes(), 0, 4);
        // Four size bytes and two zero flag bytes follow the four-byte id, giving the fixed
        // ten-byte frame header.
        out.write(new byte[] {0, 0, (byte) (body.length >> bits), (byte) (body.length & ((1 << bits) - 1)), 0, 0}, 0, 6);
        out.write(body, 0, body.length);
    }

    /** ID3v2.3 with TIT2/TPE1/TYER, some padding, the audio, and an ID3v1.1 trailer. */
    public static File mp3(File file) throws Exception {
        return mp3(file, "Old artist".getBytes("ISO-8859-1"));
    }

    /** The same with the artist's bytes in TPE1 as ISO-8859-1 text, as legacy taggers wrote them. */
    public static File mp3(File file, byte[] artist) throws Exception {
        return mp3(file, artist, 3);
    }

    static File mp3(File file, byte[] artist, int version) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Each text body starts with a zero encoding byte, which marks ISO-8859-1 text.
        frame(frames, "TIT2", "\0Old title".getBytes("ISO-8859-1"), version);
        byte[] tpe1 = new byte[artist.length + 1];
        // The artist bytes go in unconverted after that encoding byte, so bytes in any charset are
        // stored as if they were ISO-8859-1.
        System.arraycopy(artist, 0, tpe1, 1, artist.length);
        frame(frames, "TPE1", tpe1, version);
        frame(frames, "TYER", ("\0" + "1999").getBytes("ISO-8859-1"), version);
        // Twenty zero bytes of padding follow the frames and count toward the tag size.
        frames.write(new byte[20], 0, 20);
        int size = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the default artist the frames take 20 + 21 + 15 bytes, and with 20 bytes of padding
        // the size is 76. That is written as synchsafe bytes 0 and 76 after a zero flag byte, a
        // form that holds sizes below 16384.
        out.write(new byte[] {'I', 'D', '3', (byte) version, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)}, 0, 10);
        frames.writeTo(out);
        out.write(AUDIO, 0, AUDIO.length);
        // ID3v1.1 layout: TAG at 0, the title from 3, the year from 93, a zero at 125, track 7 at
        // 126 and genre 17 at 127.
        byte[] v1 = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, v1, 0, 3);
        System.arraycopy("V1 title".getBytes(), 0, v1, 3, 8);
        System.arraycopy("2002".getBytes(), 0, v1, 93, 4);
        v1[126] = 7;
        v1[127] = 17;
        out.write(v1, 0, 128);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The bytes after the ID3v2 tag, without the ID3v1 trailer. */
    static byte[] audioOf(File file) throws Exception {
        byte[] d = Files.readAllBytes(file.toPath());
        // Decodes the synchsafe size from bytes 6 to 9 and adds the ten header bytes; for the
        // default file that gives 10 + 76 = 86, where AUDIO starts.
        int tag = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        return Arrays.copyOfRange(d, tag, d.length - 128);
    }

    static MusicMetadata open(File file) throws Exception {
        MusicMetadata tags = new MusicMetadata(RuntimeEnvironment.getApplication(), file.getPath());
        tags.open();
        return tags;
    }

    @Test
    public void editedTagsAndCoverReadBackWithAudioUnchanged() throws Exception {
        File file = mp3(folder.newFile("song.mp3"));
        MusicMetadata tags = open(file);
        tags.setText("TIT2", "新しい歌");
        tags.setText("TPE1", "Artist");
        tags.setText("TYER", "2001");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        tags.setFrameBytes("APIC", Frame.buildCommentBody(jpeg, "image/jpeg"));
        // The read-back below opens a new instance, so it relies on invalidate() having written
        // the edits to the file.
        tags.invalidate();

        MusicMetadata read = open(file);
        assertEquals("新しい歌", read.getText("TIT2"));
        assertEquals("Artist", read.getText("TPE1"));
        assertEquals("2001", read.getText("TYER"));
        byte[] apic = read.getFrameBytes("APIC");
        // The JPEG is expected at the end of the stored APIC body, and the bytes before it are not
        // checked.
        assertArrayEquals(jpeg, Arrays.copyOfRange(apic, apic.length - jpeg.length, apic.length));
        assertArrayEquals(AUDIO, audioOf(file));
        assertEquals("V1 title", new String(read.getImage()));
    }

    @Test
    public void id3v1TagFillsInWithoutAnId3v2Tag() throws Exception {
        File file = folder.newFile("v1.mp3");
        byte[] d = Files.readAllBytes(mp3(folder.newFile("x.mp3")).toPath());
        // Keeps only the audio and the ID3v1 trailer, dropping the ten header bytes and 76 tag
        // bytes, so the file has no ID3v2 tag.
        Files.write(file.toPath(), Arrays.copyOfRange(d, d.length - 128 - AUDIO.length, d.length));
        MusicMetadata tags = open(file);
        assertEquals("V1 title", new String(tags.getImage()));
        assertEquals("2002", tags.getYear());
        // The expected values come from the trailer: track byte 7 gives "7", and genre 17 resolves
        // to "Rock".
        assertEquals("7", tags.getAlbum());
        assertEquals("Rock", new String(tags.getArtwork()));
        assertEquals("Rock", TagUtils.resolveGenreName("(17)"));
    }

    @Test
    public void timedLyricsAreSavedAsSyltAndReadBack() throws Exception {
        File file = mp3(folder.newFile("lyrics.mp3"));
        LyricsLoader lyrics = new LyricsLoader();
        // The lines are given out of time order, and the read-back expects them sorted by
        // timestamp with a trailing newline.
        lyrics.parseLyrics("[00:02.00]second line\n[00:01.00]first line");
        MusicMetadata tags = open(file);
        tags.setLyrics("SYLT", Frame.buildLyricsBytes(lyrics.getLyricLines(), lyrics.hasTimedLines()));
        tags.invalidate();

        String[] read = new LRCUtils().getLyrics(RuntimeEnvironment.getApplication(), file.getPath());
        // Lyrics read from the tag come back with an empty path, unlike the sidecar test where the
        // first element is the .lrc path, and "true" in the third element marks them as timed.
        assertEquals("", read[0]);
        assertEquals("[00:01.00]first line\n[00:02.00]second line\n", read[1]);
        assertEquals("true", read[2]);
        assertArrayEquals(AUDIO, audioOf(file));
    }

    @Test
    public void sidecarLrcIsWrittenOnceAndReadAsTimedLines() throws Exception {
        File file = folder.newFile("plain.mp3");
        Files.write(file.toPath(), AUDIO);
        LyricsLoader.saveLyrics(file.getPath(), null, "[00:03.50]b\n[00:01.00]a\n");
        // The second save with different text must not replace the first, because the read below
        // still expects the first lyrics.
        LyricsLoader.saveLyrics(file.getPath(), null, "ignored");
        String[] read = new LRCUtils().getLyrics(RuntimeEnvironment.getApplication(), file.getPath());
        // The sidecar sits beside the song, with the same name and the extension changed to .lrc.
        assertEquals(new File(folder.getRoot(), "plain.lrc").getPath(), read[0]);
        assertEquals("[00:01.00]a\n[00:03.50]b\n", read[1]);
        assertEquals("true", read[2]);
        assertEquals("[00:01.00]a\n[00:03.50]b\n", new LRCUtils().readLRCtoString("[00:03.50]b\n[00:01.00]a"));
    }

    @Test
    public void id3v24FrameSizesAreSynchsafe() throws Exception {
        // A 200-character artist makes a 201-byte TPE1 body, more than 127, so the version 4 size
        // needs both bytes and a reader using plain sizes would misplace the frames that follow.
        String artist = new String(new char[200]).replace('\0', 'x');
        File file = mp3(folder.newFile("v24.mp3"), artist.getBytes("ISO-8859-1"), 4);
        MusicMetadata tags = open(file);
        assertEquals(artist, tags.getText("TPE1"));
        tags.setText("TIT2", "New title");
        tags.invalidate();
        MusicMetadata read = open(file);
        assertEquals(artist, read.getText("TPE1"));
        assertEquals("New title", read.getText("TIT2"));
        assertEquals("1999", read.getText("TYER"));
        assertArrayEquals(AUDIO, audioOf(file));
    }
}
