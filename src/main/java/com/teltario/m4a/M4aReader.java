/*
 * Reads an M4A/MP4 file fully into memory, walks its atom tree and records where the selected
 * metadata atoms and the chunk offset table lie. Those records let readAtomString and
 * readAtomBytes slice values straight from the in-memory bytes. Writing takes a separate path:
 * update reopens the file from filePath with jaudiotagger, sets the requested fields and writes
 * the file back, so writes never use fileData. The shared skipTagFields flag chooses between a
 * full tag write and a cover-only write, so each public write method sets it before calling
 * update. clear() drops the buffers but keeps filePath, so writes still work afterwards.
 */
package com.teltario.m4a;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.ideditor.tag.RawTagFields;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.mp4.field.Mp4TrackField;

public final class M4aReader {

    private String TAG = "M4A";
    private boolean DEBUG = false;
    private byte[] fileData;
    private String filePath;
    private AtomIndex atomIndex;
    private List<Integer> rootAtomOffsets;
    private List<Integer> moovOffsets;
    private List<Integer> udtaOffsets;
    private List<Integer> metaOffsets;
    private List<Integer> ilstOffsets;
    private AtomInfo chunkOffsetAtom;
    String[] topLevelAtoms = new String[] {
            "ftyp", "moov", "free", "mdat"
    };

    String[] containerAtoms = new String[] {
            "moov", "udta", "meta", "ilst"
    };

    String[] trackAtoms = new String[] {
            "trak", "mdia", "minf", "stbl"
    };

    private byte[] titleBytes = null;
    private byte[] artistBytes = null;
    private byte[] albumBytes = null;
    private byte[] albumArtistBytes = null;
    private byte[] yearBytes = null;
    private byte[] lyricsBytes = null;
    private byte[] genreBytes = null;
    private byte[] composerBytes = null;
    private byte[] trackBytes = null;
    private boolean skipTagFields = false;

    public M4aReader(String filePath) {
        try {
            // Any exception below is logged and swallowed, so the constructor never throws and
            // callers can't tell a failed read from an unparsed file.
            fileData = M4aUtils.readFile(filePath);
            this.filePath = filePath;
            atomIndex = new AtomIndex();
            rootAtomOffsets = new ArrayList<Integer>();
            moovOffsets = new ArrayList<Integer>();
            udtaOffsets = new ArrayList<Integer>();
            metaOffsets = new ArrayList<Integer>();
            ilstOffsets = new ArrayList<Integer>();

            if(fileData != null) {
                // Bytes 4 to 10 are the first atom's type plus the first three bytes of its brand.
                // Only the two listed brands are parsed, and any other file leaves every atom
                // unindexed.
                String m4aTest = new String(Arrays.copyOfRange(fileData, 4, 11));
                if(m4aTest.equals("ftypM4A") || m4aTest.equals("ftypmp4")) {
                    parseAtoms("", fileData, 0, fileData.length);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "M4AReader, e = " + e.toString());
        }
    }

    /**
     * Walks the sibling atoms in data from start over len bytes. It records each atom's offset in
     * the list for its container path and recurses into known container and track atoms. parent is
     * the dotted path of the enclosing atoms, for example "moov.udta.", and an empty string means
     * top level.
     */
    private void parseAtoms(String parent, byte[] data, int start, int len) {
        // Iterate over sibling fields
        for(int fieldPos = start, nextPos; fieldPos < (start + len);
                fieldPos = nextPos) {
            // Calculate metadata
            if (fieldPos < 0 || fieldPos > data.length - 8) {
                // Stops when fewer than 8 bytes remain for a size-and-name header, so a truncated
                // file ends the walk instead of throwing.
                break;
            }
            int fieldSize = M4aUtils.readBigEndianInt(data, fieldPos);
            // A size below 8 can't hold the header, and a size past the end of data can't be
            // sliced. Either one ends this level of the walk, because nextPos would otherwise not
            // advance safely.
            if (fieldSize < 8 || fieldSize > data.length - fieldPos) {
                break;
            }

            byte[] fieldNameRaw = Arrays.copyOfRange(data, fieldPos + 4,
                    fieldPos + 8);
            String fieldName = new String(fieldNameRaw);
            nextPos = fieldPos + fieldSize;

            // The name in the same hex form as the AtomIndex keys, for example bytes 1F 00 AB CD
            // give "1F00ABCD".
            String hexPos = M4aUtils.toHex(fieldNameRaw);

            //Get root offset
            if(parent.equals("")) {
                rootAtomOffsets.add(fieldPos);
            } else if(parent.equals("moov.")) {
                moovOffsets.add(fieldPos);
            } else if(parent.equals("moov.udta.")) {
                udtaOffsets.add(fieldPos);
            } else if(parent.equals("moov.udta.meta.")) {
                metaOffsets.add(fieldPos);
            } else if(parent.equals("moov.udta.meta.ilst.")) {
                ilstOffsets.add(fieldPos);
            }

            /*Log atoms*/
            if (DEBUG) {
                System.out.println("  <" + parent + fieldName + "> size:"
                        + fieldSize + ", offset:" + fieldPos);
            }

            // Child
            if (Arrays.asList(containerAtoms).contains(fieldName)) {
                // Container children start after the 8-byte header, and for meta after 12 bytes.
                // For meta at offset 100 with size 200, children are read from 112 for 188 bytes,
                // which ends at 300.
                int offset = 8;

                // meta carries 4 extra version/flags bytes after its header
                if (fieldName.equals("meta")) {
                    offset += 4;
                }

                parseAtoms(parent + fieldName + ".",
                        data, fieldPos + offset, fieldSize - 12);

            } else if (Arrays.asList(trackAtoms).contains(fieldName)) {
                // trak, mdia, minf and stbl are entered with the plain 8-byte header, which is how
                // the walk reaches stco under each track.
                parseAtoms(parent + fieldName + ".",
                        data, fieldPos + 8, fieldSize - 8);

            }

            // Put atomOffset to atomIndex
            if (atomIndex.getAtomMap().containsKey(hexPos)) {
                AtomInfo atomInfo;
                atomInfo = new AtomInfo(fieldPos, fieldSize);
                atomIndex.getAtomMap().put(hexPos, atomInfo);
            }
            // Get stco atom
            if (fieldName.equals("stco")) {
                // With several tracks, each stco found replaces the previous one, so this field
                // holds the last table in file order.
                chunkOffsetAtom = new AtomInfo(fieldPos, fieldSize);

            }
        }
    }

    /**
     * Returns the value of the indexed atom, or null when the atom was not found, is shorter than
     * 24 bytes, or the data has been cleared. The first 24 bytes of the atom are skipped before
     * the value is read.
     */
    public final String readAtomString(String hexCode) {
        String returnString = null;
        AtomInfo atomInfo;
        atomInfo = atomIndex.getAtomMap().get(hexCode);
        if (atomInfo != null && atomInfo.size >= 24) {
            if(fileData != null) {
                // For the two codes compared here, the value is a 4-byte big-endian integer at
                // offset + 24, so 28 bytes is the minimum. Bytes 00 00 00 05 there give "5".
                if((hexCode.equals("74726B6E") || hexCode.equals("6469736B")) && atomInfo.size < 28) {
                    returnString = null;
                } else if(hexCode.equals("74726B6E")) {
                    byte[] bytes = Arrays.copyOfRange(fileData, atomInfo.offset + 24,
                            atomInfo.offset + atomInfo.size - 4);
                    returnString = "" + M4aUtils.readBigEndianInt(fileData, atomInfo.offset + 24);

                } else if(hexCode.equals("6469736B")) {
                    byte[] bytes = Arrays.copyOfRange(fileData, atomInfo.offset + 24,
                            atomInfo.offset + atomInfo.size - 4);
                    returnString = "" + M4aUtils.readBigEndianInt(fileData, atomInfo.offset + 24);

                } else {
                    // Every other atom is decoded as text from offset + 24 to its end, using the
                    // platform's default charset.
                    returnString = new String(Arrays.copyOfRange(fileData, atomInfo.offset + 24,
                            atomInfo.offset + atomInfo.size));
                }
            }
        }
        return returnString;
    }

    /**
     * Returns the bytes from offset + 24 to the end of the atom, or an empty array when the atom
     * is absent or shorter than 24 bytes. A 40-byte atom gives 16 bytes.
     */
    public final byte[] readAtomBytes(String hexCode) {
        byte[] bytes = new byte[0];
        AtomInfo atomInfo;
        atomInfo = atomIndex.getAtomMap().get(hexCode);
        if (atomInfo != null && atomInfo.size >= 24) {
            bytes = Arrays.copyOfRange(fileData, atomInfo.offset + 24,
                    atomInfo.offset + atomInfo.size);
        }
        return bytes;
    }

    /** Returns whether the file was written. */
    public final boolean writeTags(HashMap<FieldKey, Object> tagMap) {
        // skipTagFields is shared state that writeCoverArt leaves set to true, so it has to be
        // reset here or the text fields would be ignored.
        skipTagFields = false;
        try {
            return update(tagMap);
        } catch (Exception e) {
            Log.e(TAG, "updateBox, e = " + e.toString());
            return false;
        }
    }

    /** Returns whether the file was written. */
    public final boolean writeCoverArt(String imagePath) {
        // With the flag set, update skips every text field and applies only COVER_ART from the map
        // built below.
        skipTagFields = true;
        try {
            HashMap<FieldKey, Object> tagMap = new HashMap<FieldKey, Object>();
            tagMap.put(FieldKey.COVER_ART, imagePath);
            // The value is a file path, and update reads the image bytes from that path.
            return update(tagMap);
        } catch (Exception e) {
            Log.e(TAG, "updateBox, e = " + e.toString());
            return false;
        }
    }

    /**
     * Drops the cached field bytes and the file contents to free memory. After this readAtomString
     * returns null, while filePath is kept so the write methods, which reopen the file, still
     * work.
     */
    public final void clear() {
        titleBytes = null;
        artistBytes = null;
        albumBytes = null;
        albumArtistBytes = null;
        yearBytes = null;
        lyricsBytes = null;
        genreBytes = null;
        composerBytes = null;
        trackBytes = null;
        fileData = null;
    }

    /**
     * Applies tagMap to a fresh read of the file at filePath and writes it back. It returns true
     * only after AudioFileIO.write finishes. Most text values must be byte[] and go through
     * RawTagFields, while YEAR, TRACK and COVER_ART must be Strings. A value of the wrong type
     * throws ClassCastException, which the public callers catch, log and turn into false.
     */
    private boolean update(HashMap<FieldKey, Object> tagMap) {
        try {


            AudioFile readFile = AudioFileIO.read(new File(filePath)); // 读入文件
            // The cast assumes an MP4 tag. A file that jaudiotagger reads as another format throws
            // here, and that also ends in false from the caller.
            Mp4Tag tag = (Mp4Tag) readFile.getTag();

            if (!skipTagFields) {
                if (tagMap.containsKey(FieldKey.TITLE)) {
                    byte[] titleBytes = (byte[]) tagMap.get(FieldKey.TITLE);
                    RawTagFields.setRawField(tag, Mp4FieldKey.TITLE, titleBytes);
                }
                if (tagMap.containsKey(FieldKey.ARTIST)) {
                    byte[] artistBytes = (byte[]) tagMap.get(FieldKey.ARTIST);
                    RawTagFields.setRawField(tag, Mp4FieldKey.ARTIST, artistBytes);
                }
                if (tagMap.containsKey(FieldKey.ALBUM)) {
                    byte[] albumBytes = (byte[]) tagMap.get(FieldKey.ALBUM);
                    RawTagFields.setRawField(tag, Mp4FieldKey.ALBUM, albumBytes);
                }
                if (tagMap.containsKey(FieldKey.ALBUM_ARTIST)) {
                    byte[] albumArtistBytes = (byte[]) tagMap.get(FieldKey.ALBUM_ARTIST);
                    RawTagFields.setRawField(tag, Mp4FieldKey.ALBUM_ARTIST, albumArtistBytes);
                }
                if (tagMap.containsKey(FieldKey.YEAR)) {
                    String yearBytes = (String) tagMap.get(FieldKey.YEAR);
                    // The year is set as plain text on the DAY field rather than as raw bytes.
                    tag.setField(Mp4FieldKey.DAY, yearBytes);
                }
                if (tagMap.containsKey(FieldKey.LYRICS)) {
                    byte[] lyricsBytes = (byte[]) tagMap.get(FieldKey.LYRICS);
                    RawTagFields.setRawField(tag, Mp4FieldKey.LYRICS, lyricsBytes);
                }
                if (tagMap.containsKey(FieldKey.TRACK)) {
                    // Empty or non-numeric text reads as 0, as the media store takes it, and
                    // removes the track number.
                    int trackBytes = TagUtils.parseIntSafe((String) tagMap.get(FieldKey.TRACK));
                    if (trackBytes == 0) {
                        tag.deleteField(Mp4FieldKey.TRACK);
                    } else {
                        tag.setField(new Mp4TrackField(trackBytes));
                    }
                }
                if (tagMap.containsKey(FieldKey.GENRE)) {
                    byte[] genreBytes = (byte[]) tagMap.get(FieldKey.GENRE);
                    RawTagFields.setRawField(tag, Mp4FieldKey.GENRE_CUSTOM, genreBytes);
                }
                if (tagMap.containsKey(FieldKey.COMPOSER)) {
                    byte[] composerBytes = (byte[]) tagMap.get(FieldKey.COMPOSER);
                    RawTagFields.setRawField(tag, Mp4FieldKey.COMPOSER, composerBytes);
                }
            }
            if (tagMap.containsKey(FieldKey.COVER_ART)) {
                String cover = (String) tagMap.get(FieldKey.COVER_ART);
                // The whole image is read into memory in one read call. The length is cast to int,
                // and the file is closed even when the read throws.
                RandomAccessFile imageFile = new RandomAccessFile(new File(cover), "r");
                byte[] imagebytes;
                try {
                    imagebytes = new byte[(int) imageFile.length()];
                    imageFile.read(imagebytes);
                } finally {
                    imageFile.close();
                }
                // The artwork field is built from the raw image bytes and replaces any existing
                // artwork through setField.
                TagField artwork = tag.createArtworkField(imagebytes);
                tag.setField(artwork);
            }

            AudioFileIO.write(readFile);
            return true;
        } catch (CannotReadException e) {
            // Checked library failures are printed here, and the caller gets false.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (CannotWriteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
