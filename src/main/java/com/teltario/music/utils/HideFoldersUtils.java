/*
 * Keeps an in-memory set of hidden folder paths, loaded from or saved to preferences, and tests
 * folders, songs and track sources against it. An item counts as hidden only when its parent path
 * is in the set and hiding is also enabled at device level.
 */
package com.teltario.music.utils;

import android.content.Context;

import com.teltario.music.model.Folder;
import com.teltario.music.model.Song;
import com.teltario.music.model.source.TrackSource;

import java.util.HashSet;
import java.util.Set;

public class HideFoldersUtils {

    private static Set<String> mHideFolderPaths = null;

    public static void loadHideFolderPreference(Context context){
        mHideFolderPaths = PreferenceUtils.getInstance(context).getHiderFolderPaths();
    }

    public static void saveHideFolderPreference(Context context, Set<String> hideFolderSet){
        mHideFolderPaths = hideFolderSet;
        PreferenceUtils.getInstance(context).setHideFolderPaths(hideFolderSet);
    }

    public static Set<String> getHiderFolderPaths(){
        // Before any load or save, this returns a new empty set each time, so changes made to that
        // set are not kept.
        return mHideFolderPaths == null ? new HashSet<String>() : mHideFolderPaths;
    }

    public static boolean shouldHideFolders(){
        return getHiderFolderPaths().size() > 0 && AsusUtils.enableHideFolders();
    }

    public static boolean isFolderHided(Folder folder){
        return getHiderFolderPaths().contains(folder.mFolderPath) && shouldHideFolders();
    }
    
    public static boolean isSongHided(Song song){
        // The parent path is everything before the last slash; for example, /music/a/song.mp3
        // gives /music/a. It is matched exactly, so files in subfolders of a hidden folder are not
        // hidden.
        String fileFolder = song.mData.substring(0, song.mData.lastIndexOf("/"));
        return getHiderFolderPaths().contains(fileFolder) && shouldHideFolders();
    }
    public static boolean isTrackSourceHided(TrackSource trackSource){
        String fileFolder = trackSource.mUri.substring(0, trackSource.mUri.lastIndexOf("/"));
        return getHiderFolderPaths().contains(fileFolder) && shouldHideFolders();
    }

}
