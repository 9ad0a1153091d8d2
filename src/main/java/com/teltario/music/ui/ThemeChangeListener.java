/*
 * Repeat callback that forwards each repeat to BaseActivity.seekForward, passing the repeat count
 * before the id.
 */
package com.teltario.music.ui;

import com.teltario.music.theme.RepeatListener;

final class ThemeChangeListener implements RepeatListener {
    final BaseActivity activity;

    ThemeChangeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long id, int count) {
        BaseActivity.seekForward(this.activity, count, id);
    }
}
