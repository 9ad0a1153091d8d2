/*
 * Sets the view's scrollY to the listener's stored value unless the last recorded scroll position
 * already equals it, and records the new position.
 */
package com.teltario.music.lyricview;

final class ScrollYRunnable implements Runnable {
    final ScrollAnimationListener listener;
    ScrollYRunnable(ScrollAnimationListener parent) {
        this.listener = parent;
    }

    @Override
    public void run() {
        if (listener.scrollY != listener.owner.mLastScrollY) {
            listener.owner.setScrollY(listener.scrollY);
            // Recorded here as well, since onScrollChanged updates it only while lyrics are
            // enabled.
            listener.owner.mLastScrollY = listener.scrollY;
        }
    }
}
