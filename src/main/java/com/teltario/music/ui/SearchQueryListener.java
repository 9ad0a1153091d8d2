/*
 * Feeds SearchView text changes into QueryLocalActivity. It stores the trimmed text as
 * searchQuery, restarts the activity's search loader when the query changed, and hides the
 * keyboard on submit. Nothing happens without READ_EXTERNAL_STORAGE (0 is PERMISSION_GRANTED).
 */
package com.teltario.music.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.SearchView;

import com.teltario.music.util.MusicUtils;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final QueryLocalActivity activity;

    SearchQueryListener(QueryLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            // Clearing the box while lastSearchQuery is still set from a resume empties the query
            // and restarts the loader at once.
            if (this.activity.lastSearchQuery != null && newText.length() <= 0) {
                this.activity.searchQuery = "";
                this.activity.lastSearchQuery = null;
                this.activity.getSupportLoaderManager().restartLoader(this.activity.loaderId, null, this.activity);
                return true;
            }
            if (newText.length() <= 0) {
                if (!(this.activity.searchEditText == null || !MusicUtils.hasAsusUi())) {
                    this.activity.searchEditText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                }
            } else if (this.activity.searchEditText != null) {
                this.activity.searchEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            String oldQuery = this.activity.searchQuery;
            this.activity.searchQuery = newText.trim();
            // No restart when the text matches lastSearchQuery, the query saved in onPause. If the
            // first change after resuming is "rock" again, the old results stay; lastSearchQuery
            // is then cleared, so a later "rocks" restarts the loader.
            if (!(this.activity.searchQuery == null || this.activity.searchQuery == oldQuery || TextUtils.equals(this.activity.searchQuery, this.activity.lastSearchQuery))) {
                this.activity.getSupportLoaderManager().restartLoader(this.activity.loaderId, null, this.activity);
            }
            this.activity.lastVisiblePosition = -1;
            this.activity.lastSearchQuery = null;
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        this.activity.hideKeyboard();
        return true;
    }
}
