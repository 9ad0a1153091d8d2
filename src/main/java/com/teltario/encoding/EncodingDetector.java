/*
 * Turns the raw bytes of a TagStore's items into candidate DecodedText readings, one for each
 * charset that gives plausible text. decodeWithCandidates selects the bytes (one item 0 to 6, or
 * for 65536 the correctable items 0 to 5 joined) and asks juniversalchardet for a likely charset.
 * That reading goes first, then each name in candidateEncodings is tried in order, dropping
 * readings that isGarbledItem rejects or that containsItem finds already listed. For item 6 the
 * title is cut from the lyric text, and when nothing survives a plain UTF-8 decoding is used. The
 * class also copies assets to private storage and builds a static DexClassLoader over jars placed
 * there.
 */
package com.teltario.encoding;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Decodes tag bytes into alternative readings, one per charset, starting from a guess made by
 * juniversalchardet.
 */
public final class EncodingDetector {

	/**
	 * Names of all charsets the runtime supports, read once when the class loads; enumerateAll
	 * mode tries every one of them.
	 */
	public final static Set<String> availableCharsets = Charset.availableCharsets().keySet();
	/**
	 * Candidate charsets tried when decoding.
	 */
	// @on
	public final static String[] candidateEncodings = {
		"UTF-8",        "ISO-8859-1",     "Windows-1251", "GB2312",    "Shift_JIS",  "Windows-1252",
		"EUC-KR",       "GBK",            "EUC-JP",       "ISO-8859-2","ISO-8859-15","Windows-1256",
		"Windows-1250", "ISO-8859-9",     "Windows-1254", "Big5",      "Windows-874","US-ASCII", "UTF-16"
	};
	// @off

	public static List<DecodedText> decodeItemsPlain(TagStore tag, int itemType) {
		
		// Stays null when tag is null; once the list is made, an exception leaves it empty rather
		// than null.
		List<DecodedText> result = null;
		
		if (tag != null) {
			
			
			result = new ArrayList<DecodedText>();

			try {
				// All seven items go through one UTF-8 reading; items with no data become empty
				// strings.
				DecodedText text = new DecodedText(null, "UTF-8");

				for(int i=0; i<7; i++) {
					text.setItem(i, tag.getItemData(i));
				}

				// The title is taken from the lyric only for item type 6 and is cut to its first
				// 50 characters, e.g. an 80-character lyric line keeps characters 0 to 49.
				if (tag.getItemData(6) != null && itemType == 6) { //If we have lyric, the title should be part of it
					String lyric = extractLyricText(text.getItem(6), false);
					if (lyric.length() > 50) {
						text.setTitle(lyric.substring(0, 50));
					}
					else {
						text.setTitle(lyric);	
					}
				}
				
				text.setItemType(itemType);
				result.add(text);
			}catch(Exception e) {
				e.printStackTrace(System.err);
			}
		}

		return result;
	}
	
	/**
	 * Decodes the tag text with the predicted encoding and with the candidate
	 * encodings. Results that look garbled or that equal an earlier result are
	 * dropped. When {@code enumerateAll} is set, all available charsets that are
	 * not yet in {@code existing} are tried instead, without the garbled check.
	 * If nothing is left and {@code enumerateAll} is not set, the plain UTF-8
	 * decoding is returned.
	 * 
	 * @param tag
	 * @return
	 *         A list of alternative <tt>DecodedText</tt> string after
	 *         decoding.
	 *         If the input tag or its data is null, null is returned.
	 */
	public static List<DecodedText> decodeWithCandidates(TagStore tag, int itemType, Context context,
		boolean enumerateAll, List<DecodedText> existing) {
		if (tag == null) {
			return null;
		}

		boolean useLyric = itemType == 6;
		byte[] bytes = null;

		switch(itemType) {
			case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				bytes = tag.getItemData(itemType);
				break; //We only decode the tag information that we care.
				// Only items the tag marks correctable add bytes, so detection sees just that
				// text; if none are correctable, bytes stays null and the method returns null.
				case 65536:
					byte[] b0 = null;
					if (!useLyric) {
						b0 = tag.isCorrectable(0) ? tag.getItemData(0) : null;
						b0 = concatBytes(b0, tag.isCorrectable(1)? tag.getItemData(1) : null);
						b0 = concatBytes(b0, tag.isCorrectable(2)? tag.getItemData(2) : null);
						b0 = concatBytes(b0, tag.isCorrectable(3)? tag.getItemData(3) : null);
						b0 = concatBytes(b0, tag.isCorrectable(4)? tag.getItemData(4) : null);
						b0 = concatBytes(b0, tag.isCorrectable(5)? tag.getItemData(5) : null);
					} else {
						b0 = concatBytes((byte[]) null, tag.isCorrectable(6)? tag.getItemData(6)
							: null);
					}
					bytes = b0;
					break;
		}

		// Also reached for any item type other than 0 to 6 and 65536, since the switch leaves
		// bytes null.
		if (bytes == null) {
			return null;
		}

		List<DecodedText> res = new ArrayList<DecodedText>();
		try {
			String predEncoding = null;
			String[] encodings = candidateEncodings;

			//First, we detect what the most possible encoding for the data (For group item, the detection is based on all items).
			if (!enumerateAll) {
				//@on
				predEncoding = detectEncoding(context, bytes);
				Log.d("MOJIBAKE", "predict encoding: " + predEncoding);
			}
			else {
			    // Enumerating everything needs the earlier results to skip their charsets.
			    if (existing == null) return null;
				encodings = availableCharsets.toArray(new String[availableCharsets.size()]);
				// An empty predicted name means no charset is skipped as already predicted.
				predEncoding = "";
			}
			//@off
			if (!enumerateAll && !predEncoding.equals("void") && !isGarbledItem(tag, predEncoding, itemType)) {
				// Added without the duplicate check, since the list is still empty here.
				DecodedText dt = new DecodedText(null, predEncoding);

				switch(itemType) {
					case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						dt.setItem(itemType, tag.getItemData(itemType));
						break;
						case 65536:
							// Correctable items use the predicted charset and the rest are always
							// read as UTF-8; slot 6 is left unset for the group type.
							for(int i=0; i<6; i++) {
								if(tag.isCorrectable(i))
									dt.setItem(i, tag.getItemData(i));
								else
									dt.setItem(i, tag.getItemData(i),"UTF-8");
							}
							break;
				}

				//If we have lyric, the title should be part of it
				if (tag.getItemData(6) != null && useLyric) {
					String lyric = extractLyricText(dt.getItem(6), false);
					if (lyric.length() > 50) {
						dt.setTitle(lyric.substring(0, 50));
					}
					else {
						dt.setTitle(lyric);
					}
				}
				
				dt.setItemType(itemType);
				res.add(dt);
				
			}

			for(int i=0; i<encodings.length; i++) {

				String encoding = encodings[i];

				// Only logs; the actual skip of an unsupported name happens below, and in
				// enumerateAll mode every name comes from availableCharsets anyway.
				if (!Charset.isSupported(encoding)) {
					Log.d("Mojibake", "Unsupported Encoding: " + encoding);
				}

				if (!enumerateAll && (encoding.equals(predEncoding) || !Charset.isSupported(encoding)))
					continue;
				// Charsets are compared by exact name against the encodings already in existing.
				if (enumerateAll && hasEncoding(encoding, existing)) continue;								

				//@off
				if (enumerateAll || !isGarbledItem(tag, encoding, itemType)) {
					DecodedText dt = new DecodedText(null, encoding);

					switch(itemType) {
						case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							dt.setItem(itemType, tag.getItemData(itemType));
							break;
							case 65536:
								for(int j=0; j<6; j++) {
									if(tag.isCorrectable(j))
										dt.setItem(j, tag.getItemData(j));
									else
										dt.setItem(j, tag.getItemData(j),"UTF-8");
								}
								break;
					}
					//If we have lyric, we should extract the title from the lyric
					if (tag.getItemData(6) != null && useLyric) {
						String lyric = extractLyricText(dt.getItem(6), false);
						if (lyric.length() > 50) {
							dt.setTitle(lyric.substring(0, 50));
						}
						else {
							dt.setTitle(lyric);
						}
					}
								
					// Drops readings whose text matches an earlier one, e.g. bytes that are pure
					// ASCII read the same under UTF-8 and ISO-8859-1, so only the first of them is
					// kept.
					if (!containsItem(itemType, res, dt)) {
						dt.setItemType(itemType);
						res.add(dt);						
					}
				}
			}
		}
		catch(Exception e) {
			// An exception ends the loop but keeps the readings gathered so far.
			e.printStackTrace(System.err);
		}

		// Without enumerateAll, an empty result falls back to the single UTF-8 reading from
		// decodeItemsPlain.
		if (res.size() <= 0) {
			if (!enumerateAll) {
				res = decodeItemsPlain(tag, itemType);
			}
			else {
				res = null;
			}
		}

		return res;
	}

	/**
	 * Single items compare their own string, type 6 compares titles and 65536 compares items 0 to
	 * 5; any other type never matches. The scan stops at the first match.
	 */
	private static boolean containsItem(int type, List<DecodedText> l, DecodedText w) {
		boolean found = false;
		for(DecodedText oo : l) {
			switch(type) {
			    case 0:
			    	case 1:
			    	case 2:
			    	case 3:
			    	case 4:
			    	case 5:
							found = oo.getItem(type).equals(w.getItem(type));
				break;
				case 6:
				    found = oo.getTitle().equals(w.getTitle());
				break;
				case 65536:				  
				    found = oo.getItem(0).equals(w.getItem(0)) && 
				            oo.getItem(1).equals(w.getItem(1)) &&
				            oo.getItem(2).equals(w.getItem(2)) &&
				            oo.getItem(3).equals(w.getItem(3)) &&
				            oo.getItem(4).equals(w.getItem(4)) &&
				            oo.getItem(5).equals(w.getItem(5));
				break;
			}
			
			if (found) break;
		}
		return found;
	}

	/**
	 * Decodes the chosen strings and counts characters in the listed Unicode ranges, such as box
	 * drawing, arrows and private use. The per-string ratios are averaged over non-empty strings
	 * and compared with a limit set by the total length: 0.1 up to 5 characters, 0.15 up to 15,
	 * else 0.04. E.g. 1 flagged in 20 characters gives 0.05, which is garbled; 1 in 10 gives 0.1,
	 * which is kept.
	 */
	private static boolean isGarbledItem(TagStore tag, String charset, int type)
		throws UnsupportedEncodingException {
		double avg = 0;
		String[] ss = null;
		int len = 0,
	    		count = 0;
		
		switch(type) {
			case 65536: {
				ss = new String[6];
				for(int i=0; i<6; i++) {
					byte[] b0 = null;
					if(tag.isCorrectable(i))
						b0 = tag.getItemData(i);
					// Items not marked correctable become empty strings and so are left out of the
					// average.
					ss[i] = b0 == null ? "" : new String(b0, charset);
				}
				break;
			}
			case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				ss = new String[]{ new String(tag.getItemData(type), charset) };
				break;
			default:
				Log.d("MOJIBAKE", "Unkonwn item type");
		}

		for(String s : ss) {
			// Empty strings are counted so they can be taken out of the divisor; if all are empty,
			// 0.0/0 is NaN and the comparison below is false.
			if (s.equals("")) { //Special treatment for null string, we don't care it.
				count++;
			}
			else {
				int c = 0,
			    		l = s.length();

				for(int i=0; i<l; i++) {
					char cc = s.charAt(i);
					if (cc >= 0xFFF0 && cc <= 0xFFFD) c++;
					else if (cc >= 0xFE50 && cc <= 0xFE6F) c++;
					else if (cc >= 0xFE30 && cc <= 0xFE4F) c++;
					else if (cc >= 0x3200 && cc <= 0x32FF) c++;
					else if (cc >= 0x2FF0 && cc <= 0x2FFF) c++;
					else if (cc >= 0x2700 && cc <= 0x27BF) c++;
					else if (cc >= 0x2600 && cc <= 0x26FF) c++;
					else if (cc >= 0x25A0 && cc <= 0x25FF) c++;
					else if (cc >= 0x2580 && cc <= 0x259F) c++;
					else if (cc >= 0x2500 && cc <= 0x257F) c++;
					else if (cc >= 0x2460 && cc <= 0x24FF) c++;
					else if (cc >= 0x2400 && cc <= 0x243F) c++;
					else if (cc >= 0x2300 && cc <= 0x23FF) c++;
					else if (cc >= 0x2200 && cc <= 0x22FF) c++;
					else if (cc >= 0x2190 && cc <= 0x21FF) c++;
					else if (cc >= 0x2150 && cc <= 0x218F) c++;
					else if (cc >= 0x2100 && cc <= 0x214F) c++;
					else if (cc >= 0x20D0 && cc <= 0x20FF) c++;
					else if (cc >= 0x20A0 && cc <= 0x20CF) c++;
					else if (cc >= 0x0080 && cc <= 0x00BF) c++;
					else if (cc >= 0xE000 && cc <= 0xF8FF) c++;
				}

				avg += (double)c / l;
				len += l;
			}
		}
		
		double alowance_pcent = 0.04;
		if(len<=5) {
			alowance_pcent = 0.1;
		} else if(len<=15) {
			alowance_pcent = 0.15;
		} 
		
		return avg / (ss.length - count) > alowance_pcent;
		//@off
	}
	
	/**
	 * Matches the charset name exactly, including case.
	 */
	private static boolean hasEncoding(String e, List<DecodedText> l) {
		boolean has = false;
		
		for(DecodedText dt: l) {
			if (dt.getEncoding().equals(e)) { has = true; break; }
		}
		
		return has;
	}

	/* copy the assets to given target */
	public static void copyAssetToDir(Context cxt, String assetName, File targetDir) {
		// Writes to targetDir, or to the app's private "dex" directory when targetDir is null; an
		// existing file is left as it is, so each asset is copied once.
		File targetFile;
		if (targetDir != null) {
			targetFile = new File(targetDir, assetName);
		}
		else {
			targetFile = new File(cxt.getDir("dex", 0), assetName);
		}

		if (targetFile.exists())
			return;

		InputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = new BufferedInputStream(cxt.getAssets().open(assetName));
			os = new BufferedOutputStream(new FileOutputStream(targetFile));
			int len = 0;
			byte[] buffer = new byte[1024];

			// Copies in chunks of up to 1024 bytes until read reports end of stream.
			while ((len = is.read(buffer, 0, 1024)) > 0) {
				os.write(buffer, 0, len);
			}

			os.close();
			is.close();

		}
		catch(IOException e) {
			e.printStackTrace();
			if (os != null)
				try {
					os.close();
				}
				catch(IOException ioe) {
					ioe.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				}
				catch(IOException ioe) {
					ioe.printStackTrace();
				}
			// Removes a partly written file so a later call copies it again instead of skipping
			// it.
			targetFile.delete();
		}
	}

	/**
	 * Set by initDexLoader and shared by every caller of the class.
	 */
	private static DexClassLoader dexClassLoader = null;
	private static Context appContext = null;

	/**
	 * Builds a class path of four jars in dir joined by ':', with optimized output in the private
	 * "outdex" directory and the app's class loader as parent. copyAssetToDir with a null target
	 * writes to the same default "dex" directory.
	 */
	public static void initDexLoader(Context cxt, File dexDir) {
		appContext = cxt;
		File outDir = cxt.getDir("outdex", 0);
		File dir = (dexDir == null ? cxt.getDir("dex", 0) : dexDir);
		String dexpath = dir.getAbsolutePath();
		String sep = "/";

		// @off
		dexClassLoader = new DexClassLoader(dexpath + sep + "cpdetector_1.0.10.jar" + ":" + dexpath + sep + "antlr-2.7.4.jar" + ":" + dexpath + sep
				+ "chardet-1.0.jar" + ":" + dexpath + sep + "jargs-1.0.jar", outDir.getAbsolutePath(), null, cxt.getClassLoader());
		// @on
	}

	/**
	 * If either array is null the other is returned as is, without copying; e.g. {1,2} and {3}
	 * give {1,2,3}.
	 */
	public static byte[] concatBytes(byte[] b0, byte[] b1) {
		if (b0 == null)
			return b1;
		else if (b1 == null)
			return b0;

		byte[] b = new byte[b0.length + b1.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = i < b0.length ? b0[i] : b1[i - b0.length];
		}
		return b;
	}

	/**
	 * Returns the charset name juniversalchardet finds in the bytes, or "void" when it finds
	 * none.
	 */
	private static String detectEncoding(Context cxt, byte data[]) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(data, 0, data.length);
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		// A name the runtime cannot decode is reported as "void", the same as no detection.
		return encoding != null && Charset.isSupported(encoding) ? encoding : "void";
	}

	private static String extractLyricText(String str, boolean extractTime) {
		String res = null;

		final String lrcRegex = "(\\[\\d\\d:\\d\\d\\.\\d\\d\\])+\\s?([^\\[]+)";// @off
		
		Pattern pattern = Pattern.compile(lrcRegex);// @on
		Matcher matcher = pattern.matcher(str);

		if (matcher.find(str.length() / 2)) {
			/* Side effect here... */
			String text = matcher.group(2);
			while (text.length() <= 3 && matcher.find())
				text = matcher.group(2); // @off

			res = text;
		}
		else {
			String[] strings = str.split("\n");
			res = strings[strings.length / 2] + "\n";
		}

		return res;
	}
}
