package com.teltario.music.ui.fragments;

/**
 * Playback and content callbacks; implementers may leave any of them empty.
 */
public interface PlaybackListener {
    void onDataRefreshed();

    void onContentChanged();

    void onStarted();

    void onStopped();

    void onPaused();

    void onControlsUpdated();

    void onReload();

    void onReleased();
}
