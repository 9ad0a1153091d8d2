package com.teltario.id3editer.id3v2;

import com.teltario.id3editer.id3common.LRCUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Holds one frame's ID and payload only. The 10-byte frame header is added by
 * ID3V2TagCreater.writeFrames.
 */
public class ID3v2Frame {

	/**
	 * These codes become the first payload byte of text frames. Code 3 (UTF-8) is used as a bare
	 * literal.
	 */
	public final static int CHAR_ENCODING_CODE_ISO_8859_1 = 0;
	public final static int CHAR_ENCODING_CODE_UTF_16_WITH_BOM = 1;
	

	public byte[] dataBytes;
	public final String frameID;
	public int mFlag;

	/**
	 * If value is null, dataBytes stays null.
	 */
	public ID3v2Frame(String frame_id, String value) throws IOException{
		frameID = frame_id;
		upateFrameDataByte(value);
		mFlag = 0;
	}
	
	public ID3v2Frame(String frame_id, byte[] data_bytes) {
		frameID = frame_id;
		dataBytes = data_bytes;
		mFlag = 0;
	}

	public ID3v2Frame(String frame_id, byte[] data_bytes, int flag) {
		frameID = frame_id;
		dataBytes = data_bytes;
		// Zero and negative flags are both stored as 0.
		mFlag =flag <=0?0:flag;
	}

	/* 
	 *  store the data to particular frame
	 */
	private byte[] toFrameText(String value) throws IOException{
		// select the proper encoding
		canEncodeStringInISO(value);
		int char_encoding_code = canEncodeStringInWhat(value);

		// get the bytes of the string
		byte[] string_bytes = encodeString2(value, char_encoding_code);

		// build the byte array
		byte[] result = new byte[1 + string_bytes.length];
		int pos = 0;
		// The encoding code comes first and the text follows it with no terminator.
		result[pos++] = (byte) char_encoding_code;
		System.arraycopy(string_bytes, 0, result, pos, string_bytes.length);

		return result;
	}

	public byte[] upateFrameDataByte(String value) throws IOException{
		// Null leaves the current dataBytes untouched.
		if ( value == null ) return null;
		// Any ID beginning with "T" is encoded as a text frame.
		if (frameID.startsWith("T")) {
			dataBytes = toFrameText(value);
		} else if ( frameID.equals("COMM")) {
			dataBytes = toFrameCOMM(value);
		}
		else {
			// This uses the platform default charset.
			dataBytes = value.getBytes();
		}
		return dataBytes;
	}
	
	public byte[] upateFrameDataByte(byte[] value) throws IOException{
		if ( value == null ) return null;
		dataBytes = value;
		return dataBytes;
	}

	/*
	<Header for 'Synchronised lyrics/text transcription', ID: "SYLT">
    Text encoding                $xx
    Language                     $xx xx xx
    Time stamp format            $xx
    Content type                 $xx
    Content descriptor           <text string according to encoding> $00 (00)
     */
	private byte[] toFrameSYLT(String value) throws UnsupportedEncodingException, IOException {

		// select the proper encoding
		boolean use_iso = canEncodeStringInISO(value);
		int char_encoding_code = use_iso ? CHAR_ENCODING_CODE_ISO_8859_1
				: CHAR_ENCODING_CODE_UTF_16_WITH_BOM;

		// get the bytes of the string
		byte[] string_bytes = encodeString(value, use_iso);

		// build the byte array
		int resultLength = 1 + 3 + 1 + 1 + string_bytes.length;
		byte[] result = new byte[resultLength];
		int pos = 0;
		result[pos++] = (byte) char_encoding_code;
		result[pos++] = (byte) 0; // Language
		result[pos++] = (byte) 0;
		result[pos++] = (byte) 0;
		result[pos++] = (byte) 0x02; // 2 	 absolute time, MPEG frames
		result[pos++] = (byte) 0x01; // 01        Content Type.  01  Lyrics
		System.arraycopy(string_bytes, 0, result, pos, string_bytes.length);

		return result;
	}

	/*
	Unsynchronised lyrics/text transcription
	<HEADER for 'Unsynchronised lyrics/text transcription', ID: "USLT">
    Text encoding        $xx
    Language             $xx xx xx
    Content descriptor   <text string according to encoding> $00 (00)
    Lyrics/text          <full text string according to encoding>
	 */
	private static byte[] toFrameUSLT(String value)
			throws UnsupportedEncodingException, IOException {
		// The USLT payload has the same layout as COMM, so the COMM builder is reused.
		return toFrameCOMM(value);
	}

	/*
		Header for 'Comment', ID: "COMM"
    Text encoding                $xx
    Language                     $xx xx xx
    Short content descrip.       <text string according to encoding> $00 (00)
    The actual text              <full text string according to encoding>
	 */
	private static byte[] toFrameCOMM(String value)	throws UnsupportedEncodingException, IOException {
		// select the proper encoding
		int char_encoding_code = canEncodeStringInWhat(value);

		// get the bytes of the string
		byte[] string_bytes = encodeString2(value, char_encoding_code);

		// build the byte array
		int resultLength = 1 + 3 + 1 + string_bytes.length;
		// The layout is 1 encoding byte, 3 language bytes, 1 zero ending the empty descriptor,
		// then the text. For example, "hi" in UTF-8 gives 1+3+1+2 = 7 bytes.
		byte[] result = new byte[resultLength];
		int pos = 0;
		result[pos++] = (byte) char_encoding_code;
		// language left empty, then an empty content descriptor
		result[pos++] = (byte) '\0';
		result[pos++] = (byte) '\0';
		result[pos++] = (byte) '\0';
		result[pos++] = (byte) '\0';
		System.arraycopy(string_bytes, 0, result, pos, string_bytes.length);

		return result;
	}

	/** Encodes a string as ISO-8859-1 or as UTF-16 with a little-endian BOM. */
	private static byte[] encodeString(String s, boolean use_iso) throws UnsupportedEncodingException, IOException {
		byte[] bytes;
		if (use_iso) {
			bytes = s.getBytes("ISO-8859-1");
		} else {
			// Java writes UTF-16 big-endian with a leading FE FF. Swapping each byte pair turns
			// that into little-endian with FF FE, so "A" goes from FE FF 00 41 to FF FE 41 00. The
			// length is always even, so x+1 stays in bounds.
			bytes = s.getBytes("UTF-16");
			/*
			 * Handle LE vs BE issues. We should be writing in LE, but Java (and
			 * any sane person) will write in BE.
			 */
			if ((bytes.length != 0) // The string might be empty.
					&& ((bytes[0] & 0xff) == 0xfe)
					&& ((bytes[1] & 0xff) == 0xff)) {
				for (int x = 0; x < bytes.length; x += 2) {
					byte temp = bytes[x];
					bytes[x] = bytes[x + 1];
					bytes[x + 1] = temp;
				}
			}
		}
		return bytes;
	}

	/**
	 * Encodes a string as a byte array for use in a tag.
	 * @param s the string to encode
	 * @param char_code the ID3 text encoding code
	 * @return the encoded bytes
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private static byte[] encodeString2(String s, int char_code) throws UnsupportedEncodingException, IOException {
		byte[] bytes;
		// Codes other than 0, 1 and 3 fall back to ISO-8859-1.
		switch (char_code) {
		case CHAR_ENCODING_CODE_ISO_8859_1:
			bytes = s.getBytes("ISO-8859-1");
			break;
		case CHAR_ENCODING_CODE_UTF_16_WITH_BOM:
			/* 01  UTF-16, 
			 *    with BOM (Byte Order Mark). 
			 *      The text begins with a 2-byte BOM specifying the byte ordering used. 
			 *      BOM is U+FEFF, i.e.: FF FE == LE, FE FF == BE 
			 *      (BOM is 00 00 for an empty string) 
			 *      The text ends with two flag bytes, both 0 (00 00). 
			 *      All strings shall have the same byte ordering (BOM).
			 */
			bytes = s.getBytes("UTF-16");
			/*
			 * Handle LE vs BE issues. We should be writing in LE, but Java (and
			 * any sane person) will write in BE.
			 */
			if ((bytes.length != 0) // The string might be empty.
					&& ((bytes[0] & 0xff) == 0xfe)
					&& ((bytes[1] & 0xff) == 0xff)) {
					for (int x = 0; x < bytes.length; x += 2) {
						byte temp = bytes[x];
						bytes[x] = bytes[x + 1];
						bytes[x + 1] = temp;
					}
			}
			break;
		case 3: // UTF-8
			bytes = s.getBytes("UTF-8");
			break;
		default:
			bytes = s.getBytes("ISO-8859-1");
			break;
		}
		return bytes;
	}
	
	/** See if a string contains non-ISO-8859-1 characters. */
	private static boolean canEncodeStringInISO(String s)
			throws UnsupportedEncodingException {
		// Characters outside Latin-1 become '?' when encoded, so the round trip only matches when
		// every character fits.
		byte[] bytes1 = s.getBytes("ISO-8859-1");
		String s1 = new String(bytes1, "ISO-8859-1");
		return s1.equals(s);
	}

	/** Picks the text encoding code for a string: UTF-8 (3), UTF-16 (1) or ISO-8859-1 (0). */
	private static int canEncodeStringInWhat(String s)
			throws UnsupportedEncodingException {
		// The UTF-8 round trip only fails for strings with unpaired surrogates. Then ISO-8859-1 is
		// tried, then UTF-16, and 0 is the result when none of them match.
		int char_code = 0;
		
		// check if UTF-8 can represent the string
		byte[] bytes1 = s.getBytes("UTF-8");		
		String s1 = new String( bytes1, "UTF-8");
		if ( s1.equals(s)) {
			char_code = 3;
		} else {

			// check if CHAR_ENCODING_CODE_ISO_8859_1
			byte[] bytes = s.getBytes("ISO-8859-1");
			String s2 = new String(bytes, "ISO-8859-1");
			if (!s2.equals(s)) {
				// check if CHAR_ENCODING_CODE_UTF_16_WITH_BOM
				bytes = s.getBytes("UTF-16");
				String s3 = new String(bytes, "UTF-16");
				if (s3.equals(s)) {
					char_code = CHAR_ENCODING_CODE_UTF_16_WITH_BOM;
				}
			}
		}
		return char_code;
	}

	/***************************************************************************************************************
	 * 
	 * @param lrclist the lyric lines
	 * @param isTimeLyric true to build synchronised lyrics (SYLT data), false for unsynchronised (USLT data)
	 * @return the frame data
	 * @Description Synchronised lyrics/text <Header for 'Synchronised lyrics/text
	 *              transcription', ID: "SYLT"> Text encoding $xx Language $xx xx
	 *              xx Time stamp format $xx Content type $xx
	 * @throws IOException 
	 **************************************************************************************************************/

	public static byte[] createLycFrame(Vector<LRCUtils.Timelrc> lrclist,
			boolean isTimeLyric) throws IOException {
		byte[] lrcFrame = null;
		
		if (isTimeLyric) {
			
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // select the proper encoding
            int char_encoding_code = 0;
            // An empty list keeps encoding 0. Otherwise the first line's encoding is applied to
            // every line.
            if (!lrclist.isEmpty()) {
            	//Need use the first lrc to decide which char code will be used. 
            	//Here assume other lrc string's char type will be like this one.
	            char_encoding_code = canEncodeStringInWhat(lrclist.get(0).getLrcString());
            }

            // The header is written in this order: encoding, 3 zero language bytes, time stamp
            // format 2, content type 1.
            baos.write(char_encoding_code);
            baos.write((byte)'\0'); // Language
            baos.write((byte)'\0');
            baos.write((byte)'\0');

            //Time stamp format
            baos.write((byte)0x02);//2 	 absolute time, MPEG frames
            
            //Content Type
            baos.write((byte)0x01);//01        Content Type.  01  Lyrics
            
            // Each entry is its encoded text, one zero byte, then the time point as 4 big-endian
            // bytes. For example, 1500 is written as 00 00 05 DC.
            for (LRCUtils.Timelrc lrc : lrclist) {
            	String strlrc = lrc.getLrcString();
            	byte[] string_bytes = encodeString2(strlrc, char_encoding_code);
                baos.write(string_bytes);
                //terminate the text
                baos.write((byte)'\0');

                baos.write((byte)((lrc.getTimePoint() >> 24) & 0xff));
                baos.write((byte)((lrc.getTimePoint() >> 16) & 0xff));
                baos.write((byte)((lrc.getTimePoint() >> 8) & 0xff));
                baos.write((byte)((lrc.getTimePoint() >> 0) & 0xff));
            }

            lrcFrame = baos.toByteArray();
		} else {
			// Every line, including the last, ends with "\n". An empty list gives an empty string
			// and a 5-byte payload.
			String strlrc = "";
			for (LRCUtils.Timelrc lrc : lrclist) {
				strlrc += lrc.getLrcString() + "\n";
			}
			// On an encoding error the stack trace is printed and null is returned.
			try {
				lrcFrame = ID3v2Frame.toFrameUSLT(strlrc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return lrcFrame;
	}

	/*
	<HEADER for 'Attached picture', ID: "APIC">
	Text encoding          $xx
	MIME type              <text string> $00
	Picture type           $xx
	Description            <text string according to encoding> $00 (00)
	Picture data           <binary data>
*/
	
	public static byte[] createImageFrame(byte[] imageData, String mimeType) throws UnsupportedEncodingException, IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The encoding byte is 0, so the MIME type and the description below are both written as
        // ISO-8859-1.
        baos.write(0); // 0     ISO-8859-1
        
        byte[] mimeTypeBytes = encodeString(mimeType, true);
        baos.write(mimeTypeBytes);
        baos.write((byte)'\0'); // end of MIME type
        // After the MIME type's terminator comes picture type 3, front cover.
        baos.write((byte)'\3'); //$03   Cover (front)

        // An empty description is written as just its zero terminator, followed by the raw image
        // bytes.
        byte[] descriptionBytes = encodeString("", true);
        baos.write(descriptionBytes);
        baos.write((byte)'\0');	    
        
        baos.write(imageData);
        
        byte[] frameBytes = baos.toByteArray();
		
        return frameBytes;
	}

}
