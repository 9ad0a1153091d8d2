/*
 * Text watcher that keeps the year field to four characters by deleting the surplus just before
 * the cursor, and shows an error toast at most once every three seconds.
 */
package com.teltario.id3editer;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltario.id3editer.id3common.TagUtils;

final class TitleTextWatcher implements TextWatcher
{
    final ID3EditActivity activity;

    TitleTextWatcher(final ID3EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        int selectionStart = editable.toString().length();
        // Keep the text at most four characters: warn (at most every 3 s) and drop the excess typed characters
        if (selectionStart != 0 && selectionStart >= 5) {
            // lastAlbumArtId holds the time of the last toast, so repeated overflows within 3000
            // ms show only one toast.
            if (System.currentTimeMillis() - this.activity.lastAlbumArtId > 3000L) {
                TagUtils.showErrorToast(this.activity, 10);
                this.activity.lastAlbumArtId = System.currentTimeMillis();
            }
            selectionStart = this.activity.yearEdit.getSelectionStart();
            if (selectionStart > 0) {
                // The watcher is detached during the deletion so that its own edit does not
                // trigger afterTextChanged again.
                this.activity.yearEdit.removeTextChangedListener(this);
                // This deletes length minus four characters ending at the cursor: typing 4 after
                // 2023 gives length 5 with the cursor at 5, so characters 4 to 5 are removed.
                editable.delete(Math.max(0, selectionStart - (editable.length() - 4)), selectionStart);
                this.activity.yearEdit.addTextChangedListener(this);
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
