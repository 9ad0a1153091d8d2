/*
 * Holds the watched text to four characters. At five or more, it shows error toast 10, at most
 * once per three seconds, and removes the extra characters that end at the year field's cursor.
 */
package com.teltario.ideditor;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltario.id3editer.id3common.TagUtils;

final class M4aTitleTextWatcher implements TextWatcher {
    final M4AEditActivity activity;

    M4aTitleTextWatcher(M4AEditActivity act) {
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
            // dateTime holds the time of the last toast here.
            if (System.currentTimeMillis() - activity.dateTime > 3000) {
                TagUtils.showErrorToast(activity, 10);
                activity.dateTime = System.currentTimeMillis();
            }
            int cursorIndex = activity.yearEdit.getSelectionStart();
            if (cursorIndex > 0) {
                activity.yearEdit.removeTextChangedListener(this);
                // With text 12345 and the cursor at 3, this deletes the range 2 to 3, which leaves
                // 1245. Removing the listener first keeps this delete from triggering
                // afterTextChanged again.
                s.delete(Math.max(0, cursorIndex - (s.length() - 4)), cursorIndex);
                activity.yearEdit.addTextChangedListener(this);
            }
        }
    }
}
