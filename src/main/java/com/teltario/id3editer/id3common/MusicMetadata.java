/*
 * Holds one MP3 file path and edits its tags. open() reads the ID3v2 frames through ID3v2Reader
 * and other tag data through Mp3Info. The getters read from those two objects, and the setters
 * change only the reader's in-memory frame list. invalidate() then writes the frames into a new
 * tag and rewrites the file as that tag followed by the audio found after the old tag. open() or
 * reload() must run before any getter, setter or invalidate().
 */
package com.teltario.id3editer.id3common;

import android.content.Context;
import android.os.Environment;

import com.teltario.id3editer.data.Mp3Info;
import com.teltario.id3editer.id3v2.Frame;
import com.teltario.id3editer.id3v2.ID3v2Reader;
import com.teltario.id3editer.id3v2.ID3v2Writer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class MusicMetadata {
	/**
	 * Null until open() or reload(). Its frame list is what the setters change and what
	 * invalidate() serializes.
	 */
	private ID3v2Reader tag;
	private String filePath;
	/**
	 * Chunk size of 5 MiB used when copying large files.
	 */
	private int BUFFER_SIZE = 5 * 1024 * 1024;
	/**
	 * Result of readFrames. It also decides whether invalidate() skips an old tag at the start of
	 * the file or treats the whole file as audio.
	 */
	public boolean hasTag = false;
	private Context mContext;
	public boolean hasFrames = false;
	private Mp3Info mp3Info;
	final String TAG = "MusicMetadata";
	/**
	 * Audio larger than 10 MiB is rebuilt through a temporary file; smaller audio is held in
	 * memory.
	 */
	private int maxTempThreshold = 10 * 1024 * 1024;

	public MusicMetadata(Context context, String filePath) {
		this.mContext = context;
		this.filePath = filePath;
	}

	/**
	 * Removes every frame with this ID. The index moves on only when nothing was removed, so two
	 * matching frames in a row are both caught. Failures, such as no tag being loaded, are
	 * swallowed.
	 */
	private void removeFrame(String frameID) {
		try {
			int i = 0;
			while (i < this.tag.getFrames().size()) {
				if (this.tag.getFrames().get(i).frameId.equals(frameID))
					this.tag.getFrames().remove(i);
				else
					i++;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites target with the bytes of source. The target's length is set to the source length
	 * first, so a longer old target is cut down to size.
	 */
	private void copyFile(File source, File target) throws IOException {

		RandomAccessFile sourceRaf = new RandomAccessFile(source, "rw");
		RandomAccessFile destRaf = null;
		try {
		int length = (int) sourceRaf.length();
		destRaf = new RandomAccessFile(target, "rw");
		destRaf.setLength(length);

		byte[] buffer = new byte[BUFFER_SIZE];

		int writeLength = 0;
		int read;
		sourceRaf.seek(0);
		destRaf.seek(0);
		// Each write sends the whole buffer. For a 12 MiB source the chunks are 5, 5 and 2 MiB;
		// the next buffer then has zero length, read returns 0 and the loop ends.
		while ((read = sourceRaf.read(buffer)) > 0) {

			writeLength += read;
			sourceRaf.seek(writeLength);

			destRaf.write(buffer);

			// The last buffer is sized to what is left of the source.
			if (length - writeLength >= BUFFER_SIZE)
				buffer = new byte[BUFFER_SIZE];
			else
				buffer = new byte[length - writeLength];

		}

		} finally {
			try {
				sourceRaf.close();
			} finally {
				if (destRaf != null)
					destRaf.close();
			}
		}

	}

	private void addFrame(String type, byte[] data) {
		this.tag.getFrames().add(new Frame(type, data));
	}

	/**
	 * Text-like IDs (starting with T, or COMM, USLT, SYLT) are decoded by the reader. Any other
	 * frame's bytes become a String in the platform default charset. Returns null when no tag is
	 * loaded or reading fails.
	 */
	public final String getText(String frameId) {
		String result = null;
		if (this.tag != null) {
			try {
				if ((frameId.startsWith("T"))
						|| (frameId.equals("COMM"))
						|| (frameId.equals("USLT"))
						|| (frameId.equals("SYLT")))
					result = tag.decodeFrameText(frameId,
							this.tag.getFrameBytes(frameId));
				else
					result = new String(
							this.tag.getFrameBytes(frameId));
			} catch (ID3Exception e) {
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Follows the same split as getText, but text frames are passed through encodeFrameText.
	 * Returns null when no tag is loaded or on failure.
	 */
	public final byte[] getFrameBytes(String frameId) {
		byte[] result = null;
		if (this.tag != null)
			try {
				if ((frameId.startsWith("T"))
						|| (frameId.equals("COMM"))
						|| (frameId.equals("USLT"))
						|| (frameId.equals("SYLT")))
					result = tag.encodeFrameText(frameId,
							this.tag.getFrameBytes(frameId));
				else
					result = this.tag.getFrameBytes(frameId);
			} catch (ID3Exception e) {
			} catch (IOException e) {
			}

		return result;
	}

	/**
	 * Updates the first frame with this ID whose setText succeeds. If that throws, later frames
	 * with the same ID are tried. If none succeeds, a new frame is appended; if building that
	 * frame fails, nothing changes.
	 */
	public final void setText(String Id3TagType, String text) {
		for (int i = 0; i < this.tag.getFrames().size(); i++)
			if (this.tag.getFrames().get(i).frameId.equals(Id3TagType))
				try {
					this.tag.getFrames().get(i).setText(text);
					return;
				} catch (IOException e) {
				}

		try {
			this.tag.getFrames().add(new Frame(Id3TagType, text));
		} catch (IOException e) {
		}
		return;
	}

	/**
	 * Replaces the data of the first frame with this ID; otherwise appends a new frame.
	 */
	public final void setFrameBytes(String frameId, byte[] data) {
		for (int i = 0; i < this.tag.getFrames().size(); i++)
			if (this.tag.getFrames().get(i).frameId.equals(frameId))
				{
					this.tag.getFrames().get(i).setDataBytes(data);
					return;
				}

		addFrame(frameId, data);
	}

	/**
	 * Keeps only one kind of lyrics: writing SYLT removes every USLT frame, and writing USLT
	 * removes every SYLT frame. Other IDs act as in setFrameBytes.
	 */
	public final void setLyrics(String frameId, byte[] data) {
		for (int i = 0; i < this.tag.getFrames().size(); i++) {
			if (this.tag.getFrames().get(i).frameId.equals(frameId)) {
					this.tag.getFrames().get(i).setDataBytes(data);
					if (frameId.equals("SYLT"))
						removeFrame("USLT");
					else if (frameId.equals("USLT"))
						removeFrame("SYLT");
					return;
				}
		}

		addFrame(frameId, data);
		if (frameId.equals("SYLT"))
			removeFrame("USLT");
		else if (frameId.equals("USLT"))
			removeFrame("SYLT");
		return;
	}

	/**
	 * Rejects a null or empty path before anything is read.
	 */
	public final void open() throws ID3Exception, IOException {
		if ((this.filePath == null) || (this.filePath.equals("")))
			throw new ID3Exception("no file selected !!");
		this.tag = new ID3v2Reader(this.filePath);
		hasTag = this.tag.readFrames(false);
		this.mp3Info = new Mp3Info(this.filePath);
		hasFrames = mp3Info.readTag();
	}

	/**
	 * Rereads only the frames, with readFrames(true). The Mp3Info from open() is kept, so year,
	 * album and image values come from that earlier read.
	 */
	public final void reload() throws ID3Exception, IOException {
		this.tag = new ID3v2Reader(this.filePath);
		hasTag=this.tag.readFrames(true);
	}

	public final String getYear() {
		return this.mp3Info.getYear();
	}

	public final String getAlbum() {
		return this.mp3Info.getAlbum();
	}

	/**
	 * Returns -1 when no tag has been loaded yet.
	 */
	public final int getVersion() {
		if (this.tag != null)
			return this.tag.majorVersion;
		
		return -1;
	}

	/**
	 * The image getters delegate to the Mp3Info built in open() and pass their boolean flags as
	 * they stand.
	 */
	public final byte[] getImage() {

		return this.mp3Info.getImage(false);

	}

	public final byte[] getThumbnail() {

		return this.mp3Info.getThumbnail(false);

	}

	public final byte[] getFullImage() {

		return this.mp3Info.getFullImage(true);

	}

	public final byte[] getArtwork() {

		return this.mp3Info.getArtwork();

	}

	/**
	 * Rewrites the file as the new tag followed by the old audio. An I/O error reaches the caller;
	 * any other failure is swallowed.
	 */
	public final void invalidate() throws IOException {
		RandomAccessFile raf = null;
		RandomAccessFile destRaf = null;
		try {
			byte[] newBytes;
			ID3v2Writer tagWriter;
			
			// A positive major version means a header was read, so its version, revision and flags
			// are carried into the new header.
			if ((this.tag.majorVersion > 0)) {
				 tagWriter  = new ID3v2Writer();
				
				// Frames left in the tag should be wrapped by a new ID3v2 tag.

				tagWriter.setHeader(this.tag.majorVersion,
						this.tag.revision,
						this.tag.flags);
				newBytes = tagWriter.serialize(this.tag
						.getFrames());
				
			} else {
				// No ID3v2 header was read, so the writer's own header is used.
				
				tagWriter  = new ID3v2Writer();
				newBytes = tagWriter.serialize(this.tag
						.getFrames());
			}

			// Write new bytes and calculate audio data position.
			File source = new File(this.filePath);
			raf = new RandomAccessFile(source, "rw");

			// Rereads the first 10 bytes of the file, where an ID3v2 header begins.
			byte[] oldTag = new byte[10];
			int oldTagSize = 0;
			
			raf.seek(0);
			raf.read(oldTag);
			// Synchsafe tag size from the ID3v2 header, plus the 10-byte header itself.
			if (this.hasTag)
				oldTagSize = 10 + (oldTag[9] & 0xff)
						+ ((oldTag[8] & 0xff) << 7)
						+ ((oldTag[7] & 0xff) << 14)
						+ ((oldTag[6] & 0xff) << 21);
		
			// With size bytes 00 00 02 01 the old tag spans 10 + 1 + 256 = 267 bytes, so a
			// 1,000,267-byte file has an audioSize of 1,000,000.
			int audioSize = (int) (source.length() - oldTagSize);

			// A file shorter than the size its old tag declares is left unwritten.
			if (audioSize < 0)
				raf.close();
			else if (audioSize > this.maxTempThreshold) {
				// Large files are rebuilt in a temporary file and copied back.
				String filePath = Environment.getExternalStorageDirectory()
						.toString() + "/tmp.mp3";
				// The temporary copy lives at the root of external storage.
				File tmpSource = new File(filePath);

				// A leftover tmp.mp3 is removed first; if it cannot be recreated, nothing is
				// written.
				if ((!tmpSource.exists() || tmpSource.delete()) && tmpSource.createNewFile()) {

					destRaf = new RandomAccessFile(
							tmpSource, "rw");
					// The length is set to the new tag plus the audio before any writing starts.
					destRaf.setLength(audioSize + newBytes.length);
				
					destRaf.seek(0);
					destRaf.write(newBytes);

					byte[] buffer = new byte[BUFFER_SIZE];

					// writeSize is an absolute offset in the source, so the audio still left to
					// copy is audioSize - (writeSize - oldTagSize).
					int writeSize = oldTagSize;
					int length = 0;
					raf.seek(oldTagSize);
					while ((length = raf.read(buffer)) > 0) {

						writeSize += length;
						raf.seek(writeSize);

						destRaf.write(buffer);

						if (audioSize - (writeSize - oldTagSize) >= BUFFER_SIZE)
							buffer = new byte[BUFFER_SIZE];
						else
							buffer = new byte[audioSize
									- (writeSize - oldTagSize)];

					}

					// Both files are closed before copyFile opens them again.
					destRaf.close();
					raf.close();

					// copyFile gives the original file the temporary file's length, so a smaller
					// tag leaves no stale bytes at the end.
					copyFile(tmpSource, source);

					if (tmpSource.exists())
						tmpSource.delete();

				} else {

					if (tmpSource.exists())
						tmpSource.delete();

					raf.close();
				}
			}

			else {
				// The audio is read before anything is written, because a longer new tag written
				// at offset 0 would overwrite audio that has not been read yet.
				byte[] remain_file_buffer = new byte[audioSize];
				raf.seek(oldTagSize);
				raf.read(remain_file_buffer);
				raf.setLength(newBytes.length + remain_file_buffer.length);
				raf.seek(0);
				raf.write(newBytes);
				raf.write(remain_file_buffer);
				raf.close();
			}

		} catch (IOException e) {
			// I/O errors reach the caller after the finally block closes both files again; closing
			// an already closed file has no effect.
			throw e;
		} catch (ID3Exception e) {
		} catch (Exception e) {
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException ignored) {
			}
			try {
				if (destRaf != null)
					destRaf.close();
			} catch (IOException ignored) {
			}
		}
	}

}
