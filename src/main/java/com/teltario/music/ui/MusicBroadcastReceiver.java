package com.teltario.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.ui.fragments.PlaybackListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Turns music broadcasts into activity hooks and PlaybackListener calls. The activity is held
 * weakly so this receiver does not keep it reachable. Listener names do not match the actions:
 * metachanged→onDataRefreshed, playstatechanged→onPlayStateChanged, queuechanged→onStarted,
 * favoritechanged→onStopped, playlistchanged→onPaused, shufflechanged→onControlsUpdated,
 * id3tagchanged→onReleased. Change both sides together.
 */
final class MusicBroadcastReceiver extends BroadcastReceiver {
    private final WeakReference<BaseMusicFragmentActivity> activityRef;

    public MusicBroadcastReceiver(BaseMusicFragmentActivity activity) {
        this.activityRef =
                new WeakReference<BaseMusicFragmentActivity>(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // metachanged and id3tagchanged run all three activity hooks, in the order loaded, track,
        // playback, before listeners are notified. Null entries in trackListeners are skipped
        // throughout.
        if (action.equals("com.android.music.metachanged")) {
            this.activityRef.get().onTracksLoaded();
            this.activityRef.get().onTrackChanged();
            this.activityRef.get().onPlaybackChanged();
            Iterator it = this.activityRef.get().trackListeners.iterator();
            while (it.hasNext()) {
                PlaybackListener listener = (PlaybackListener)it.next();
                if (listener != null) {
                    listener.onDataRefreshed();
                }
            }
        } else if (action.equals("com.android.music.playstatechanged")) {
            this.activityRef.get().onTrackChanged();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onContentChanged();
                }
            }
        } else if (action.equals("com.android.music.queuechanged")) {
            this.activityRef.get().onPlaybackChanged();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onStarted();
                }
            }
        } else if (action.equals("com.teltario.music.favoritechanged")) {
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onStopped();
                }
            }
        } else if (action.equals("com.teltario.music.playlistchanged")) {
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onPaused();
                }
            }
        } else if (action.equals("com.teltario.music.shufflechanged")) {
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onControlsUpdated();
                }
            }
        } else if (action.equals("com.teltario.music.id3tagchanged")) {
            this.activityRef.get().onTracksLoaded();
            this.activityRef.get().onTrackChanged();
            this.activityRef.get().onPlaybackChanged();
            for (PlaybackListener listener : this.activityRef.get().trackListeners) {
                if (listener != null) {
                    listener.onReleased();
                }
            }
        }
    }
}
