/*
 * Keeps the set of hidden folders in a static field, loaded from and saved to PreferenceStore. A
 * track matches when the parent directory of its path equals a stored entry exactly. Until
 * loadSelectedFolders or saveSelectedFolders runs, the set reads as empty and no track matches.
 */
package com.teltario.music.util;

import android.content.Context;

import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;

import java.util.HashSet;
import java.util.Set;

public final class SelectedFolders {

    private static Set<String> selectedFolders = null;

    public static void loadSelectedFolders(Context context) {
        selectedFolders = PreferenceStore.getInstance(context).getHideFolders();
    }

    public static void saveSelectedFolders(Context context, Set<String> folders) {
        // The field keeps the caller's own set, so later changes the caller makes to it change
        // membership here.
        selectedFolders = folders;
        PreferenceStore.getInstance(context).setHideFolders(selectedFolders);
    }

    public static boolean isInSelectedFolder(Track track) {
        // Example: "/sdcard/Music/a.mp3" gives "/sdcard/Music". A file in "/sdcard/Music/Live"
        // does not match an entry of "/sdcard/Music". A path with no '/' makes substring throw
        // StringIndexOutOfBoundsException.
        String trackFolder = track.path.substring(0, track.path.lastIndexOf("/"));
        return getSelectedFolders().contains(trackFolder) && hasSelectedFolders();
    }

    public static boolean isInSelectedFolder(TrackSource source) {
        final String trackFolder = source.uri.substring(0, source.uri.lastIndexOf("/"));
        return getSelectedFolders().contains(trackFolder) && hasSelectedFolders();
    }

    /** isInSelectedFolder under the name loader.MusicSearchLoader calls. */
    public static boolean isSourceInSelectedFolder(TrackSource source) {
        return isInSelectedFolder(source);
    }

    public static Set<String> getSelectedFolders() {
        if(selectedFolders == null) {
            // A new empty set on each call while nothing is loaded, so anything added to it is not
            // kept.
            return new HashSet<String>();
        }
        return selectedFolders;
    }

    public static boolean hasSelectedFolders() {
        return getSelectedFolders().size() > 0;
    }
}
