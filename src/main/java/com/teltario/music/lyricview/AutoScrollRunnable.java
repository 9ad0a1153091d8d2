/*
 * Resumes lyric following after a pause. When run while the user is not touch-scrolling, it clears
 * the view's pending scroll target and animates back to the highlighted line.
 */
package com.teltario.music.lyricview;

import android.widget.AbsListView.OnScrollListener;

final class AutoScrollRunnable implements Runnable {
    final LyricScrollView owner;

    AutoScrollRunnable(LyricScrollView parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        if (owner.mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            owner.mTargetScrollY = 0;
            owner.mTargetLine = -1;
            owner.scrollToLine(owner.mCurrentLine, true);
            owner.mFollowingPaused = false;
        }
    }
}
