/*
 * Posted by hideNowPlayingPage 100 ms after the detach; reattaches the cached playback page when
 * it is not added, and logs an IllegalStateException with prefix b.
 */
package com.teltario.music.ui.fragments;

import android.util.Log;

final class ShowNowPlayingRunnable implements Runnable {
    final NowPlayingPagerAdapter adapter;

    ShowNowPlayingRunnable(NowPlayingPagerAdapter nowplayingpageradapter) {
        adapter = nowplayingpageradapter;
    }

    @Override
    public final void run() {
        try {
            if (!adapter.nowPlayingPage.isAdded()) {
                adapter.fragmentManager.beginTransaction().attach(adapter.nowPlayingPage).commitAllowingStateLoss();
            }
        } catch (IllegalStateException illegalstateexception) {
            Log.e("TunePlayer.NowplayingFragment", "b." + illegalstateexception.getMessage());
        }
    }
}
