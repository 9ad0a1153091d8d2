package com.teltario.id3editer.id3common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltario.id3editer.ID3EditActivity;
import com.teltario.ideditor.FlacEditActivity;
import com.teltario.ideditor.M4AEditActivity;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.AudioFormats;

/**
 * The lyrics and tag editors as the other screens see them: the editor launcher, and
 * LyricsLoader's reading of a track's lyrics.
 */
public final class LRCUtils {

    /**
     * Opens the tag editor for the track's format, ID3EditActivity for MP3 and anything else, with
     * the extras the editors read; lyricsOnly opens the lyrics-only mode. Cloud tracks have no
     * file to edit and are skipped.
     */
    public static void setupEditInfoActivity(Context context, TrackSource source, boolean lyricsOnly) {
        if (context == null || source == null || source.isCloudTrack() || source.uri == null) {
            return;
        }
        Class<?> editor = AudioFormats.isM4a(source.uri) ? M4AEditActivity.class
                : AudioFormats.isFlac(source.uri) ? FlacEditActivity.class : ID3EditActivity.class;
        Intent intent = new Intent(context, editor);
        intent.putExtra("trackSource", source);
        intent.putExtra("edit_lyrics_editor", lyricsOnly);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** {lyrics file path or "" when the lyrics come from the tag, text, "true" when timed}. */
    public String[] getLyrics(Context context, String audioPath) {
        return new LyricsLoader().getLyrics2(context, audioPath);
    }

    /** The lyrics with timed lines sorted by time, one line each. */
    public String readLRCtoString(String lyrics) {
        return new LyricsLoader().normalizeLyrics(lyrics);
    }
}
