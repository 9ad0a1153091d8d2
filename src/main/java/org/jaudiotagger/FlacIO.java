/*
 * Reads and rewrites the tag of one FLAC file at a fixed path through jaudiotagger, keeping tag
 * values as raw byte arrays. The constructor reads the file once into a TagInfo that getInfo
 * returns. update and deleteCover each reopen the file, change the tag in memory and write it
 * back, and neither refreshes that TagInfo. Read failures are only printed, while failures in
 * update and deleteCover surface as RuntimeException wrapping the checked cause.
 */
package org.jaudiotagger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import com.teltario.ideditor.tag.RawTagFields;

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

public class FlacIO {

	private String audioPath;
	/**
	 * Filled only during construction. After a failed read it keeps whatever was set before the
	 * failure, and TagInfo's initial values for the rest.
	 */
	private TagInfo info;

	public FlacIO(String audioPath) {
		this.audioPath = audioPath;
		info = new TagInfo();
		read();
	}

	/**
	 * RawTagFields.getRawFirst must yield byte arrays, since each TagInfo setter takes one.
	 * Checked exceptions are printed and swallowed, so a missing or unreadable file still gives an
	 * object whose info holds defaults.
	 */
	private void read() {
		try {
			final Tag tag = AudioFileIO.read(new File(audioPath)).getTag();
			info.setTitle( RawTagFields.getRawFirst(tag, FieldKey.TITLE) );
			info.setArtist( RawTagFields.getRawFirst(tag, FieldKey.ARTIST) );
			info.setAlbum( RawTagFields.getRawFirst(tag, FieldKey.ALBUM) );
			info.setAlbumArtist( RawTagFields.getRawFirst(tag, FieldKey.ALBUM_ARTIST) );
			info.setYear( RawTagFields.getRawFirst(tag, FieldKey.YEAR) );
			info.setDisc( RawTagFields.getRawFirst(tag, FieldKey.DISC_NO) );
			info.setTrack( RawTagFields.getRawFirst(tag, FieldKey.TRACK) );
			info.setGenre( RawTagFields.getRawFirst(tag, FieldKey.GENRE) );
			info.setComposer( RawTagFields.getRawFirst(tag, FieldKey.COMPOSER) );
			info.setLyrics( RawTagFields.getRawFirst(tag, FieldKey.LYRICS) );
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
	 * Does a read-modify-write that drops the artwork field. The cast fails with
	 * ClassCastException if the file's tag is not a FlacTag.
	 */
	public void deleteCover() {
		try {
			final AudioFile f = AudioFileIO.read(new File(audioPath));
			((FlacTag)f.getTag()).deleteArtworkField();
			AudioFileIO.write(f);
		} catch (CannotReadException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (TagException e) {
			throw new RuntimeException(e);
		} catch (ReadOnlyFileException e) {
			throw new RuntimeException(e);
		} catch (InvalidAudioFrameException e) {
			throw new RuntimeException(e);
		} catch (CannotWriteException e) {
			throw new RuntimeException(e);
		}

	}

	public TagInfo getInfo() {
		return info;
	}

	/**
	 * Applies only keys present in songInfo: absent keys keep their current value, and other keys
	 * such as DISC_NO are ignored. Values must be byte[] except YEAR and TRACK, which must be
	 * String. For example, a String under TITLE throws ClassCastException before anything is
	 * written.
	 */
	public void update(HashMap<FieldKey, Object> songInfo) {
		try {
			final AudioFile f = AudioFileIO.read(new File(audioPath));
        	final FlacTag tag = (FlacTag)f.getTag();
        	
        	if (songInfo.containsKey(FieldKey.TITLE)) {
        		final byte[] title = (byte[]) songInfo.get(FieldKey.TITLE);
        		RawTagFields.setRawField(tag, FieldKey.TITLE, title);
        	}
        	if (songInfo.containsKey(FieldKey.ARTIST)) {
        		final byte[] artist = (byte[]) songInfo.get(FieldKey.ARTIST);
				RawTagFields.setRawField(tag, FieldKey.ARTIST, artist);
        	}
        	if (songInfo.containsKey(FieldKey.ALBUM)) {
        		final byte[] album = (byte[]) songInfo.get(FieldKey.ALBUM);
				RawTagFields.setRawField(tag, FieldKey.ALBUM, album);
        	}
        	if (songInfo.containsKey(FieldKey.ALBUM_ARTIST)) {
        		final byte[] album_artist = (byte[]) songInfo.get(FieldKey.ALBUM_ARTIST);
				RawTagFields.setRawField(tag, FieldKey.ALBUM_ARTIST, album_artist);
        	}
        	if (songInfo.containsKey(FieldKey.YEAR)) {
        		final String year = (String) songInfo.get(FieldKey.YEAR);
        		tag.setField(FieldKey.YEAR, year);
        	}
        	if (songInfo.containsKey(FieldKey.TRACK)) {
        		final String track = (String) songInfo.get(FieldKey.TRACK);
				tag.setField(FieldKey.TRACK, track);
        	}
        	if (songInfo.containsKey(FieldKey.GENRE)) {
        		final byte[] genre = (byte[]) songInfo.get(FieldKey.GENRE);
				RawTagFields.setRawField(tag, FieldKey.GENRE, genre);
        	}
        	if (songInfo.containsKey(FieldKey.COMPOSER)) {
        		final byte[] composer = (byte[]) songInfo.get(FieldKey.COMPOSER);
				RawTagFields.setRawField(tag, FieldKey.COMPOSER, composer);
        	}
        	if (songInfo.containsKey(FieldKey.LYRICS)) {
        		final byte[] lyrics = (byte[]) songInfo.get(FieldKey.LYRICS);
				RawTagFields.setRawField(tag, FieldKey.LYRICS, lyrics);
        	}
        	// The picture is declared with fixed metadata whatever the bytes hold: default picture
        	// type, image/png, description cover, 200 by 200 pixels, 24-bit depth and no indexed
        	// colours.
        	if (songInfo.containsKey(FieldKey.COVER_ART)) {
		        final byte[] cover_art = (byte[]) songInfo.get(FieldKey.COVER_ART);
		        tag.setField(tag.createArtworkField(cover_art, PictureTypes.DEFAULT_ID, "image/png", "cover", 200, 200, 24, 0));
        	}
			// This is the only write, made after every key is applied, so a failure in any earlier
			// step leaves the file unchanged.
			AudioFileIO.write(f);
		} catch (CannotReadException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (TagException e) {
			throw new RuntimeException(e);
		} catch (ReadOnlyFileException e) {
			throw new RuntimeException(e);
		} catch (InvalidAudioFrameException e) {
			throw new RuntimeException(e);
		} catch (CannotWriteException e) {
			throw new RuntimeException(e);
		}
	}

}
