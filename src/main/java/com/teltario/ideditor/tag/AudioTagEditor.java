/*
 * Reads an audio file's tags once with jaudiotagger and can later rewrite chosen fields in the
 * same file. The constructor fills an Id3TagData with the first raw value of ten fields through
 * RawTagFields. Later calls return that object or write a key map back to the file. update
 * re-reads the file on each call, applies only the keys present, and writes once at the end.
 * Checked jaudiotagger and I/O errors are printed and never thrown.
 */
package com.teltario.ideditor.tag;

import com.teltario.ideditor.Id3TagData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.reference.PictureTypes;

public final class AudioTagEditor {
    /**
     * This path is read once in the constructor and again on each update call.
     */
    private String audioPath;
    /**
     * The data is filled only in the constructor, so it still holds the earlier values after a
     * successful update.
     */
    private Id3TagData tagData;

    public AudioTagEditor(String filePath) {
        this.audioPath = filePath;
        this.tagData = new Id3TagData();
        try {
            Tag tag = AudioFileIO.read(new File(this.audioPath)).getTag();
            // The setters run in order, so if an exception interrupts reading, the fields already
            // set keep their values and the rest stay as new Id3TagData left them.
            this.tagData.setTitle(RawTagFields.getRawFirst(tag, FieldKey.TITLE));
            this.tagData.setArtist(RawTagFields.getRawFirst(tag, FieldKey.ARTIST));
            this.tagData.setAlbum(RawTagFields.getRawFirst(tag, FieldKey.ALBUM));
            this.tagData.setAlbumArtist(RawTagFields.getRawFirst(tag, FieldKey.ALBUM_ARTIST));
            this.tagData.setYear(RawTagFields.getRawFirst(tag, FieldKey.YEAR));
            // The disc number is read here, but update has no branch that writes it.
            this.tagData.setDisc(RawTagFields.getRawFirst(tag, FieldKey.DISC_NO));
            this.tagData.setTrack(RawTagFields.getRawFirst(tag, FieldKey.TRACK));
            this.tagData.setGenre(RawTagFields.getRawFirst(tag, FieldKey.GENRE));
            this.tagData.setComposer(RawTagFields.getRawFirst(tag, FieldKey.COMPOSER));
            this.tagData.setLyrics(RawTagFields.getRawFirst(tag, FieldKey.LYRICS));
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns the held instance itself, so a caller's changes to it are visible through later
     * calls.
     */
    public final Id3TagData getTagData() {
        return this.tagData;
    }

    /**
     * Only keys present in the map are written; absent keys keep the file's current value. Text
     * fields must be byte arrays, YEAR and TRACK Strings, and COVER_ART an image path String. A
     * wrong type throws ClassCastException, which is not among the caught exceptions. It returns
     * whether the file was written.
     */
    public final boolean update(HashMap<FieldKey, Object> newTagValues) {
        try {
            // The file is re-read so that each update starts from its current contents on disk.
            AudioFile audioFile = AudioFileIO.read(new File(this.audioPath));
            // The cast requires a FLAC tag, and any other tag type throws ClassCastException out
            // of this method.
            FlacTag tag = (FlacTag) audioFile.getTag();
            if (newTagValues.containsKey(FieldKey.TITLE)) {
                RawTagFields.setRawField(tag, FieldKey.TITLE, (byte[]) newTagValues.get(FieldKey.TITLE));
            }
            if (newTagValues.containsKey(FieldKey.ARTIST)) {
                RawTagFields.setRawField(tag, FieldKey.ARTIST, (byte[]) newTagValues.get(FieldKey.ARTIST));
            }
            if (newTagValues.containsKey(FieldKey.ALBUM)) {
                RawTagFields.setRawField(tag, FieldKey.ALBUM, (byte[]) newTagValues.get(FieldKey.ALBUM));
            }
            if (newTagValues.containsKey(FieldKey.ALBUM_ARTIST)) {
                RawTagFields.setRawField(tag, FieldKey.ALBUM_ARTIST, (byte[]) newTagValues.get(FieldKey.ALBUM_ARTIST));
            }
            if (newTagValues.containsKey(FieldKey.YEAR)) {
                // YEAR and TRACK are set as plain Strings through setField rather than as raw
                // bytes.
                tag.setField(FieldKey.YEAR, (String) newTagValues.get(FieldKey.YEAR));
            }
            if (newTagValues.containsKey(FieldKey.TRACK)) {
                tag.setField(FieldKey.TRACK, (String) newTagValues.get(FieldKey.TRACK));
            }
            if (newTagValues.containsKey(FieldKey.GENRE)) {
                RawTagFields.setRawField(tag, FieldKey.GENRE, (byte[]) newTagValues.get(FieldKey.GENRE));
            }
            if (newTagValues.containsKey(FieldKey.COMPOSER)) {
                RawTagFields.setRawField(tag, FieldKey.COMPOSER, (byte[]) newTagValues.get(FieldKey.COMPOSER));
            }
            if (newTagValues.containsKey(FieldKey.LYRICS)) {
                RawTagFields.setRawField(tag, FieldKey.LYRICS, (byte[]) newTagValues.get(FieldKey.LYRICS));
            }
            if (newTagValues.containsKey(FieldKey.COVER_ART)) {
                RandomAccessFile imageFile = new RandomAccessFile(new File((String) newTagValues.get(FieldKey.COVER_ART)), "r");
                byte[] imgData;
                try {
                    // The array is sized from the file length cast to int, so a 30,000-byte image
                    // gets a 30,000-byte buffer.
                    imgData = new byte[((int) imageFile.length())];
                    imageFile.read(imgData);
                } finally {
                    // The image file is closed even when allocating or reading fails.
                    imageFile.close();
                }
                // The artwork is always labelled as a 200 by 200, 24-bit "image/png" cover with
                // the default picture type, whatever the image really is.
                tag.setField(tag.createArtworkField(imgData, PictureTypes.DEFAULT_ID.intValue(), "image/png", "cover", 200, 200, 24, 0));
            }
            // All changes are written in this single call, so an exception before it leaves the
            // file on disk unchanged.
            AudioFileIO.write(audioFile);
            return true;
        } catch (CannotReadException e) {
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
        // Only a caught exception reaches this line, so false means the file was not rewritten by
        // this call.
        return false;
    }
}
