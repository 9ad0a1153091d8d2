/*
 * Dispatches music broadcasts by exact action string. The activity's own views are refreshed
 * first, then each registered PlaybackListener is told. An action that matches no branch is
 * ignored.
 */
package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.ui.fragments.PlaybackListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Turns music broadcasts into activity hooks and PlaybackListener calls. The activity is held
 * weakly so this receiver does not keep it reachable. Each action goes to the listener call of its
 * name, e.g. playstatechanged→onPlayStateChanged and id3tagchanged→onTagsChanged.
 */
final class MusicBroadcastReceiver extends BroadcastReceiver {
    /**
     * Each branch calls get() again and uses the activity's trackListeners as they are when the
     * broadcast arrives.
     */
    private final WeakReference<BaseMusicFragmentActivity> activityRef;

    public MusicBroadcastReceiver(BaseMusicFragmentActivity activity) {
        this.activityRef =
                new WeakReference<BaseMusicFragmentActivity>(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // No intent extras are read; only the action decides what runs.
        String action = intent.getAction();
        // metachanged and id3tagchanged run all three activity hooks, in the order now-playing
        // bar, play/pause button, queue position, before listeners are notified. Null entries in trackListeners are skipped
        // throughout.
        if (action.equals("com.android.music.metachanged")) {
            this.activityRef.get().refreshNowPlayingBar();
            this.activityRef.get().refreshPlayPauseButton();
            this.activityRef.get().refreshQueuePosition();
            Iterator it = this.activityRef.get().trackListeners.iterator();
            while (it.hasNext()) {
                PlaybackListener listener = (PlaybackListener)it.next();
                if (listener != null) {
                    listener.onMetaChanged();
                }
            }
        } else if (action.equals("com.android.music.playstatechanged")) {
            // A play-state change refreshes only the play/pause button, not the now-playing bar or
            // the queue position.
            this.activityRef.get().refreshPlayPauseButton();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onPlayStateChanged();
                }
            }
        } else if (action.equals("com.android.music.queuechanged")) {
            // A queue change refreshes only the queue position before listeners hear of it.
            this.activityRef.get().refreshQueuePosition();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onQueueChanged();
                }
            }
        } else if (action.equals("com.teltario.music.favoritechanged")) {
            // Favourite, playlist and shuffle changes touch no activity views; only the listeners
            // respond to them.
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onFavoriteChanged();
                }
            }
        } else if (action.equals("com.teltario.music.playlistchanged")) {
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onPlaylistChanged();
                }
            }
        } else if (action.equals("com.teltario.music.shufflechanged")) {
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onShuffleChanged();
                }
            }
        } else if (action.equals("com.teltario.music.id3tagchanged")) {
            // A tag edit refreshes the same three views as a track change, then calls
            // onTagsChanged instead of onMetaChanged.
            this.activityRef.get().refreshNowPlayingBar();
            this.activityRef.get().refreshPlayPauseButton();
            this.activityRef.get().refreshQueuePosition();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onTagsChanged();
                }
            }
        }
    }
}
