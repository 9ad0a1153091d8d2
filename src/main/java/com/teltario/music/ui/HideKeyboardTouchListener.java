/*
 * Touch listener attached to the search result list that hides the soft keyboard from whichever
 * view in the activity holds focus.
 */
package com.teltario.music.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTouchListener implements View.OnTouchListener {
    final QueryLocalActivity activity;

    HideKeyboardTouchListener(QueryLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)
                this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = this.activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles
        // clicks.
        return false;
    }
}
