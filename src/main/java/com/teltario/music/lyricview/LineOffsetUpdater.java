/*
 * Runs after the invisible measuring views have been laid out. It reads each view's wrapped-row
 * count from its tag into the line list, then removes the measuring views and resumes lyric
 * following.
 */
package com.teltario.music.lyricview;

final class LineOffsetUpdater implements Runnable {
    final LyricScrollView owner;

    LineOffsetUpdater(LyricScrollView parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        final int childCount = owner.mLineViews.getChildCount();

        for (int index = 0; index < childCount; index++) {
            try {
                int lineCount = (Integer) owner.mLineViews.getChildAt(index).getTag();

                // Only the last child passes true, so the cumulative offsets are recomputed once,
                // after every row count is stored.
                if (index < childCount - 1) {
                    owner.mLineList.setLineHeights(false, index, lineCount);
                } else {
                    owner.mLineList.setLineHeights(true, index, lineCount);
                    owner.mLineViews.removeAllViews();
                    owner.mLineContainer.removeView(owner.mLineViews);
                    owner.mFollowingPaused = false;
                }
            } catch (Exception ex) {
                // A view with no tag yet fails on unboxing; following still resumes.
                owner.mFollowingPaused = false;
            }
        }
    }
}
