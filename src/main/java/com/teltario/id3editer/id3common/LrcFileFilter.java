/*
 * Filters a directory listing for lyrics files that sit beside one audio file. A candidate matches
 * when its name without its extension equals the audio file's name without its extension, and
 * AudioFormats reports it as an lrc or txt file.
 */
package com.teltario.id3editer.id3common;

import com.teltario.music.util.AudioFormats;

import java.io.File;
import java.io.FilenameFilter;

final class LrcFileFilter implements FilenameFilter {
    final String audioPath;

    LrcFileFilter(String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        File songFile = new File(audioPath);

        String tmp = songFile.getName();
        // Example: "/m/song.mp3" gives "song", so "song.lrc" and "song.txt" match but
        // "song.mp3.lrc" does not.
        tmp = (tmp.lastIndexOf(".") != -1 && tmp.lastIndexOf(".") != 0) ? tmp.substring(0,
                tmp.lastIndexOf("."))
                : tmp;

        // A candidate with no dot, or with only a leading dot, gets an empty base name, as with
        // "lyrics" or ".lrc".
        String lrcFileName = (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".") != 0) ? filename
                .substring(0, filename.lastIndexOf("."))
                : "";

        if (lrcFileName.equals(tmp)) {
            // check extension
            if ( (AudioFormats.isLrc(filename)) || (AudioFormats.isTxt(filename)) ) {
                return true;
            }
        }

        return false;
    }
}
