/*
 * Gesture callbacks for the lyric view. Confirmed single taps and double taps cancel any pending
 * auto-scroll and resume following. tapReleased records whether the latest double tap ended with a
 * release and no scroll since.
 */
package com.teltario.music.lyricview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class LyricGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LyricScrollView owner;
    /**
     * Read by LyricScrollView.onTouchEvent on ACTION_UP; when true, following resumes at once
     * instead of after the delay.
     */
    private boolean tapReleased;

    public boolean isTapReleased() {
        return tapReleased;
    }

    public LyricGestureListener(LyricScrollView lyricScrollView) {
        tapReleased = false;
        this.owner = lyricScrollView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        owner.mHandler.removeCallbacks(owner.mAutoScrollRunnable);
        owner.mFollowingPaused = false;
        tapReleased = false;
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_UP:
            // Set on the second tap's release, before onTouchEvent checks it, so a double tap
            // skips the four-second resume delay.
            tapReleased = true;

            break;
        }
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        tapReleased = false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        owner.mHandler.removeCallbacks(owner.mAutoScrollRunnable);
        owner.mFollowingPaused = false;
        tapReleased = false;
        return super.onSingleTapConfirmed(e);
    }

}
