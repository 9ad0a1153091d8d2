/*
 * Writes one string preference off the UI thread. doInBackground edits the store's
 * SharedPreferences directly through its package-visible prefs field, applies the change and
 * returns null, since the task has no result.
 */
package com.teltario.music.util;

import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

final class PreferenceWriteTask extends AsyncTask<Void, Void, Void> {

    final PreferenceStore store;
    final String key;
    final String value;

    PreferenceWriteTask(final PreferenceStore store,
            final String key, final String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        final Editor editor = this.store.prefs.edit();
        editor.putString(this.key, this.value);
        editor.apply();
        return null;
    }

}
