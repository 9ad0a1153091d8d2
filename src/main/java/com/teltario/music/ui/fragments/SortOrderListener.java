/*
 * Single-choice callback for MediaListFragment's sort dialog: the chosen row is stored as the song
 * sort order, then the fragment reloads and the dialog closes.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.util.PreferenceStore;

final class SortOrderListener implements DialogInterface.OnClickListener {
    final MediaListFragment fragment;
    final PreferenceStore prefs;

    SortOrderListener(MediaListFragment fragment, PreferenceStore prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Rows 0 to 3 follow the order of the dialog's items and its checked-row mapping; any
        // other value keeps the stored order but still reloads.
        switch (which) {
        case 0:
            prefs.setSongSortOrder("album");
            break;
        case 1:
            prefs.setSongSortOrder("artist");
            break;
        case 2:
            prefs.setSongSortOrder("title");
            break;
        case 3:
            prefs.setSongSortOrder("date_added DESC");
            break;
        }
        
        fragment.refresh();
        dialog.dismiss();
    }
}
