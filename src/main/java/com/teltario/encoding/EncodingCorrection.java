/*
 * Offers candidate character encodings for the raw bytes of a tag record. Items 0–4 and the lyrics
 * item 5 can be previewed one at a time, or items 0–4 together as item type 65536.
 * genEncodingPreviewSample asks an external codepage detector for a predicted encoding, then
 * decodes with each candidate and keeps those whose text passes the mojibake check and is not a
 * duplicate. The detector is loaded through a DexClassLoader from jars that extractDexTo copies
 * out of the app assets, so those jars must be in place first. preloadDetectorClazz may cache that
 * loader in static fields, which the detector call reuses for the same Context.
 */
package com.teltario.encoding;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the cached loader, its context and the search target are shared by
 * every caller.
 */
public class EncodingCorrection {
	
	public static final String debugTag = "MOJIBAKE";
	/**
	 * Rate limit for checkMojibake and optCheckMojibake: a string is flagged when its weighted hit
	 * count divided by its length exceeds it. With optCheckMojibake's weight of 2 per hit, one hit
	 * in 640 characters gives 2/640 = 0.003125, which is not above, while one hit in 639
	 * characters is.
	 */
	private static final double MOJIBAKE_THRESHOLD = 0.003125;
	/**
	 * Used by checkMojibake_NormalizedThreshold when the scored strings total more than 15
	 * characters; 1 hit in 20 characters (0.05) already exceeds it.
	 */
	private static final double MOJIBAKE_THRESHOLD_LONG = 0.04;
	/**
	 * Used for a total scored length of 5 characters or fewer, so one hit in 5 characters (0.2) is
	 * flagged.
	 */
	private static final double MOJIBAKE_THRESHOLD_SHORT = 0.1;
	/**
	 * Used for a total scored length of 6 to 15 characters: 2 hits in 10 characters (0.2) exceed
	 * it, 1 hit in 10 (0.1) does not.
	 */
	private static final double MOJIBAKE_THRESHOLD_MEDIAN = 0.15;
	/**
	 * Chunk size for copying a jar asset in extractDexTo.
	 */
	final static int BUF_SIZE = 1024;
	/**
	 * Store all the encodings' name registered in JVM (case-ignored).
	 */
	public static final Set<String> allEncodingSet = Charset.availableCharsets().keySet();
	/**
	 * Store specific encodings' name.
	 */
	public static final String [] shortEncodingSet ={"UTF-8", "ISO-8859-1","Windows-1251",
		"GB2312", "Shift_JIS", "Windows-1252", "EUC-KR", "GBK", "EUC-JP", "ISO-8859-2",
		"ISO-8859-15", "Windows-1256", "Windows-1250", "ISO-8859-9", "Windows-1254",
		"Big5", "Windows-874", "US-ASCII", "UTF-16"};
	
	/**
	 * The array of <code>EncodingBoundary</code>.
	 * <p>Each <code>EncodingBoundary</code> object describes a range of some special characters.</p>
	 * <p>The special characters mean that it may be produced by converting between other character sets.</p>
	 * @see EncodingBoundary
	 */
	private static final EncodingBoundary [] filteredSet = {
			new EncodingBoundary(0x80, 0xbf, "Latin-1 Supplement"),
			new EncodingBoundary(0x20a0, 0x20cf, "Currency Symbols"),
			new EncodingBoundary(0x20d0, 0x20ff, "Combining Marks for Symbols"),
			new EncodingBoundary(0x2100, 0x214f, "Letterlike Symbols"),
			new EncodingBoundary(0x2150, 0x218f, "Number Forms"),
			new EncodingBoundary(0x2190, 0x21ff, "Arrows"),
			new EncodingBoundary(0x2200, 0x22ff, "Mathematical Operators"),
			new EncodingBoundary(0x2300, 0x23ff, "Miscellaneous Technical"),
			new EncodingBoundary(0x2400, 0x243f, "Control Pictures"),
			new EncodingBoundary(0x2460, 0x24ff, "Enclosed Alphanumerics"),
			new EncodingBoundary(0x2500, 0x257f, "Box Drawing"),
			new EncodingBoundary(0x2580, 0x259f, "Block Elements"),
			new EncodingBoundary(0x25a0, 0x25ff, "Geometric Shapes"),
			new EncodingBoundary(0x2600, 0x26ff, "Miscellaneous Symbols"),
			new EncodingBoundary(0x2700, 0x27bf, "Dingbats"),
			new EncodingBoundary(0x2ff0, 0x2fff, "Ideographic Description Characters"),
			new EncodingBoundary(0x3200, 0x32ff, "Enclosed CJK Letters and Months"),
			new EncodingBoundary(0xfe30, 0xfe4f, "CJK Compatibility Forms"),
			new EncodingBoundary(0xfe50, 0xfe6f, "Small Form Variants"),
			new EncodingBoundary(0xfff0, 0xfffd, "Specials")
	};
	
	/**
	 * Comparator for comparing two <code>EncodingBoundary</code>.
	 * <p>The comparator will compare the difference between two <code>EncodingBoundary</code>.</p>
	 * <p>This is the key to perform binary search.</p>
	 */
	private static Comparator<EncodingBoundary> cmp = new Comparator<EncodingBoundary>() {
		// Arrays.binarySearch calls this as compare(element, key), so with the target as key the
		// second branch decides. It returns 0 when the target lies in the element's inclusive
		// range, a negative value when the range ends below the target, and a positive one when it
		// starts above. For target 0x2195 against Arrows (0x2190–0x21ff), 0x21ff − 0x2195 is
		// positive, then 0x2190 − 0x2195 is −5, so 0 is returned. This only finds the right block
		// because filteredSet is sorted ascending with non-overlapping ranges.
		public int compare(EncodingBoundary s1, EncodingBoundary s2) {
			int res;
			if (s1.getTargetFlag() == true) {
				// Mirror case with the target first: a target at or above the upper bound returns
				// the non-negative gap, so a target equal to the upper bound yields 0 and counts
				// as inside.
				res = s1.getTarget() - s2.getUpperBound();
				if (res >= 0) {
					return res;
				} else {
					res = s1.getTarget() - s2.getLowerBound();
					if (res >= 0) {
						return 0;
					} else {
						return res;
					}
				}
			} else if (s2.getTargetFlag() == true) {
				res = s1.getUpperBound() - s2.getTarget();
				if (res <= 0) {
					return res;
				} else {
					res = s1.getLowerBound() - s2.getTarget();
					if (res <= 0) {
						return 0;
					} else {
						return res;
					}
				}
			} else {
				// Neither side is the target, so ranges are ordered by their upper bounds.
				Log.d("BoundaryTest", "Both not target");
				return s1.getUpperBound() - s2.getUpperBound();		
			}
		}
	};
	
	/**
	 * Simply combine two byte arrays.
	 * @param b1 first byte array
	 * @param b2 second byte array
	 * @return Combined byte array or <code>null</code> if <code>b1</code> and <code>b2</code> are both null.
	 */
	public static byte[] combineArray(byte[] b1, byte[] b2) {
		// Concatenates b1 then b2 into a new array. When one side is null, the other array itself
		// is returned rather than a copy, so writes to the result also change that argument.
		byte[] result, temp;
		if (b1 == null) {
			if (b2 == null) {
				result = null;
			} else {
				result = b2;
			}
		} else {
			if (b2 == null) {
				result = b1;
			} else {
				temp = new byte[b1.length + b2.length];
				for (int i=0;i<temp.length;++i) {
					// Indices below b1.length copy from b1, and the rest come from b2 shifted back
					// by b1.length; for lengths 2 and 3, temp[4] is b2[2].
					temp[i] = i<b1.length?b1[i]:b2[i-b1.length];
				}
				result = temp;
			}
		}
		return result;
	}
	/**
	 * Combine byte arrays of different types of tag.
	 * @param tag The input tag.
	 * @param showLyrics flag indicating if to cut the lyrics into the result combined array
	 * @return Combined byte array of usable tag.
	 */
	private static byte[] getCombinedTag(TagByteInfo tag, boolean showLyrics) {
		// Concatenates the bytes of items 0–4 whose correctable flag is set, in index order, or
		// only item 5 when showLyrics is true. genEncodingPreviewSample calls it only for item
		// type 65536, where showLyrics is false. If no item is correctable the result is null,
		// which makes that caller return null.
		byte [] resArray = null;
		if (showLyrics == false) {
			resArray = combineArray(tag.correctable[0]?tag.getTag(0):null, tag.correctable[1]?tag.getTag(1):null);
			resArray = combineArray(resArray, tag.correctable[2]?tag.getTag(2):null);
			resArray = combineArray(resArray, tag.correctable[3]?tag.getTag(3):null);
			resArray = combineArray(resArray, tag.correctable[4]?tag.getTag(4):null);
		} else {
			resArray = combineArray(resArray, tag.correctable[5]?tag.getTag(5):null);
		}
		return resArray;
	}
	
	/**
	 * Generate a default preview sample decoded as UTF-8.
	 * @param tag Input tag record.
	 * @param itemType Type of preview item.
	 * @return List of one default preview item.
	 */
	public static List<EncodingPreviewItem> genDefaultPreviewSample(TagByteInfo tag, int itemType) {
		// Returns null for a null tag. Otherwise it returns a list with one UTF-8 item, or an
		// empty list if building that item throws.
		List<EncodingPreviewItem> sampleList = null;
		if (tag != null) {
			sampleList = new ArrayList<EncodingPreviewItem>();
			try {
				String defaultCode =  "UTF-8";
				EncodingPreviewItem defaultSample = new EncodingPreviewItem(null, defaultCode);
				// All six items are set on the UTF-8 item, whatever itemType is.
				for (int i=0;i<6;++i) {
					defaultSample.setItem(i, tag.getTag(i));
				}
				byte [] lyricsByteArr = tag.getTag(5);
				// A lyrics sample is made only for item type 5 with lyrics bytes present, and it
				// is cut to its first 50 characters.
				if (lyricsByteArr != null && itemType == 5) {
					String lyricsContent = extractSampleLyrics(defaultSample.getItem(5), false);
					if (lyricsContent.length() > 50) {
						defaultSample.setLyricsSample(lyricsContent.substring(0, 50));
					} else {
						defaultSample.setLyricsSample(lyricsContent);
					}
				}
				defaultSample.setItemType(itemType);
				sampleList.add(defaultSample);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return sampleList;
	}

	/**
	 * Generate encoding preview items.
	 * @param tag The tag record.
	 * @param itemType Type of preview item.
	 * @param context Input context.
	 * @param genOther Whether to check the whole encoding set.
	 * @param loadedItem Previous preview items.(For selecting other encodings)
	 * @return generated preview items
	 */
	public static List<EncodingPreviewItem> genEncodingPreviewSample(TagByteInfo tag, int itemType,
			Context context, boolean genOther, List<EncodingPreviewItem> loadedItem) {
		byte [] rawWord = null;
		boolean showLyrics = false;
		if (itemType == 5) {
			showLyrics = true;
		}
		List<EncodingPreviewItem> sampleList = null;
		if (tag != null) {
			// Item types 0–5 take one item's bytes, and 65536 takes the combined correctable items
			// 0–4. Any other type leaves rawWord null, so the method returns null. rawWord only
			// feeds the detector; the candidate decodes below read the tag again.
			switch (itemType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				rawWord = tag.getTag(itemType);
				break;
			case 65536:
				rawWord = getCombinedTag(tag, showLyrics);
				break;
			default:
				break;
			}
			if (rawWord == null) {
				return null;
			}
			sampleList = new ArrayList<EncodingPreviewItem>();
			// Any exception inside this block stops the candidate loop at the catch below, keeping
			// the items already added; an empty list then gets the fallback at the end.
			try {
				String predict = "";
				// The fixed short list is tried by default. With genOther it is every charset name
				// the JVM reports, minus the names already in loadedItem.
				String [] encodingSet = shortEncodingSet;
				if (!genOther) {
					// If the detector returns null, no predicted sample is added and only the
					// encodings in the loop below are tried.
					predict = getEncodeFromByteArr_DynamicClass(context, rawWord);
					Log.d(EncodingCorrection.debugTag, "predict encoding: " + predict);
				} else {
					if (loadedItem == null) {
						return null;
					}
					encodingSet = allEncodingSet.toArray(new String[allEncodingSet.size()]);
				}
				
				// The predicted encoding goes first in the list, but only when the detector named
				// one, the name is not "void", and its decode passes the mojibake check.
				if (!genOther && predict != null && !(predict.equals("void"))
						&& (!checkMojibake_NormalizedThreshold(tag, predict, itemType))) {
					EncodingPreviewItem predictSample = new EncodingPreviewItem(null, predict);
					switch (itemType) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						predictSample.setItem(itemType, tag.getTag(itemType));
						break;
					case 65536:
						// For the combined type, items whose correctable flag is clear are set
						// with "UTF-8" passed explicitly rather than with the candidate encoding.
						for (int i=0;i<5;++i) {
							if (tag.correctable[i]) {
								predictSample.setItem(i, tag.getTag(i));
							} else {
								predictSample.setItem(i, tag.getTag(i), "UTF-8");
							}
						}
						break;
					default:
						break;
					}
					byte [] lyricsByteArr = tag.getTag(5);
					// The lyrics sample is taken only when previewing item type 5, and it is cut
					// to 50 characters.
					if (lyricsByteArr != null && showLyrics == true) {				
						String lyricsContent = predictSample.getItem(5);
						lyricsContent = extractSampleLyrics(lyricsContent, false);
						if (lyricsContent.length() > 50) {
							predictSample.setLyricsSample(lyricsContent.substring(0, 50));
						} else {
							predictSample.setLyricsSample(lyricsContent);
						}
					}
					predictSample.setItemType(itemType);
					sampleList.add(predictSample);
				}
				for (String encoding:encodingSet) {
					boolean checkflg = false;
					// An unsupported name is only logged here; the test below skips it only
					// outside genOther mode.
					if (!Charset.isSupported(encoding)) {
						Log.d("Mojibake", "Unsupported Encoding: " + encoding);
					}
					// In genOther mode the only filter is whether loadedItem already holds the
					// name, so no mojibake check runs. Otherwise a candidate is skipped when it is
					// the predicted name, is unsupported, or decodes to mojibake. isSupported is
					// tested before the check, so the check never decodes with an unsupported
					// name.
					if (genOther) {
						checkflg = checkDuplicateEncoding(encoding, loadedItem);
					} else if (encoding.equals(predict)
							|| (!Charset.isSupported(encoding)
									|| checkMojibake_NormalizedThreshold(tag, encoding, itemType))) {
						checkflg = true;
					}
					if (!checkflg) {
						EncodingPreviewItem otherSample = new EncodingPreviewItem(null, encoding);
						switch (itemType) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							otherSample.setItem(itemType, tag.getTag(itemType));
							break;
						case 65536:
							for (int i=0;i<5;++i) {
								if (tag.correctable[i]) {
									otherSample.setItem(i, tag.getTag(i));
								} else {
									otherSample.setItem(i, tag.getTag(i), "UTF-8");
								}
							}
							break;
						default:
							break;
						}
						byte [] lyricsByteArr = tag.getTag(5);
						if (lyricsByteArr != null && showLyrics == true) {
							String lyricsContent = otherSample.getItem(5);
							lyricsContent = extractSampleLyrics(lyricsContent, false);
							if (lyricsContent.length() > 50) {
								otherSample.setLyricsSample(lyricsContent.substring(0, 50));
							} else {
								otherSample.setLyricsSample(lyricsContent);
							}
						}
						// Two encodings that decode to the same text give only one item, the first
						// one tried; because the predicted item is added first, it wins over an
						// identical later candidate.
						if (!isDuplicateString(itemType, sampleList, otherSample)) {
							otherSample.setItemType(itemType);
							sampleList.add(otherSample);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace(System.err);
			}
			// With nothing added, genOther mode returns null, while the normal mode falls back to
			// the single UTF-8 default.
			if (sampleList.size() < 1) {
				if (genOther) {
					sampleList = null;
				} else {
				sampleList = genDefaultPreviewSample(tag, itemType);
				}
			}
		}
		return sampleList;
	}
	
	/**
	 * Check if the specific encoding has already existed in list.
	 * @param encoding The input encoding
	 * @param loadedItem Previous preview items
	 * @return Whether the encoding is duplicate or not.
	 */
	private static boolean checkDuplicateEncoding(String encoding,
			List<EncodingPreviewItem> loadedItem) {
		// Linear scan with exact, case-sensitive name equality, so "utf-8" and "UTF-8" count as
		// different encodings.
		boolean found = false, checkflg = false;
		for (EncodingPreviewItem i:loadedItem) {
			if (i.getEncoding().equals(encoding)) {
				found = true;
				break;
			}
		}
		if (found == false) {
			checkflg = false;
		} else {
			checkflg = true;
		}
		return checkflg;
	}

	/**
	 * Check if the specific string is duplicate or not in previous items.
	 * @param itemType Type of preview item.
	 * @param sampleList Previous preview items.
	 * @param otherSample New preview item 
	 * @return Whether the string is duplicate or not.
	 */
	private static boolean isDuplicateString(int itemType,
			List<EncodingPreviewItem> sampleList, EncodingPreviewItem otherSample) {
		// Compares the text shown for the item type: the single item for 0–4, the lyrics sample
		// for 5, and all five items for 65536. It stops at the first match, and an unknown type
		// never matches.
		boolean isDuplicate = false;
		for (EncodingPreviewItem item:sampleList) {
			switch (itemType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					isDuplicate = item.getItem(itemType).equals(otherSample.getItem(itemType));
					break;
				case 5:
					isDuplicate = item.getLyricsSample().equals(otherSample.getLyricsSample());
					break;
				case 65536:
					if (item.getItem(0).equals(otherSample.getItem(0))
						&& item.getItem(1).equals(otherSample.getItem(1))
						&& item.getItem(2).equals(otherSample.getItem(2))
						&& item.getItem(3).equals(otherSample.getItem(3))
						&& item.getItem(4).equals(otherSample.getItem(4))) {
						isDuplicate = true;
					} else {
						isDuplicate = false;
					}
					break;
				default:
					break;
			}
			if (isDuplicate == true) {
				break;
			}
		}
		return isDuplicate;
	}
	
	/**
	 * Picks a short lyrics excerpt: the text after the first timestamp tag, such as [01:23.45],
	 * found at or after the middle of the content. For "[00:10.00]Hello there\n[00:20.00]Bye
	 * now\n" (40 characters), searching from index 20 finds the tag at 22 and yields "Bye now\n".
	 */
	private static String extractSampleLyrics(String lyricsContent, boolean getTitle) {
		String result;
		Pattern pattern = Pattern.compile("(\\[\\d\\d:\\d\\d\\.\\d\\d\\])+\\s?([^\\[]+)");
		Matcher matcher = pattern.matcher(lyricsContent);
		if (matcher.find(lyricsContent.length()/2)) {
			String text = matcher.group(2);
			// Texts of three characters or fewer are passed over for the next match; if no further
			// match exists, the last short text is kept.
			while (text.length() <= 3) {
				if(!matcher.find()) {
					break;
				}
				text = matcher.group(2);
			}
			result = text;
			// With getTitle, the [ti:...] value is put on a line before the excerpt; the callers
			// here pass false.
			if (getTitle == true) {
				Pattern pattern2 = Pattern.compile("\\[ti:\\s?(.*?)\\]");
				matcher = pattern2.matcher(lyricsContent);
				if (matcher.find()) {
					result = matcher.group(1) + "\n" + result;
				}
			}
		} else {
			// With no timestamped line at or after the middle, the middle line of the plain text
			// is used, e.g. index 2 of 5 lines. Empty content splits into one empty string and
			// yields just a newline.
			String [] sampleArr = lyricsContent.split("\n");
			result = sampleArr[sampleArr.length/2] + "\n";
		}
		return result;
	}
	
	/**
	 * Check if the conversion using the specific encoding is mojibake or not.
	 * (threshold is normalized)
	 * @param tag Tag record.
	 * @param encoding Input encoding.
	 * @param itemType Type of preview item.
	 * @return Flag indicating mojibake
	 * @throws UnsupportedEncodingException
	 */
	private static boolean checkMojibake_NormalizedThreshold(TagByteInfo tag, String encoding, int itemType)
			throws UnsupportedEncodingException {
		// Decodes the items with the candidate encoding and scores each non-empty string by the
		// share of its characters in the listed blocks, which are the filteredSet ranges plus the
		// private use area 0xe000–0xf8ff. Example: UTF-8 "é" (0xC3 0xA9) read as ISO-8859-1 gives
		// "Ã©", and '©' (0xA9) lies in 0x80–0xbf. The per-string rates are then averaged and
		// compared with a threshold chosen by total length.
		int nullStringNum = 0, gibberishNum=0, len, lenStrSum = 0;
		String inputStrArr[] = null;
		double mojibakeRateSum = 0, mojibakeRateAvg, curMojibakeRate;
		char checkedChar;
		switch (itemType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			inputStrArr = new String[1];
			inputStrArr[0] = new String(tag.getTag(itemType), encoding);
			break;
		case 65536:
			inputStrArr = new String[5];
			byte [] temp;
			for (int i=0;i<5;++i) {
				if (tag.correctable[i]) {
					temp = tag.getTag(i);
				} else {
					temp = null;
				}
				// Items not flagged correctable, or without bytes, become empty strings and so are
				// left out of the average.
				inputStrArr[i] = temp == null?"":new String(temp, encoding);
			}
			break;
		default:
			// Other item types are only logged.
			Log.d("MOJIBAKE", "Unkonwn item type");
			break;
		}
		for (String checkedString:inputStrArr) {
			if (checkedString.equals("")) {
				++nullStringNum;
				continue;
			}
			len = checkedString.length();
			for (int j=0;j<len;++j) {
				checkedChar = checkedString.charAt(j);
				if (checkedChar >= 0xfff0 && checkedChar <= 0xfffd) {
					++gibberishNum;
				} else if (checkedChar >= 0xfe50 && checkedChar <= 0xfe6f) {
					++gibberishNum;
				} else if (checkedChar >= 0xfe30 && checkedChar <= 0xfe4f) {
					++gibberishNum;
				} else if (checkedChar >= 0x3200 && checkedChar <= 0x32ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2ff0 && checkedChar <= 0x2fff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2700 && checkedChar <= 0x27bf) {
					++gibberishNum;
				} else if (checkedChar >= 0x2600 && checkedChar <= 0x26ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x25a0 && checkedChar <= 0x25ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2580 && checkedChar <= 0x259f) {
					++gibberishNum;
				} else if (checkedChar >= 0x2500 && checkedChar <= 0x257f) {
					++gibberishNum;
				} else if (checkedChar >= 0x2460 && checkedChar <= 0x24ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2400 && checkedChar <= 0x243f) {
					++gibberishNum;
				} else if (checkedChar >= 0x2300 && checkedChar <= 0x23ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2200 && checkedChar <= 0x22ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2190 && checkedChar <= 0x21ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x2150 && checkedChar <= 0x218f) {
					++gibberishNum;
				} else if (checkedChar >= 0x2100 && checkedChar <= 0x214f) {
					++gibberishNum;
				} else if (checkedChar >= 0x20d0 && checkedChar <= 0x20ff) {
					++gibberishNum;
				} else if (checkedChar >= 0x20a0 && checkedChar <= 0x20cf) {
					++gibberishNum;
				} else if (checkedChar >= 0x0080 && checkedChar <= 0x00bf) {
					++gibberishNum;
				} else if (checkedChar >= 0xe000 && checkedChar <= 0xf8ff) {
					++gibberishNum;
				}
			}
			// The counter is reset after each string so every string is scored on its own; e.g. 3
			// hits in 12 characters gives 0.25.
			curMojibakeRate = (double)gibberishNum/(double)len;
			mojibakeRateSum += curMojibakeRate;
			gibberishNum = 0;
			lenStrSum += len;
		}
		double thresold;
		// The threshold depends on the summed length of all scored strings, not on any single one.
		if (lenStrSum <= 5) {
			thresold = MOJIBAKE_THRESHOLD_SHORT;
		} else if (lenStrSum <= 15) {
			thresold = MOJIBAKE_THRESHOLD_MEDIAN;
		} else {
			thresold = MOJIBAKE_THRESHOLD_LONG;
		}
		// The average is taken per string, so a short garbled title weighs as much as a long clean
		// field: rates 0.5 and 0 average to 0.25. If every string is empty this is 0.0/0, which is
		// NaN, and the comparison returns false, so the encoding is not flagged.
		mojibakeRateAvg = mojibakeRateSum/(inputStrArr.length-nullStringNum);
		return mojibakeRateAvg > thresold;
	}
	
	// Linear check of the content against the special character ranges.
	private static boolean checkMojibake(String content) {
		int gibberishNum=0, len;
		char checkedChar;
		len = content.length();
		for (int j=0;j<len;++j) {
			checkedChar = content.charAt(j);
			// U+FFFD scores 2 (this test plus the Specials range below), and every other hit
			// scores 1.
			if (checkedChar == 0xfffd) {
				++gibberishNum;
			}

			if (checkedChar >= 0xfff0 && checkedChar <= 0xfffd) {
				++gibberishNum;
			} else if (checkedChar >= 0xfe50 && checkedChar <= 0xfe6f) {
				++gibberishNum;
			} else if (checkedChar >= 0xfe30 && checkedChar <= 0xfe4f) {
				++gibberishNum;
			} else if (checkedChar >= 0x3200 && checkedChar <= 0x32ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2ff0 && checkedChar <= 0x2fff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2700 && checkedChar <= 0x27bf) {
				++gibberishNum;
			} else if (checkedChar >= 0x2600 && checkedChar <= 0x26ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x25a0 && checkedChar <= 0x25ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2580 && checkedChar <= 0x259f) {
				++gibberishNum;
			} else if (checkedChar >= 0x2500 && checkedChar <= 0x257f) {
				++gibberishNum;
			} else if (checkedChar >= 0x2460 && checkedChar <= 0x24ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2400 && checkedChar <= 0x243f) {
				++gibberishNum;
			} else if (checkedChar >= 0x2300 && checkedChar <= 0x23ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2200 && checkedChar <= 0x22ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2190 && checkedChar <= 0x21ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x2150 && checkedChar <= 0x218f) {
				++gibberishNum;
			} else if (checkedChar >= 0x2100 && checkedChar <= 0x214f) {
				++gibberishNum;
			} else if (checkedChar >= 0x20d0 && checkedChar <= 0x20ff) {
				++gibberishNum;
			} else if (checkedChar >= 0x20a0 && checkedChar <= 0x20cf) {
				++gibberishNum;
			} else if (checkedChar >= 0x0080 && checkedChar <= 0x00bf) {
				++gibberishNum;
			}
		}
		// One hit in 320 characters is exactly 0.003125 and not flagged, while one hit in 319 is.
		// Empty content gives NaN, so the result is false.
		return ((double)gibberishNum/(double)len > MOJIBAKE_THRESHOLD);
	}
	
	// Check if the lyrics are Mojibake or not. (optimized by Binary search)
	public static boolean optCheckMojibake(String content) {
		int gibberishNum=0, len, search;
		char checkedChar;
		len = content.length();
		// Same test as checkMojibake, but each character's block is found by binary search over
		// filteredSet. Every hit adds 2, Specials included, and private use characters are not
		// counted.
		for (int j=0;j<len;++j) {
			checkedChar = content.charAt(j);
			// The single static target is overwritten with each character and used as the search
			// key; cmp recognises it by its target flag.
			target.setTarget(checkedChar);
			search = Arrays.binarySearch(filteredSet, target, cmp);
			if (search == 19) { // index 19 is the "Specials" block
				gibberishNum = gibberishNum+2;
			} else if (search >= 0){
				gibberishNum = gibberishNum+2;
			}
		}
		// Empty content yields NaN, so the result is false.
		return ((double)gibberishNum/(double)len > MOJIBAKE_THRESHOLD);
	}
	
	/**
	 * Search key for optCheckMojibake. Its -1 bounds are never read, because cmp uses only
	 * getTarget for the flagged side.
	 */
	private static EncodingBoundary target = new EncodingBoundary(-1, -1, "Search target", true);
	
	/**
	 * Loader cached by preloadDetectorClazz. getEncodeFromByteArr_DynamicClass reuses it only
	 * while called with a Context equal to preloadContext.
	 */
	private static DexClassLoader preloadClazz = null;
	private static Context preloadContext = null;
	
	public static void preloadDetectorClazz(Context aContext, File dexPath){
		 
		// The context is recorded first and preloadClazz is set last, so the detector call sees a
		// non-null preloadContext whenever preloadClazz is non-null.
		preloadContext  = aContext;
		File aOptimizedDexOutputPath = aContext.getDir("outdex", 0);
		String dexFolderPath;
		// A null dexPath means the app's private "dex" directory, which is where extractDexTo
		// copies jars by default. Optimized output always goes to "outdex".
		if (dexPath == null) {
			dexPath = aContext.getDir("dex", 0);
		}
		dexFolderPath = dexPath.getAbsolutePath();
		// The class path lists the four jars joined by ':'; these file names must match the names
		// given to extractDexTo.
		preloadClazz = new DexClassLoader(dexFolderPath + "/cpdetector_1.0.10.jar:" + dexFolderPath + "/antlr-2.7.4.jar" 
						+":"+dexFolderPath + "/chardet-1.0.jar" 
						+ ":"+dexFolderPath +"/jargs-1.0.jar", aOptimizedDexOutputPath.getAbsolutePath(), null, aContext.getClassLoader());
	}
	
	/**
	 * Create a DexClassLoader and use two APIs, 
	 * getInstance() and detectCodepage(), for calling the jar Methods.
	 * @param context Input context
	 * @param input Input raw data
	 * @return String The name of the charset reported by the detector,
	 * 	       or null if the detection could not be performed.
	 */
	public static String getEncodeFromByteArr_DynamicClass(Context context, byte[] input) {
		
		DexClassLoader cl = null;
		// A cached loader is used only for an equal context. Otherwise a new loader is built on
		// the default "dex" folder, so a custom dexPath given to preloadDetectorClazz is not used
		// here.
		if (preloadClazz!=null&&preloadContext.equals(context)) {
			cl = preloadClazz;
		} else {
			File aOptimizedDexOutputPath = context.getDir("outdex", 0);
			String dexFolderPath = context.getDir("dex", 0).getAbsolutePath();
			cl = new DexClassLoader(dexFolderPath + "/cpdetector_1.0.10.jar"  + ":"+dexFolderPath +"/antlr-2.7.4.jar" 
							+":"+dexFolderPath + "/chardet-1.0.jar" 
							+ ":"+dexFolderPath +"/jargs-1.0.jar", aOptimizedDexOutputPath.getAbsolutePath(), null, context.getClassLoader());
		}
	    try {
	    	// The detector classes are reached by reflection through the loader. A proxy instance
	    	// is obtained and four detectors are added to it in a fixed order (parsing, JChardet,
	    	// ASCII, Unicode), then detectCodepage examines the stream.
	    	Class<?> CodepageDetectorProxy = cl.loadClass("info.monitorenter.cpdetector.io.CodepageDetectorProxy");
			Method myMethod = CodepageDetectorProxy.getMethod("getInstance");
			Object detector = myMethod.invoke(CodepageDetectorProxy);
			
			Class<?> ParsingDetector = cl.loadClass("info.monitorenter.cpdetector.io.ParsingDetector");
			Object ParsingDetectorInstance = ParsingDetector.getConstructor(boolean.class).newInstance(false);

			Class<?> JChardetFacade = cl.loadClass("info.monitorenter.cpdetector.io.JChardetFacade");
			Method JChardetFacade_getInstance = JChardetFacade.getMethod("getInstance");
			Object JChardetFacade_InstanceFromMethod = JChardetFacade_getInstance.invoke(JChardetFacade);
			
			Class<?> ASCIIDetector = cl.loadClass("info.monitorenter.cpdetector.io.ASCIIDetector");
			Method ASCIIDetector_getInstance = ASCIIDetector.getMethod("getInstance");
			Object ASCIIDetector_InstanceFromMethod = ASCIIDetector_getInstance.invoke(ASCIIDetector);
			
			Class<?> UnicodeDetector = cl.loadClass("info.monitorenter.cpdetector.io.UnicodeDetector");
			Method UnicodeDetector_getInstance = UnicodeDetector.getMethod("getInstance");
			Object UnicodeDetector_InstanceFromMethod = UnicodeDetector_getInstance.invoke(UnicodeDetector);
			
			Class<?> ICodepageDetector = cl.loadClass("info.monitorenter.cpdetector.io.ICodepageDetector");

			Method detectorAdd = CodepageDetectorProxy.getMethod("add", ICodepageDetector);

			detectorAdd.invoke(detector, (Object)ParsingDetectorInstance);
			detectorAdd.invoke(detector, (Object)JChardetFacade_InstanceFromMethod);
			detectorAdd.invoke(detector, (Object)ASCIIDetector_InstanceFromMethod);
			detectorAdd.invoke(detector, (Object)UnicodeDetector_InstanceFromMethod);
			
			InputStream stream = new ByteArrayInputStream(input);
			Method detector_detectCodepage  = CodepageDetectorProxy.getMethod("detectCodepage", InputStream.class, int.class );
			// The whole input length is passed as the number of bytes to examine.
			Object charset = detector_detectCodepage.invoke(detector, stream, input.length); 

			// The result is cast to java.nio.charset.Charset. A null result gives null, which the
			// preview code treats as no prediction.
			return (charset!=null)?((Charset)charset).name():null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
		    e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Extract the required jar to the dex folder.
	 * @param context Input context.
	 * @param jarName Jar name.
	 * @param dir Target folder, or null for the default dex folder.
	 */
	public static void extractDexTo(Context context, String jarName, File dir) {
		// The target is dir/jarName, or jarName in the app's private "dex" directory when dir is
		// null, which is where the detector class path looks.
		File aExtractedDexFile = null;
		if (dir != null) {
			aExtractedDexFile = new File(dir, jarName);
		} else {
			aExtractedDexFile = new File(context.getDir("dex", 0), jarName);
		}
		// An existing file is never overwritten. A copy that fails midway removes its partial
		// file so a later call can copy it again.
		if ( !aExtractedDexFile.exists() ) {     	
			BufferedInputStream aJarInputStream = null;   
			BufferedOutputStream aJarOutputStream = null;
			boolean fileCreated = false;
			try{
				aJarInputStream = new BufferedInputStream(context.getAssets().open(jarName));
				aJarOutputStream = new BufferedOutputStream(new FileOutputStream(aExtractedDexFile));
				// Set only after both streams have opened, so a failed asset open never deletes a
				// file that this call did not create.
				fileCreated = true;
				byte[] buf = new byte[BUF_SIZE];
                int len;
                
                // read returns -1 at end of stream, which ends the loop.
                while((len = aJarInputStream.read(buf, 0, BUF_SIZE)) > 0 )
                {
                    aJarOutputStream.write(buf, 0, len);
                }
				// The output is closed before the input so its buffered bytes reach the file. A
				// failure here also reaches the catch and removes the file.
				aJarOutputStream.close();
				aJarInputStream.close();
			}catch(IOException aException){
				if (fileCreated) {
					try {
						aJarOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					aExtractedDexFile.delete();
				}
				aException.printStackTrace();
				// On failure the input stream is closed whether or not the output was opened.
				if (aJarInputStream != null) {
					try {
						aJarInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
		   
}
