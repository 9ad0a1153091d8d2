/*
 * Reads and rewrites the tag of one MP4 file at a fixed path through jaudiotagger. The constructor
 * reads the file once, turning each Mp4Tag text field into bytes in a TagInfo that getInfo returns
 * unchanged afterwards. update and deleteCover each reopen the file, modify the tag and write it
 * back. Unlike FlacIO, update expects String values for most keys, so a map built for one class
 * does not fit the other.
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
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;

public class M4AIO {

	private String audioPath;
	private TagInfo info;

	public M4AIO(String audioPath) {
		this.audioPath = audioPath;
		info = new TagInfo();
		read();
	}

	/**
	 * Uses Mp4-specific keys: the year comes from DAY and the genre from GENRE_CUSTOM.
	 * String.getBytes() encodes with the platform default charset, so non-ASCII text can give
	 * different bytes on different machines. Checked exceptions are printed and swallowed, leaving
	 * defaults in info for any field not yet set.
	 */
	private void read() {
		try {
			final Mp4Tag tag = (Mp4Tag)AudioFileIO.read(new File(audioPath)).getTag();
			// These diagnostic lines run on every construction, printing the path, the title
			// length in chars and the album.
			System.out.println(audioPath);
			System.out.println("TITLE:" + tag.getFirst(Mp4FieldKey.TITLE).length());
			System.out.println("ALBUM:" + tag.getFirst(Mp4FieldKey.ALBUM));
			
			info.setTitle( tag.getFirst(Mp4FieldKey.TITLE).getBytes() );
			info.setArtist( tag.getFirst(Mp4FieldKey.ARTIST).getBytes() );
			info.setAlbum( tag.getFirst(Mp4FieldKey.ALBUM).getBytes() );
			info.setAlbumArtist( tag.getFirst(Mp4FieldKey.ALBUM_ARTIST).getBytes() );
			info.setYear( tag.getFirst(Mp4FieldKey.DAY).getBytes() );
			info.setDisc( tag.getFirst(Mp4FieldKey.DISCNUMBER).getBytes() );
			info.setTrack( tag.getFirst(Mp4FieldKey.TRACK).getBytes() );
			info.setGenre( tag.getFirst(Mp4FieldKey.GENRE_CUSTOM).getBytes() );
			info.setComposer( tag.getFirst(Mp4FieldKey.COMPOSER).getBytes() );
			info.setLyrics( tag.getFirst(Mp4FieldKey.LYRICS).getBytes() );
			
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
	 * Uses the generic deleteArtworkField without a cast, then writes the file back.
	 */
	public void deleteCover() {
		try {
			final AudioFile f = AudioFileIO.read(new File(audioPath));
			f.getTag().deleteArtworkField();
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
	 * Only TITLE and COVER_ART take byte[]; ARTIST, ALBUM, ALBUM_ARTIST, YEAR, TRACK, GENRE,
	 * COMPOSER and LYRICS must be String. A byte[] under ARTIST, as FlacIO.update expects, throws
	 * ClassCastException before the write, so the file stays unchanged. Keys not tested here, such
	 * as DISC_NO, are ignored.
	 */
	public void update(HashMap<FieldKey, Object> songInfo) {
		try {
			final AudioFile f = AudioFileIO.read(new File(audioPath));
        	// Fails with ClassCastException if the file's tag is not an Mp4Tag.
        	final Mp4Tag tag = (Mp4Tag)f.getTag();
        	if (songInfo.containsKey(FieldKey.TITLE)) {
        		final byte[] title = (byte[]) songInfo.get(FieldKey.TITLE);
        		// TITLE alone goes through RawTagFields; every other text key uses the library's
        		// String setField.
        		RawTagFields.setRawField(tag, FieldKey.TITLE, title);
        	}
			if (songInfo.containsKey(FieldKey.ARTIST)) {
		        final String artist = (String) songInfo.get(FieldKey.ARTIST);
				tag.setField(FieldKey.ARTIST, artist);
			}
			if (songInfo.containsKey(FieldKey.ALBUM)) {
        		final String album = (String) songInfo.get(FieldKey.ALBUM);
        		tag.setField(FieldKey.ALBUM, album);
        	}
        	if (songInfo.containsKey(FieldKey.ALBUM_ARTIST)) {
        		final String album_artist = (String) songInfo.get(FieldKey.ALBUM_ARTIST);
				tag.setField(FieldKey.ALBUM_ARTIST, album_artist);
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
        		final String genre = (String) songInfo.get(FieldKey.GENRE);
				tag.setField(FieldKey.GENRE, genre);
        	}
        	if (songInfo.containsKey(FieldKey.COMPOSER)) {
        		final String composer = (String) songInfo.get(FieldKey.COMPOSER);
				tag.setField(FieldKey.COMPOSER, composer);
        	}
        	if (songInfo.containsKey(FieldKey.LYRICS)) {
        		final String lyrics = (String) songInfo.get(FieldKey.LYRICS);
				tag.setField(FieldKey.LYRICS, lyrics);
        	}
        	if (songInfo.containsKey(FieldKey.COVER_ART)) {
		        final byte[] cover_art = (byte[]) songInfo.get(FieldKey.COVER_ART);
		        // Unlike FlacIO, only the image bytes are passed, with no declared mime type or
		        // size.
		        tag.setField(tag.createArtworkField(cover_art));
        	}
			// A single write happens after all keys are applied.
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
