/*
 * Holds the watched text to four characters. At five or more, it shows error toast 10, at most
 * once every three seconds, and deletes the surplus characters that end at the year field's
 * cursor.
 */
package com.teltario.ideditor;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltario.id3editer.id3common.TagUtils;

final class FlacTitleTextWatcher implements TextWatcher {
    final FlacEditActivity activity;

    FlacTitleTextWatcher(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int titleLength = s.toString().length();
        if (titleLength != 0 && titleLength >= 5) {
            // activity.trackId holds the time of the last toast, so further edits within 3000 ms
            // stay silent.
            if (System.currentTimeMillis() - activity.trackId > 3000) {
                TagUtils.showErrorToast(activity, 10);
                activity.trackId = System.currentTimeMillis();
            }
            int cursorIndex = activity.yearEdit.getSelectionStart();
            if (cursorIndex > 0) {
                activity.yearEdit.removeTextChangedListener(this);
                // With text 12345 and the cursor at 3, this is delete(2, 3), which leaves 1245.
                // The listener is detached meanwhile, so this edit does not re-enter
                // afterTextChanged.
                s.delete(Math.max(0, cursorIndex - (s.length() - 4)), cursorIndex);
                activity.yearEdit.addTextChangedListener(this);
            }
        }
    }
}
