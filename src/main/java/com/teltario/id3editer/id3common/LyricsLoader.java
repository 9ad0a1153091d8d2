/*
 * Turns lyrics from embedded tags or a matching .lrc/.txt file into LyricLine lists and display
 * text. normalizeLyrics, readLyricsFile and parseLyrics each start a fresh lyricLines vector and
 * pass every line to parseLrcLine, which appends one LyricLine per time tag or one untimed line.
 * hasTimedLines then reads that vector together with the synced flag. getLyrics2 tries the MP3,
 * M4A or FLAC tag first and falls back to loadSidecarLyrics. Static helpers read file bytes, save
 * lyrics, guess a text encoding and open a web search.
 */
package com.teltario.id3editer.id3common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltario.ideditor.tag.AudioTagEditor;
import com.teltario.m4a.M4aReader;
import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.MusicUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Vector;

/**
 * Lyrics Loader Class
 */
public final class LyricsLoader {

    /**
     * Starts true. parseLrcLine clears it for any line not opening with a tag, and getLyrics2 sets
     * it from the MP3 frame found. hasTimedLines falls back to it when no line has a time, so it
     * reports true before any parse.
     */
    private boolean synced;
    /**
     * Replaced by each parse entry point; parseLrcLine only appends, so this must be set before it
     * runs. It is null until the first parse.
     */
    private Vector<LyricLine> lyricLines;

    public LyricsLoader() {
        super();
        synced = true;
    }

    /**
     * Returns the lyrics joined with "\n". When hasTimedLines is true it rebuilds them instead as
     * tag plus text in time order, so "[00:05.00][00:01.00]Hi" becomes "[00:01.00]Hi" then
     * "[00:05.00]Hi". Null input or any exception gives null.
     */
    public String normalizeLyrics(String lyrics) {
        if (lyrics == null) {
            return null;
        }

        try {
            StringBuilder lrcs = new StringBuilder();
            lyricLines = new Vector<LyricLine>();
            InputStream in = new ByteArrayInputStream(lyrics.getBytes());
            BufferedReader input = new BufferedReader(new InputStreamReader(in));
            String str;
            while ((str = input.readLine()) != null) {
                lrcs.append(str);
                lrcs.append("\n");
                parseLrcLine(str);
            }
            input.close();
            in.close();

            if (hasTimedLines()) {
                // The raw copy is dropped here: blank lines, which parseLrcLine skips, vanish from
                // the rebuilt text, and untimed lines keep an empty tag.
                lrcs.setLength(0);

                Collections.sort(lyricLines, new LyricLineComparator(this));
                for (LyricLine line : lyricLines) {
                    lrcs.append(line.getTag());
                    lrcs.append(line.getText());
                    lrcs.append("\n");
                }
            }

            return lrcs.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses one line into lyricLines and returns the text after its leading tags, or "" for
     * blank, untimed or malformed lines. The callers here ignore the return value.
     */
    private String parseLrcLine(String data) {
        if (data == null || data.equals("") || data.equals("\n")) {
            return "";
        }

        String cleanLyric = data;
        try {
            // generate timetag_array
            int index1 = data.indexOf("[");
            int index2 = data.indexOf("]");
            // A line that does not open with '[' or has no ']' is kept whole as untimed text, and
            // it marks the whole lyrics unsynced.
            if (index1 != 0 || index2 == -1) {
                synced = false;
                LyricLine line = new LyricLine(this);
                line.setText(data);
                lyricLines.add(line);
                return "";
            }

            String[] openParts = data.split("\\[");
            String[] closeParts = data.split("\\]");
            int tagCount;
            // The larger split piece count bounds the tag count from above. For "[00:12.50]Hello"
            // both splits give 2 pieces, so one slot stays null and is skipped below.
            if (openParts.length == 0 && closeParts.length == 0) {
                tagCount = 1;
            } else {
                tagCount = openParts.length > closeParts.length ?
                           openParts.length :
                           closeParts.length;
            }
            Long[] timeTagArray = new Long[tagCount];
            String[] tagArray = new String[timeTagArray.length];

            String timeTag = data.substring(index1 + 1, index2);
            timeTagArray[0] = parseTimestamp(timeTag);
            tagArray[0] = "[" + timeTag + "]";

            // A first tag that is not a timestamp, such as "[ar:name]", keeps the whole line as
            // untimed text without clearing synced.
            if (timeTagArray[0] == -1) {
                LyricLine line = new LyricLine(this);
                line.setText(data);
                lyricLines.add(line);
                return "";
            }

            int pos = 1;
            // Strips leading tags one at a time. The loop ends once the remainder no longer starts
            // with '[' or has no ']', and that remainder is the lyric text.
            while (index1 == 0 && index2 != -1) {
                data = data.substring(index2 + 1);
                index1 = data.indexOf("[");
                index2 = data.indexOf("]");

                if (index1 == 0 && index2 != -1) {
                    timeTag = data.substring(index1 + 1, index2);
                    tagArray[pos] = "[" + timeTag + "]";
                    timeTagArray[pos] = parseTimestamp(timeTag);

                    // wrong format
                    if (timeTagArray[pos] == -1) {
                        // A later tag that fails to parse drops the whole line, because no
                        // LyricLine has been added for it yet.
                        return "";
                    }
                    pos++;
                }
            }

            cleanLyric = data;
            // Adds one LyricLine per parsed tag, all sharing the same text, so a line with three
            // time tags appears three times after sorting.
            for (int i = 0; i < timeTagArray.length; i++) {
                if (timeTagArray[i] != null) {
                    LyricLine line = new LyricLine(this);
                    line.setTag(tagArray[i]);
                    line.setTime(timeTagArray[i].intValue());
                    line.setText(cleanLyric);
                    lyricLines.add(line);
                }
            }
        } catch (Exception e) {
            return "";
        }
        return cleanLyric;
    }

    /**
     * Converts a "mm:ss.xx" (or "mm:ss:xx") time tag to milliseconds, or -1 if it cannot be parsed.
     */
    private static long parseTimestamp(String timeTag) {
        long millis = -1L;
        try {
            // Example: "01:02.50" becomes "01:02:50", giving 50*10 + 60000 + 2000 = 62500 ms; the
            // third field counts hundredths. A one-field tag such as "12" throws on parts[1] and
            // stays -1.
            String[] parts = (timeTag.indexOf('.') != -1 ? timeTag.replace('.', ':') : timeTag).split(":");
            int minutes = Integer.parseInt(parts[0]);
            int seconds = Integer.parseInt(parts[1]);
            millis = (parts.length > 2 ? Integer.parseInt(parts[2]) : 0) * 10
                    + (minutes * 60 * 1000 + seconds * 1000);
        } catch (Exception ex) {
        }
        return millis;
    }

    /**
     * Returns true if any loaded line has a time tag, otherwise the {@link #synced} flag.
     */
    public final boolean hasTimedLines() {
        if (lyricLines != null) {
            for (LyricLine l : lyricLines) {
                if (l.getTime() != -1) {
                    return true;
                }
            }
        }

        return synced;
    }

    /**
     * Returns the live vector, null until a parse method has run.
     */
    public final Vector<LyricLine> getLyricLines() {
        return lyricLines;
    }

    /**
     * Same flow as normalizeLyrics, but reads a file with the platform default charset. Returns
     * null when the file is missing or reading fails, and replaces lyricLines only when the file
     * exists.
     */
    private String readLyricsFile(File f) {
        try {
            if (f.exists()) {
                StringBuilder lrcs = new StringBuilder();
                lyricLines = new Vector<LyricLine>();

                InputStream in = new BufferedInputStream(new FileInputStream(f));

                BufferedReader dis = new BufferedReader(new InputStreamReader(in));

                String d;
                while ((d = dis.readLine()) != null) {
                    lrcs.append(d);
                    lrcs.append("\n");
                    parseLrcLine(d);
                }

                dis.close();
                in.close();

                if (hasTimedLines()) {
                    lrcs.setLength(0);
                    Collections.sort(lyricLines, new LyricLineComparator(this));

                    for (LyricLine line : lyricLines) {
                        lrcs.append(line.getTag());
                        lrcs.append(line.getText());
                        lrcs.append("\n");
                    }
                }

                return lrcs.toString();
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Sizes the array from File.length(). Returns null when the file cannot be opened or fully
     * read, which includes a missing file.
     */
    public static byte[] readFileBytes(String fileName) {
        byte[] buffer = null;
        File file = new File(fileName);
        buffer = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            DataInputStream din = new DataInputStream(in);
            din.readFully(buffer);
        } catch (FileNotFoundException ex) {
            buffer = null;
        } catch (IOException ex) {
            buffer = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }

        return buffer;
    }

    /**
     * Returns null only when the constructor throws; if reload throws, the constructed object is
     * still returned.
     */
    private static MusicMetadata loadMetadata(Context context, String filePath) {
        MusicMetadata tagger = null;
        try {
            tagger = new MusicMetadata(context, filePath);
            tagger.reload();
        } catch (Exception ex) {
        }
        return tagger;
    }

    /**
     * Returns the lyrics file path (empty when the lyrics come from the tag),
     * the lyrics text and whether the lyrics are synced.
     */
    public final String[] getLyrics2(Context context, String filePath) {
        String[] lyrics = null;
        String lyricText = "";
        String lyricFilepath = "";

        // MP3 prefers the SYLT frame, then USLT, and sets synced to match. Its raw frame text is
        // returned as is and only parsed into lyricLines, while the M4A and FLAC branches return
        // normalizeLyrics output.
        if (AudioFormats.isMp3(filePath)) {
            MusicMetadata tagger = loadMetadata(context, filePath);

            if (tagger == null) {
                lyricText = "";
            } else {
                lyricText = tagger.getText("SYLT");
                if (lyricText != null) {
                    synced = true;
                } else {
                    lyricText = tagger.getText("USLT");
                    if (lyricText != null) {
                        synced = false;
                    } else {
                        synced = false;
                        lyricText = "";
                    }
                }
            }

            if (lyricText != null && !lyricText.equals("")) {
                parseLyrics(lyricText);
            }
        } else if (AudioFormats.isM4a(filePath)) {
            M4aReader ar = new M4aReader(filePath);
            // normalizeLyrics can still return null here, which then reaches lyricText and
            // triggers the sidecar fallback.
            if (ar.readAtomString("A96C7972") != null) {
                lyrics = new String[] {
                        "root.moov.udta.meta.ilst",
                        normalizeLyrics(ar.readAtomString("A96C7972"))
                };
            }

            if (lyrics != null) {
                lyricText = lyrics[1];
            } else {
                lyricText = "";
            }
        } else if (AudioFormats.isFlac(filePath)) {
            AudioTagEditor ar = new AudioTagEditor(filePath);
            if (ar.getTagData().getLyrics() != null) {
                lyrics = new String[] {
                        "flac",
                        normalizeLyrics(new String(ar.getTagData().getLyrics()))
                };
            }

            if (lyrics != null) {
                lyricText = lyrics[1];
            } else {
                lyricText = "";
            }
        }

        // Computed here so that tag lyrics report the lines parsed above.
        boolean timed = hasTimedLines();
        
        // Empty or null tag lyrics, and formats matching no branch, fall back to a sidecar file.
        // timed is then recomputed, and it is false when no sidecar exists, whatever synced holds.
        if (lyricText == null || lyricText.equals("")) {
            lyrics = loadSidecarLyrics(filePath);
            if (lyrics != null) {
                lyricFilepath = lyrics[0];
                lyricText = lyrics[1];
            } else {
                lyricFilepath = "";
                lyricText = "";
            }

            // check if lyrics in the external lrc file match the criteria of timed.
            timed = lyrics != null && hasTimedLines();
        }
        
        return new String[] {
                lyricFilepath, lyricText, String.valueOf(timed)
        };
    }

    /**
     * Check for any lrc file or txt file for the requested song to load;
     * returns null if there is none.
     */
    public final String[] loadSidecarLyrics(String filePath) {
        String filename = null;

        File lrcFile = null;
        if (filePath != null && !filePath.equals("")) {
            File path = new File(filePath);
            File lrcDir = path.getParentFile();
            if (lrcDir != null) {
                // Only the audio file's own directory is scanned. When several files match, the
                // first that listFiles returns is used, and listFiles does not guarantee an order.
                File[] lrcFiles = lrcDir.listFiles(new LrcFileFilter(filePath));
                if (lrcFiles != null && lrcFiles.length > 0) {
                    lrcFile = lrcFiles[0];
                }
            }
        }

        File file = lrcFile;

        String[] result = null;
        if (file != null) {
            String lyrics = readLyricsFile(file);
            filename = file != null ? file.getPath() : null;
            result = new String[] {
                    filename, lyrics
            };
        }

        return result;
    }

    /**
     * Parses each line of the given lyrics into lyric lines sorted by time
     */
    public final Vector<LyricLine> parseLyrics(String lyrics) {
        // Lines are trimmed before parsing, so leading spaces before a tag do not make the line
        // untimed. lyrics must be non-null.
        String[] lyricVector = lyrics.split("\n");
        lyricLines = new Vector<LyricLine>();
        for (int i = 0; i < lyricVector.length; i++) {
            parseLrcLine(lyricVector[i].trim());
        }

        Collections.sort(lyricLines, new LyricLineComparator(this));

        return lyricLines;
    }

    /**
     * With no lyricsPath, writes a new .lrc beside the audio file; otherwise it overwrites
     * lyricsPath. Text uses the platform default charset. An empty filePath or any I/O failure
     * returns false.
     */
    public static boolean saveLyrics(String filePath, String lyricsPath, String lyricsText) {
        try {
            if (filePath != null && !filePath.equals("")) {
                if (lyricsPath == null || lyricsPath.equals("")) {
                    File filename = new File(filePath);
                    String tmp = filename.getName();
                    // The extension is cut from the full path, so "/music/a.mp3" becomes
                    // "/music/a.lrc". With no dot, only the bare file name is kept.
                    tmp = (filePath.lastIndexOf(".") != -1 && filePath
                            .lastIndexOf(".") != 0) ? filePath.substring(0,
                            filePath.lastIndexOf(".")) :
                                   tmp;

                    filename = new File(tmp + ".lrc");
                    // createNewFile returns false for an existing file, so on this path an
                    // existing .lrc is left untouched and false is returned.
                    if (filename.createNewFile() && filename.exists()) {
                        File f = filename;
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                        BufferedWriter output = new BufferedWriter(new OutputStreamWriter(out));
                        output.write(lyricsText);
                        output.close();
                        out.close();
                        return true;
                    }
                } else {
                    File f = new File(lyricsPath);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                    BufferedWriter output = new BufferedWriter(new OutputStreamWriter(out));
                    output.write(lyricsText);
                    output.close();
                    out.close();
                    return true;
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (UnsupportedEncodingException ex) {
        } catch (IOException ex) {
        }

        return false;
    }

    /**
     * Returns 1 for names starting with "UTF-16" (covering UTF-16LE and UTF-16BE) or "UTF-8", else
     * 0. Matching is case-sensitive, so "utf-8" gives 0; encoding must be non-null.
     */
    public static int getUnicodeFlag(String encoding) {
        int unicodeFlag = 0;

        if ( encoding.startsWith("UTF-16")) {
            unicodeFlag = 1;
        }
        else if ( encoding.startsWith("UTF-8")) {
            unicodeFlag = 1;
        }

        return unicodeFlag;

    }

    /**
     * Guesses the text encoding from a byte order mark or UTF-8 byte patterns, defaulting to GBK.
     */
    public static String detectCharset( File file ) {
        // GBK is returned whenever no byte order mark or three-byte UTF-8 sequence is found,
        // including on any exception.
        String charSet = "GBK";

        byte[] buf = new byte[3];
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(file));
            bin.mark(0);
            // read first 3 bytes from the InputStream into the byte array
            int byteRead = bin.read(buf, 0, buf.length);
            // An empty file skips all checks. A file shorter than three bytes leaves zeros in the
            // unread slots of buf.
            if ( byteRead != -1) {
                boolean checked = false;
                if (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE) { // UTF-16LE
                    checked = true;
                    charSet = "UTF-16LE";
                } else if (buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF) { // UTF-16BE
                    checked = true;
                    charSet = "UTF-16BE";
                } else if (buf[0] == (byte) 0xEF && buf[1] == (byte) 0xBB && buf[2] == (byte) 0xBF) { // UTF-8
                    checked = true;
                    charSet = "UTF-8";
                }

                bin.reset();
                // Without a byte order mark, bytes below 0x80 pass, and a 0xC0-0xDF lead byte
                // followed by a continuation byte passes. The first 0xE0-0xEF lead byte with two
                // continuation bytes sets UTF-8. A byte of 0xF0 or more, a stray continuation byte
                // or a broken sequence stops the scan. Example: E4 B8 AD gives UTF-8, while a file
                // of only ASCII bytes stays GBK.
                if (!checked) {
                    int read = 0;
                    while ((read = bin.read()) != -1) {
                        if (read >= 0xF0)
                            break;
                        if (0x80 <= read && read <= 0xBF)
                            break;
                        else if (0xC0 <= read && read <= 0xDF) {
                            read = bin.read();
                            if (0x80 <= read && read <= 0xBF)
                                continue;
                            else
                                break;
                        } else if (0xE0 <= read && read <= 0xEF) {
                            read = bin.read();
                            if (0x80 <= read && read <= 0xBF) {
                                read = bin.read();
                                if (0x80 <= read && read <= 0xBF) {
                                    charSet = "UTF-8";
                                }
                            }
                            break;
                        }
                    }

                }

                bin.close();
            }

        } catch (Exception e) {
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                }
            }
        }

        return charSet;
    }

    /**
     * Each null or empty target falls back to the matching audioSource field when audioSource is
     * non-null. The words, joined by spaces and followed by the lower-cased localized keyword, are
     * URL-encoded as UTF-8. MusicUtils.isChinaRegion chooses between two search engines, an
     * analytics event is logged, and the URL opens through an ACTION_VIEW intent.
     */
    public static void searchLyricsOnline(Context context, TrackSource audioSource,
            final String targetArtist, final String targetAlbum,
            final String targetTitle) {
        try {
            String searchWord = URLEncoder.encode((audioSource != null && (targetArtist == null || targetArtist.equals("")) ? audioSource.artist : targetArtist)
                    + " "
                    + (audioSource != null && (targetAlbum == null || targetAlbum.equals("")) ? audioSource.album : targetAlbum)
                    + " "
                    + (audioSource != null && (targetTitle == null || targetTitle.equals(""))? audioSource.mTitle : targetTitle)
                    + " " + context.getString(R.string.lyrics_download_tags).toLowerCase(), "UTF-8");

            String searchUrl =  (MusicUtils.isChinaRegion() ? "http://www.baidu.com/s?ie=utf-8&wd="
                            + searchWord : "https://www.google.com/search?q="
                            + searchWord);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Analytics.sendEvent("LyricsTracking", "SearchFromInternet", "Lyrics");
            intent.setData(Uri.parse(searchUrl));
            context. startActivity( intent);

        } catch (UnsupportedEncodingException e) {
        }

    }

}
