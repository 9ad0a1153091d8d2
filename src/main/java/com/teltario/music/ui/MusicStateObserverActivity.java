/*
 * Base screen that relays playback broadcasts and media-store changes to its subclass and to
 * registered MusicStateListener objects. onCreate builds the broadcast receiver and registers the
 * media observer; the receiver itself is registered only when a subclass calls
 * registerForPlaybackStatusReceiver, and onDestroy tears both down. Each broadcast action maps to
 * some of the subclass's now-playing updates plus one listener callback. Media-store changes are
 * throttled to one listener notification per second. Both paths iterate the same listener list on
 * the main thread.
 */
package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.teltario.music.ui.fragments.MusicStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MusicStateObserverActivity extends FragmentActivity {

    /**
     * Minimum gap in milliseconds between two local-media notifications.
     */
    private static final long NOTIFY_DELAY_TIME = 1000;
    protected boolean mIsPickMode = false;
    protected boolean mIsPickLocal = true;
    /**
     * Created in onCreate and set to null after unregistering, so registering again after
     * onDestroy is not possible.
     */
    private PlaybackStatus mPlaybackStatus;
    /**
     * Listeners are called in insertion order; the same listener can be added twice, and remove
     * drops one copy.
     */
    private ArrayList<MusicStateListener> mMusicStateListeners = new ArrayList<MusicStateListener>();
    /**
     * Time of the last dispatched media notification; starting at 0 lets the first change through
     * at once.
     */
    private long mLastNotifyMediaChangedTime = 0l;
    /**
     * Cleared while a delayed retry is pending and set after a dispatch, so retries scheduled
     * before that dispatch do nothing.
     */
    private boolean mIsNotifingOff = false;
    private MediaContentObserver mMediaContentObserver = new MediaContentObserver();

    public boolean isPickMode() {
        return mIsPickMode;
    }

    public boolean isPickLocal() {
        return mIsPickLocal;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mPlaybackStatus = new PlaybackStatus(this);
        registerForLocalMediaObserver();
    }

    /**
     * The receiver calls the three hooks: metadata changes use all three, play-state changes use
     * the status hook, queue changes use the action bar hook.
     */
    protected abstract void updateNowplayingBarStatus();

    protected abstract void updateNowplayingBarInfo();

    protected abstract void updateNowplayingActionBarInfo();

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no callback reaches a destroyed screen.
        unregisterForLocalMediaObserver();
        unregisterForPlaybackStatusReceiver();
        super.onDestroy();
    }

    protected void registerForPlaybackStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.teltario.music.favoritechanged");
        filter.addAction("com.teltario.music.playlistchanged");
        filter.addAction("com.teltario.music.shufflechanged");
        filter.addAction("com.teltario.music.id3tagchanged");
        registerReceiver(mPlaybackStatus, filter);
    }

    protected void unregisterForPlaybackStatusReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver never registered,
        // which happens when the subclass never called the register method.
        try {
            unregisterReceiver(mPlaybackStatus);
        } catch (Exception e) {

        }
        mPlaybackStatus = null;
    }

    public void registerMusicStateListener(MusicStateListener listener) {
        mMusicStateListeners.add(listener);
    }

    public void unregisterMusicStateListener(MusicStateListener listener) {
        mMusicStateListeners.remove(listener);
    }

    /**
     * Static and weakly referenced, so the registered receiver does not hold the activity itself
     * alive.
     */
    private static final class PlaybackStatus extends BroadcastReceiver {

        private final WeakReference<MusicStateObserverActivity> mReference;

        public PlaybackStatus(MusicStateObserverActivity activity) {
            mReference = new WeakReference<MusicStateObserverActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Metadata changes refresh the bar info, bar status and action bar, then notify the
            // listeners.
            if (action.equals("com.android.music.metachanged")) {
                // redraw the now playing bar and action bar info
                mReference.get().updateNowplayingBarInfo();
                mReference.get().updateNowplayingBarStatus();
                mReference.get().updateNowplayingActionBarInfo();
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onMetaChanged();
                    }
                }

            } else if (action.equals("com.android.music.playstatechanged")) {
                mReference.get().updateNowplayingBarStatus();
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onPlayStateChanged();
                    }
                }

            } else if (action.equals("com.android.music.queuechanged")) {
                mReference.get().updateNowplayingActionBarInfo();
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onQueueChanged();
                    }
                }

            } else if (action.equals("com.teltario.music.favoritechanged")) {
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onFavoriteChanged();
                    }
                }
            } else if (action.equals("com.teltario.music.playlistchanged")) {
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onPlayListChanged();
                    }
                }
            } else if (action.equals("com.teltario.music.shufflechanged")) {
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onShuffleChanged();
                    }
                }
            } else if (action.equals("com.teltario.music.id3tagchanged")) {
                for (MusicStateListener listener : mReference.get().mMusicStateListeners) {
                    if (listener != null) {
                        listener.onID3TagChanged();
                    }
                }
            }
        }
    }

    private void registerForLocalMediaObserver() {
        // notifyForDescendants is true, so changes to single-track URIs under the audio table also
        // trigger onChange.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaContentObserver);
    }

    private void unregisterForLocalMediaObserver(){
        getContentResolver().unregisterContentObserver(mMediaContentObserver);
    }

    // Coalesces bursts of media store changes into at most one notification per second.
    private class MediaContentObserver extends ContentObserver {
        /**
         * The Handler binds to the thread that builds the activity, so onChange runs on that
         * thread.
         */
        public MediaContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Within a second of the last dispatch, the change is retried a second later instead
            // of sent. Example: dispatch at 0 s, changes at 0.3 s and 0.5 s; the 0.3 s retry runs
            // at 1.3 s, finds the gap is 1.3 s, dispatches and sets the flag, so the 1.5 s retry
            // is skipped.
            if (System.currentTimeMillis() - mLastNotifyMediaChangedTime < NOTIFY_DELAY_TIME) {
                synchronized (this) {
                    mIsNotifingOff = false;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsNotifingOff) {
                            onChange(selfChange);
                        }
                    }
                }, 1000);
            } else {
                for (MusicStateListener listener : mMusicStateListeners) {
                    if (listener != null) {
                        listener.onLocalMediaContentChanged();
                    }
                }

                synchronized (this) {
                    mIsNotifingOff = true;
                }
                // Timestamp is taken after the listeners run, so the one-second window starts when
                // dispatch ends.
                mLastNotifyMediaChangedTime = System.currentTimeMillis();

            }
        }
    }
}
