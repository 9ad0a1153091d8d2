package com.teltario.id3editer.data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the ID3v1 / ID3v1.1 tag: the last 128 bytes of the file, "TAG", title 30, artist 30,
 * album 30, year 4, comment 30 (byte 28 zero and byte 29 the track number in v1.1) and a genre
 * index into genreNames. Text fields come back as their raw bytes, since v1 names no charset.
 */
public final class Mp3Info {

    /** The ID3v1 genres (0..79) followed by the Winamp extensions. */
    public static final String[] genreNames = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz",
        "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
        "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno",
        "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
        "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock",
        "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
        "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance",
        "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap",
        "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave",
        "Showtunes", "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro",
        "Musical", "Rock & Roll", "Hard Rock", "Folk", "Folk-Rock", "National Folk", "Swing",
        "Fast Fusion", "Bebob", "Latin", "Revival", "Celtic", "Bluegrass", "Avantgarde",
        "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock",
        "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera",
        "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire",
        "Slow Jam", "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul",
        "Freestyle", "Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall",
        "Goa", "Drum & Bass", "Club-House", "Hardcore", "Terror", "Indie", "BritPop", "Afro-Punk",
        "Polsk Punk", "Beat", "Christian Gangsta Rap", "Heavy Metal", "Black Metal", "Crossover",
        "Contemporary Christian", "Christian Rock", "Merengue", "Salsa", "Thrash Metal", "Anime",
        "JPop", "Synthpop"
    };

    private final String filePath;
    private byte[] tag;

    public Mp3Info(String filePath) {
        this.filePath = filePath;
    }

    /** Reads the trailer; false when the file is shorter than 128 bytes or has no "TAG". */
    public boolean readTag() throws IOException {
        tag = null;
        RandomAccessFile raf = new RandomAccessFile(filePath, "r");
        try {
            if (raf.length() < 128) {
                return false;
            }
            byte[] b = new byte[128];
            raf.seek(raf.length() - 128);
            raf.readFully(b);
            if (b[0] != 'T' || b[1] != 'A' || b[2] != 'G') {
                return false;
            }
            tag = b;
            return true;
        } finally {
            raf.close();
        }
    }

    /** The field's bytes up to the first NUL; trim also drops trailing spaces. Null without a tag. */
    private byte[] field(int offset, int length, boolean trim) {
        if (tag == null) {
            return null;
        }
        int end = offset;
        while (end < offset + length && tag[end] != 0) {
            end++;
        }
        while (trim && end > offset && tag[end - 1] == ' ') {
            end--;
        }
        return Arrays.copyOfRange(tag, offset, end);
    }

    /** Title bytes. */
    public byte[] getImage(boolean trim) {
        return field(3, 30, trim);
    }

    /** Artist bytes. */
    public byte[] getThumbnail(boolean trim) {
        return field(33, 30, trim);
    }

    /** Album bytes. */
    public byte[] getFullImage(boolean trim) {
        return field(63, 30, trim);
    }

    /** The genre's name from genreNames, empty for an index past the table (255 = none). */
    public byte[] getArtwork() {
        if (tag == null) {
            return null;
        }
        int genre = tag[127] & 0xff;
        return genre < genreNames.length ? genreNames[genre].getBytes(Charset.forName("ISO-8859-1")) : new byte[0];
    }

    public String getYear() {
        byte[] year = field(93, 4, true);
        return year == null ? null : new String(year, Charset.forName("ISO-8859-1"));
    }

    /** The ID3v1.1 track number, or null when the comment takes all 30 bytes. */
    public String getAlbum() {
        if (tag == null || tag[125] != 0 || tag[126] == 0) {
            return null;
        }
        return String.valueOf(tag[126] & 0xff);
    }
}
