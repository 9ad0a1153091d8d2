/*
 * Posted work that clears the view's scroll target so scrollToLine runs even for an unchanged
 * line. It then scrolls to the given line (-1 meaning the current one) and resumes following.
 */
package com.teltario.music.lyricview;

final class ScrollToLineRunnable implements Runnable {
    final LyricScrollView owner;
    final int line;
    final boolean smooth;

    ScrollToLineRunnable(LyricScrollView parent, int lineNum, boolean isSmooth) {
        this.owner = parent;
        this.line = lineNum;
        this.smooth = isSmooth;
    }

    @Override
    public void run() {
        owner.mTargetScrollY = 0;
        owner.mTargetLine = -1;
        owner.scrollToLine(line, smooth);
        owner.mFollowingPaused = false;
    }
}
