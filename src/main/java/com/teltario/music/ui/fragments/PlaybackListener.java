/*
 * Callbacks for playback and library events, one argument-free method per kind of change.
 */
package com.teltario.music.ui.fragments;

public interface PlaybackListener {
    void onMetaChanged();

    void onPlayStateChanged();

    void onQueueChanged();

    void onFavoriteChanged();

    void onPlaylistChanged();

    void onShuffleChanged();

    void onReload();

    void onTagsChanged();
}
