package com.teltario.id3editer.id3v2;

import com.teltario.id3editer.id3common.ID3Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builds a tag as a 10-byte header followed directly by the frames, with no extended header and no
 * padding.
 */
public class ID3V2TagCreater {
	private int mMain_Version = -1;
	private int mSub_Version = -1;
	private int mFlag = 0;

	public void setVersionAndFlag(int main_version, int sub_version, int flag) {
		mMain_Version = main_version;
		mSub_Version = sub_version;
		if (flag < 0) {
			mFlag = 0;
		} else {
			mFlag = flag;
		}
	}
	
	public byte[] create(int main_version, int sub_version, int flag, List frames) throws IOException, ID3Exception {
		setVersionAndFlag(main_version, sub_version, flag);
		return create(frames);
	}

	
	/** Create a tag. Takes the frames. */
	public byte[] create(List frames) throws IOException, ID3Exception {
		byte[] frame_bytes = writeFrames(frames);
		byte[] extended_header = new byte[0];

		int body_length = extended_header.length + frame_bytes.length;
		/*
		 * Write the header, followed by the frames.
		 */
		byte[] header = getHeaderFooter(body_length);
		int resultLength = header.length + body_length;
		byte[] result = new byte[resultLength];
		int offset = 0;
		System.arraycopy(header, 0, result, offset, header.length);
		offset += header.length;
		System.arraycopy(frame_bytes, 0, result, offset, frame_bytes.length);
		return result;
	}

	/**
	 * Returns the 10 byte tag header for a body of the specified size.
	 * 
	 * @param body_length
	 *            The size of the tag without this header.
	 * @return The header as a byte array.
	 */
	private byte[] getHeaderFooter(int body_length) throws ID3Exception {
		byte[] result = new byte[10];
		int pos = 0;

		result[pos++] = (byte) 'I';
		result[pos++] = (byte) 'D';
		result[pos++] = (byte) '3';

		// A negative version means unset, so the header defaults to major version 3, revision 0.
		if (mMain_Version < 0) {
			result[pos++] = 3;
		} else {
			result[pos++] = (byte) mMain_Version;
		}

		if (mSub_Version < 0) {
			result[pos++] = 0;
		} else {
			result[pos++] = (byte) mSub_Version;
		}

		result[pos++] = (byte) mFlag;
		
		// Bytes 6 to 9 hold the size of everything after the header, so the header's own 10 bytes
		// are not counted.
		writeSynchSafeInt(result, pos, body_length);

		return result;
	}

	/**
	 * Wrtie in an int that represents the size of the tag with the specified
	 * size in the synchSafe format.
	 * 
	 * @param result
	 *            The array to write in.
	 * @param position
	 *            The position in the array to wite in.
	 * @param size
	 *            The size of the tag data, with all frames.
	 * @throws ID3Exception
	 *             if the value does not fit in 28 bits.
	 */
	private final void writeSynchSafeInt(byte[] result, int position, int size)
			throws ID3Exception {
		// Seven bits per byte with the high bit clear. For example, 200 is written as 00 00 01 48.
		// The largest size that fits is 2^28-1.
		int a = size;
		result[position + 3] = (byte) (a & 0x7F);
		a >>= 7;
		result[position + 2] = (byte) (a & 0x7F);
		a >>= 7;
		result[position + 1] = (byte) (a & 0x7F);
		a >>= 7;
		result[position + 0] = (byte) (a & 0x7F);
		a >>= 7;

		// Bits left over mean the size is too big for 28 bits. A negative size also ends here,
		// because >>= keeps the sign bit.
		if (a != 0) {
			throw new ID3Exception("Value to large for synch safe int: " + a);
		}
	}

	/**
	 * Writes in the frames as an array of bytes with headers and data.
	 * 
	 * @param frames
	 *            The list of frames.
	 * @return This array with all the frames added.
	 * @throws IOException
	 *             if an io error occures.
	 */
	private byte[] writeFrames(List frames) throws IOException, ID3Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < frames.size(); i++) {
			// Every list element must be an ID3v2Frame, otherwise the cast throws
			// ClassCastException.
			ID3v2Frame frame = (ID3v2Frame) frames.get(i);
			String frame_id = frame.frameID;

			// Each char is cast to a byte, so only its low 8 bits reach the output.
			if (frame_id.length() != 4) {
				throw new ID3Exception("frame_id has bad length: " + frame_id
						+ " (" + frame_id.length() + ")");
			}

			/* write the frame id */
			baos.write((byte) frame_id.charAt(0));
			baos.write((byte) frame_id.charAt(1));
			baos.write((byte) frame_id.charAt(2));
			baos.write((byte) frame_id.charAt(3));

			/* write its length */
			int length_of_frame = frame.dataBytes.length;

			// The frame size is a plain big-endian 32-bit count of dataBytes, not synchsafe. For
			// example, 300 is written as 00 00 01 2C.
			baos.write((byte) ((length_of_frame >> 24) & 0xFF));
			baos.write((byte) ((length_of_frame >> 16) & 0xFF));
			baos.write((byte) ((length_of_frame >> 8) & 0xFF));
			baos.write((byte) (length_of_frame & 0xFF));

			/* frame flags */
			baos.write((byte) 0);
			baos.write((byte) 0);

			/* now write the data */
			baos.write(frame.dataBytes);
		}

		return baos.toByteArray();
	}
}
