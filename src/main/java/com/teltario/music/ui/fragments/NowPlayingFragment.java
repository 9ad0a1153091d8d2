/*
 * Hosts a two-page swipeable pager whose pages, from NowPlayingPagerAdapter, are a
 * PlaybackFragment at index 0 and a QueueFragment at index 1, both children of this fragment. The
 * activity drives it through the public methods: switching pages, rebuilding or briefly detaching
 * the playback page, toggling lyrics, and reading the queue tracks. pager and pagerAdapter exist
 * only after onCreateView, so most methods check them for null first. Activity results and
 * configuration changes are passed on to the pages.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.view.viewpager.ScaleFadePageTransformer;
import com.teltario.music.view.viewpager.SwipeableViewPager;

import java.util.List;

public final class NowPlayingFragment extends Fragment {
    private SwipeableViewPager pager;
    private NowPlayingPagerAdapter pagerAdapter;

    public final void setCurrentPage(int page, boolean showAnimation) {
        // Does nothing before onCreateView or when pager.getCurrentItem() already equals page. The queue
        // scrolls to the playing track only on an animated move to page 1.
        if (pager != null && pager.getCurrentItem() != page){
            pager.setCurrentItem(page, showAnimation);
            Fragment fragment = pagerAdapter.getItem(1);
            if (page == 1 && showAnimation && fragment instanceof QueueFragment) {
                ((QueueFragment)fragment).scrollToPlaying();
            }
        }
    }

    /** Rebuilds the playback page's views, as a detached and re-attached page, for the new orientation. */
    public final void reloadPlaybackFragment() {
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.getItem(0);
            if (f != null) {
                getChildFragmentManager().beginTransaction().detach(f).attach(f).commit();
            }
        }
    }

    public final void hideNowPlaying() {
        if (pagerAdapter != null) {
            pagerAdapter.hideNowPlayingPage();
        }
    }

    public final boolean isPlaylistShown() {
        return (pager != null && pager.getCurrentItem() == 1);
    }

    public final List<TrackSource> getPlaylistTracks() {
        // Has no null checks, so it is valid only after onCreateView; getItem(1) builds the queue
        // page if none is cached.
        return ((QueueFragment)pagerAdapter.getItem(1)).getTracks();
    }

    /**
     * Turns lyrics off only when they are shown, whereas refreshPage below toggles them either
     * way; both rely on getItem(0) returning a PlaybackFragment.
     */
    public final void refreshIfActive() {
        if (pagerAdapter != null) {
            PlaybackFragment f = (PlaybackFragment)pagerAdapter.getItem(0);
            if (f != null && f.isLyricsShown()) {
                f.toggleLyrics();
            }
        }
    }

    public final void refreshPage() {
        if (pagerAdapter != null) {
            PlaybackFragment f = (PlaybackFragment)pagerAdapter.getItem(0);
            if (f != null) {
                f.toggleLyrics();
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            // Each child page still attached and not being removed gets the result, so the pages
            // see results delivered to this fragment.
            List<Fragment> lst = fm.getFragments();
            if (lst != null && lst.size() != 0) {
                for (Fragment f : lst) {
                    if(f != null && !f.isDetached() && !f.isRemoving()) f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (pagerAdapter != null) {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null) {
                // When the bottom controller view is visible, the playback page is detached and
                // reattached about 100 ms later, which recreates its views for the new
                // configuration.
                View controller = activity.findViewById(R.id.bottom_multifun_fragment);
                boolean showController = (controller != null && controller.getVisibility() == View.VISIBLE);
                if(showController) pagerAdapter.hideNowPlayingPage();
            }
        }
        if (pager != null) pager.enableCustomDrawingOrder();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.now_playing_pager, null);
        // The adapter takes the child fragment manager, so the pages are nested in this fragment;
        // the pager then opens on page 0, the playback page.
        pagerAdapter = new NowPlayingPagerAdapter(this, getChildFragmentManager());
        pager = (SwipeableViewPager)view.findViewById(R.id.viewpager);
        // true makes the pager draw its pages from last to first for this transformer.
        pager.setPageTransformer(true, new ScaleFadePageTransformer());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
