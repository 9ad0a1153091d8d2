/*
 * String helpers for the music UI: fallback display names for missing tags, clock-style durations,
 * query escaping, file-name cleanup and plural counts. getDisplayArtist, getDisplayTitle,
 * getDisplayAlbum and getDisplayGenre each replace null, empty or MediaStore's unknown marker with
 * a localized resource string. formatTimeRange and formatElapsedTime share one static
 * StringBuilder, one Formatter and fixed argument arrays. Each clears the builder before
 * formatting, so the returned String holds only that call's text. resetFormatter rebuilds the
 * Formatter on the same builder with the default locale at that moment.
 */
package com.teltario.music.util;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.teltario.music.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MusicStringUtils {

    /**
     * Shared buffer behind sFormatter; it must be cleared before each format call, or earlier
     * output stays in front of the new text.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];
    private static final Object[] sRangeArgs = new Object[2];

    /**
     * Joins the display forms, so missing fields become the unknown strings: title "Song" with a
     * null artist gives "Song - " followed by the unknown-artist text.
     */
    public static String getTitleWithArtist(Context context, String title, String artist) {
        String displayArtist = getDisplayArtist(context, artist);
        String displayTitle = getDisplayTitle(context, title);
        StringBuilder builder = new StringBuilder();
        builder.append(displayTitle).append(" - ").append(displayArtist);
        return builder.toString();
    }

    /**
     * Treats duration as whole seconds and pads each part to two digits: 3725 gives 1 h, 2 m and 5
     * s, so "01:02:05". Hours of 10 or more print as they are, so 36000 gives "10:00:00".
     */
    public static String formatDuration(int duration) {
        int h = duration / 3600;
        int m = duration % 3600 / 60;
        int s = duration % 60;
        String str = "";
        if(h == 0) {    
            str = "00" + ":";   
        } else if(h > 0 && h < 10) {
            str = "0" + Integer.toString(h) + ":";
        } else {
            str = Integer.toString(h) + ":";
        }
         
        if(m == 0) {
            str = str + "00" + ":";
        } else if(m > 0 && m < 10) {
            str = str + "0" + Integer.toString(m) + ":";
        } else {
            str = str + Integer.toString(m) + ":";
        }
         
        if(s == 0) {
            str = str +"00";
        } else if(s > 0 && s < 10) {
            str = str +"0" + Integer.toString(s);
        } else {
            str = str + Integer.toString(s);
        }
         
        return str;
    }

    /**
     * Keeps only the text before the first '@' and wraps it with a leading space: "user@host"
     * gives " (user)", "user" gives " (user)", and an empty string comes back unchanged.
     */
    public static String getParenthesizedName(String name) {
        String tempName = name;
        if (!"".equals(tempName)) {
            int showIndex = tempName.indexOf("@");
            if (showIndex != -1) {
                tempName = tempName.substring(0, showIndex);
                tempName = " (" + tempName + ")";
            } else {
                tempName = " (" + tempName + ")";
            }
        }
        return tempName;
    }

    public static String removeIllegalFileChars(String string) {
        // Removes slash, colon, asterisk, pipe, double quote, newline and tab; the \\: in the
        // literal reaches the regex as an escaped colon. For example, "a/b:c" becomes "abc".
        Pattern p = Pattern.compile("[/\\:*|\"\n\t]");
        Matcher m = p.matcher(string);
        return m.replaceAll("");
    }

    public static String escapeForQuery(String in) {
        if (TextUtils.isEmpty(in))
            return "";
        // '/' is doubled first, so the '/' escapes added for the later characters are not doubled
        // again; single quotes are doubled instead. For example, "50%_off" becomes "50/%/_off".
        // Null or empty input returns "".
        return in.replace("/", "//").replace("'", "''").replace("[", "/[")
                .replace("]", "/]").replace("%", "/%").replace("&", "/&")
                .replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    public static String formatTimeRange(Context c, long startTime, long endTime) {
        String timeRangeStringFormat = c.getString(R.string.media_time_range);
        // Clears the shared buffer, then passes start and end as the two arguments of the
        // media_time_range format.
        sFormatBuilder.setLength(0);
        Object[] timeArgs = sRangeArgs;
        timeArgs[0] = startTime;
        timeArgs[1] = endTime;
        return sFormatter.format(timeRangeStringFormat, timeArgs).toString();
    }

    public static String getTrackCountText(Context context, int count) {
        // count both selects the plural form and fills the format argument; the album and artist
        // variants below work the same way with their own plurals.
        return context.getResources().getQuantityString(R.plurals.share_track_count, count, count);
    }

    public static String getAlbumCountText(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.share_album_count, count, count);
    }

    public static String getArtistCountText(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.share_artist_count, count, count);
    }

    public static void resetFormatter() {
        sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    }

    public static String formatElapsedTime(Context context, long seconds) {
        // Uses the short format below one hour and the long format from 3600 seconds up.
        String durationFormat = context
                .getString(seconds < 3600 ? R.string.durationformatshort
                        : R.string.durationformatlong);

        sFormatBuilder.setLength(0);
        Object[] timeArgs = sTimeArgs;
        // Fills all five slots so either format string can pick the ones it needs. For 3725
        // seconds this gives hours 1, total minutes 62, minute of the hour 2, total seconds 3725
        // and second of the minute 5.
        timeArgs[0] = seconds / 3600;
        timeArgs[1] = seconds / 60;
        timeArgs[2] = (seconds / 60) % 60;
        timeArgs[3] = seconds;
        timeArgs[4] = seconds % 60;

        return sFormatter.format(durationFormat, timeArgs).toString();
    }

    public static String getDisplayArtist(Context context, String artist) {
        // Null, empty and MediaStore.UNKNOWN_STRING all map to the localized unknown-artist
        // string; the other getDisplay methods apply the same rule with their own resource.
        if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist) || "".equals(artist)) {
            return context.getResources().getString(R.string.unknown_artist_name);
        }
        return artist;
    }

    /** getDisplayArtist under the name ui.BaseActivity calls. */
    public static String getArtistDisplayName(Context context, String artist) {
        return getDisplayArtist(context, artist);
    }

    /** "position / total", as the now-playing panel shows the queue position. */
    public static String formatQueuePosition(Context context, int position, int total) {
        // Both ints are passed to the queue_position format as given, with no index conversion
        // here.
        return context.getString(R.string.queue_position, position, total);
    }

    public static String getDisplayTitle(Context context, String title) {
        if (title == null || MediaStore.UNKNOWN_STRING.equals(title) || "".equals(title)) {
            return context.getResources().getString(R.string.unknown_title_name);
        }
        return title;
    }

    public static String getDisplayAlbum(Context context, String album) {
        if (album == null || MediaStore.UNKNOWN_STRING.equals(album) || "".equals(album)) {
            return context.getResources().getString(R.string.unknown_album_name);
        }
        return album;
    }

    public static String getDisplayGenre(Context context, String genre) {
        if (genre == null || MediaStore.UNKNOWN_STRING.equals(genre) || "".equals(genre)) {
            return context.getResources().getString(R.string.unknown_genre_name);
        }
        return genre;
    }

}
