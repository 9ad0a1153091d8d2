/*
 * Builds display strings for the music UI: pluralized counts from resources, fallback names for
 * missing album, artist, composer and genre tags, clock-style durations, a bracketed account
 * label, and text cleaned for file names or escaped for query patterns. Every method is static.
 * Only the Context-taking makeTimeString keeps state, reusing one class-wide StringBuilder,
 * Formatter and argument array across calls.
 */
package com.teltario.music.utils;

import android.content.Context;
import android.text.TextUtils;

import com.teltario.music.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    // Formatting time values. This StringBuilder is used by makeTimeString()
    // to return multiple formatted values at once.
    private static StringBuilder sFormatBuilder = new StringBuilder();
    /**
     * The locale is read once, when the class loads, so a later change to the default locale does
     * not affect formatting.
     */
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    /**
     * One argument array shared by every makeTimeString(Context, long) call and refilled on each
     * call.
     */
    private static final Object[] sTimeArgs = new Object[5];

    /**
     * @param context The {@link Context} to use.
     * @param numsongs The number of songs.
     * @return A pluralized string for the number of songs.
     */
    public static String makeNumSongString(Context context, int numsongs) {
        // The count serves as both the plural selector and the format argument, so 1 picks the
        // singular form and fills in "1".
        return context.getResources().getQuantityString(R.plurals.Nsongs, numsongs, numsongs);
    }

    /**
     * @param context The {@link Context} to use.
     * @param numalbums The number of albums.
     * @return A pluralized string for the number of albums.
     */
    public static String makeNumAlbumsString(Context context, int numalbums) {
        return context.getResources().getQuantityString(R.plurals.Nalbums, numalbums, numalbums);
    }

    /**
     * @param context The {@link Context} to use
     * @param album album name
     * @param artist artist name
     * @return album - artist
     */
    public static String makeSongInfoString(Context context, String album, String artist) {
        // Each half goes through its fallback, so a null album and the artist "X" give the
        // unknown-album text, then " - X".
        StringBuilder builder = new StringBuilder();
        builder.append(makeAlbumString(context, album)).append(" - ")
                .append(makeArtistString(context, artist));
        return builder.toString();

    }

    public static String makeArtistString(Context context, String name) {
        String noMediaStr = "<unknown>";
        String result = null;

        // A null name, an empty name and the literal "<unknown>" all map to the localized
        // fallback; any other value is returned unchanged. The album, composer and genre versions
        // follow the same rule.
        if ((name == null) || noMediaStr.equals(name) || "".equals(name)) {
            result = context.getResources().getString(R.string.unknown_artist_name);
        } else
            result = name;

        return result;
    }

    public static String makeAlbumString(Context context, String name) {
        String noMediaStr = "<unknown>";
        String result = null;
        if ((name == null) || noMediaStr.equals(name) || "".equals(name)) {
            result = context.getResources().getString(R.string.unknown_album_name);
        } else
            result = name;
        return result;
    }

    public static String makeComposerString(Context context, String name) {
        String noMediaStr = "<unknown>";
        String result = null;

        if ((name == null) || noMediaStr.equals(name) || "".equals(name)) {
            result = context.getResources().getString(R.string.unknown_composer_name);
        } else
            result = name;

        return result;
    }

    public static String makeGenreString(Context context, String name) {
        String noMediaStr = "<unknown>";
        String result = null;

        if ((name == null) || noMediaStr.equals(name) || "".equals(name)) {
            result = context.getResources().getString(R.string.unknown_genre_name);
        } else
            result = name;

        return result;
    }

    public static String makeNumAddToQueueString(Context context, int numsongs) {
        return context.getResources().getQuantityString(R.plurals.NNNtrackstoqueue, numsongs,
                numsongs);
    }

    public static String makeTimeString(Context context, long secs) {
        // Durations under 3600 seconds use the short resource format and longer ones use the long
        // format.
        String durationformat = context
                .getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        /*
         * Provide multiple arguments so the format can be changed easily by modifying the xml.
         */
        sFormatBuilder.setLength(0);

        // The builder is cleared first because the formatter appends to it, and old output would
        // otherwise stay in front of the result.
        final Object[] timeArgs = sTimeArgs;
        // All five values go to the format so the resource can pick any of them. For 3725 seconds
        // they are 1 hour, 62 total minutes, 2 minutes within the hour, 3725 total seconds and 5
        // seconds.
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // toString copies the builder's current text, so the returned string does not change when
        // a later call clears the builder.
        return sFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * @return e.g. 00:34:13
     */
    public static String makeTimeString(int secs) {
        // Each field is zero-padded to two digits, but hours are not capped, so 3725 gives
        // "01:02:05" and 36000 gives "10:00:00".
        String notifyStr = "";
        int showTime = secs;
        int hours = showTime / 3600;
        int mins = (showTime % 3600) / 60;
        int sec = showTime % 60;

        if (hours == 0) {
            notifyStr = "00:";
        } else if (hours > 0 && hours < 10) {
            notifyStr = "0" + Integer.toString(hours) + ":";
        } else {
            notifyStr = Integer.toString(hours) + ":";
        }

        if (mins == 0) {
            notifyStr = notifyStr + "00:";
        } else if (mins > 0 && mins < 10) {
            notifyStr = notifyStr + "0" + Integer.toString(mins) + ":";
        } else {
            notifyStr = notifyStr + Integer.toString(mins) + ":";
        }

        if (sec == 0) {
            notifyStr = notifyStr + "00";
        } else if (sec > 0 && sec < 10) {
            notifyStr = notifyStr + "0" + Integer.toString(sec);
        } else {
            notifyStr = notifyStr + Integer.toString(sec);
        }

        return notifyStr;
    }

    public static String getCloudAccountStr(String account) {
        // "name@host" becomes " (name)", text without "@" becomes " (text)", and an empty account
        // comes back empty.
        String ret = account;
        if (!"".equals(account)) {
            if (account.indexOf("@") != -1) {
                ret = account.substring(0, account.indexOf("@"));
                account = " (" + ret + ")";
            } else
                account = " (" + account + ")";
        }

        return account;
    }


    public static String stringFilter(String str) throws PatternSyntaxException {
        // Removes slash, colon, asterisk, pipe, double quote, newline and tab. In this regex the
        // backslash only escapes the colon, so a backslash in the input is kept; for example
        // "a/b:c" becomes "abc".
        String regEx = "[/\\:*|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public static String getNormalizeQueryString(final String queryStr) {
        // Null or empty input gives an empty string. Slashes are doubled first, so the '/'
        // prefixes added for ' [ ] % & _ ( ) are not doubled again, and single quotes are doubled
        // instead. For example "50%_x" becomes "50/%/_x".
        if (TextUtils.isEmpty(queryStr)) {
            return "";
        }
        // add '',/,[,],%,&,_,(,) these special words for where like conditions can show all
        return queryStr.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]")
                .replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(")
                .replace(")", "/)");
    }
}
