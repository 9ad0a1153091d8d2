/*
 * Base for music screens that keeps a list of PlaybackListener objects and watches for playback
 * and library changes. onCreate builds a MusicBroadcastReceiver and registers it for metadata,
 * play state, queue, favorite, playlist, shuffle and tag-change broadcasts. It then subscribes a
 * ContentChangeObserver to the external audio table and applies the theme, and onDestroy removes
 * both registrations. Subclasses supply the refresh methods for the play button, the queue
 * position and the now-playing bar.
 */
package com.teltario.music.ui;

import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.PlaybackListener;

import java.util.ArrayList;

public abstract class BaseMusicFragmentActivity extends FragmentActivity {

    protected boolean active = false;
    protected boolean visible = true;

    /**
     * Package-private, so the receiver and observer classes in this package can reach them;
     * nothing in this class reads or writes them.
     */
    long lastUpdate = 0l;
    boolean pendingRefresh = false;

    ArrayList<PlaybackListener> trackListeners = new ArrayList<PlaybackListener>();

    /**
     * The list allows duplicates, so adding one listener twice makes it appear twice, and
     * removeTrackListener drops only the first match.
     */
    public final void addTrackListener(PlaybackListener l) {
        trackListeners.add(l);
    }

    public final void removeTrackListener(PlaybackListener l) {
        trackListeners.remove(l);
    }

    protected abstract void refreshPlayPauseButton();

    protected abstract void refreshQueuePosition();

    public final boolean isActive() {
        return active;
    }

    public final boolean isVisible() {
        return visible;
    }

    private MusicBroadcastReceiver metaReceiver;

    private ContentChangeObserver contentObserver = new ContentChangeObserver(this);

    /**
     * Needs metaReceiver to exist, which onCreate builds just before calling this.
     */
    protected final void registerMetaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.teltario.music.favoritechanged");

        filter.addAction("com.teltario.music.playlistchanged");
        filter.addAction("com.teltario.music.shufflechanged");
        filter.addAction("com.teltario.music.id3tagchanged");
        registerReceiver(metaReceiver, filter);
    }

    protected abstract void refreshNowPlayingBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metaReceiver = new MusicBroadcastReceiver(this);
        registerMetaReceiver();
        ContentResolver cr = getContentResolver();
        // The true flag also reports changes to URIs below the external audio URI, such as single
        // tracks.
        cr.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

        ThemeUtils.applyActivityTheme(this);
    }

    @Override
    protected void onDestroy() {
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(contentObserver);
        // Guarded because unregistering an unregistered receiver throws IllegalArgumentException.
        try {
            unregisterReceiver(metaReceiver);
        } catch (Exception e) {
        }
        metaReceiver = null;
        super.onDestroy();
    }
}
