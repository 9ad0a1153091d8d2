/*
 * Supplies exactly two pages to the now-playing pager and caches each fragment in a field, so
 * repeated getItem calls return the instance callers already hold. Destroying any page drops both
 * caches, and the next getItem for either index builds a new fragment. hideNowPlayingPage detaches
 * page 0 and schedules ShowNowPlayingRunnable to reattach it 100 ms later.
 */
package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;

final class NowPlayingPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final NowPlayingFragment host;
    final android.support.v4.app.FragmentManager fragmentManager;
    Fragment nowPlayingPage;
    private Fragment playlistPage;

    public NowPlayingPagerAdapter(NowPlayingFragment fragment, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.host = fragment;
        this.fragmentManager = fm;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        nowPlayingPage = null;
        playlistPage = null;
        super.destroyItem(container, position, object);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment target;
        switch (position) {
            case 0:
                // Index 0 gives the playback page; every other index gives the queue page.
                if (nowPlayingPage == null) nowPlayingPage = new PlaybackFragment(host);
                target = nowPlayingPage;
                break;
            default:
                if (playlistPage == null) playlistPage = new QueueFragment();
                target = playlistPage;
                break;
        }
        return target;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    public final void hideNowPlayingPage() {
        // Nothing happens when page 0 was never built or the host is not added; a failed detach is
        // logged with prefix a., and the reattach is still posted on the calling thread's Looper.
        if (nowPlayingPage != null && host.isAdded()) {
            try {
                fragmentManager.beginTransaction().detach(nowPlayingPage).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.e("TunePlayer.NowplayingFragment", "a." + e.getMessage());
            }
            (new Handler()).postDelayed(new ShowNowPlayingRunnable(this), 100);
        }
    }
}
