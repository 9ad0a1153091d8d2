/*
 * Turns settled ViewPager scrolls into playback service calls. A lower page than currentPage asks
 * for the previous track and a higher one asks for the next. currentPage is updated only when that
 * call did not throw.
 */
package com.teltario.music.ui.fragments;

import android.os.RemoteException;

public final class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    final PlaybackFragment host;

    public PageChangeListener(PlaybackFragment host) {
        this.host = host;
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float offset, int width) {
        // Only a scroll that has come to rest, with offset and width both 0, counts.
        boolean complete = offset == 0.0F && width == 0;
        if(this.host.service != null && complete) {
            if(this.host.currentPage > position) {
                try {
                    this.host.service.prev();
                    this.host.currentPage = position;
                } catch (RemoteException ex) {}
            } else if (this.host.currentPage < position) {
                try {
                    // A jump from page 2 to page 5 still makes a single next() call and sets
                    // currentPage to 5.
                    this.host.service.next();
                    this.host.currentPage = position;
                } catch (RemoteException ex) {}
            }
        }
    }

    public final void onPageSelected(int pos) {
    }
}
