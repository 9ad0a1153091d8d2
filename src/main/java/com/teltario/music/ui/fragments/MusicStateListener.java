/*
 * Callback contract of eight no-argument notifications; implementers receive no data and must
 * query any changed state themselves.
 */
package com.teltario.music.ui.fragments;

public interface MusicStateListener {
    public void onMetaChanged();

    public void onPlayStateChanged();

    public void onQueueChanged();

    public void onFavoriteChanged();

    public void onPlayListChanged();

    public void onShuffleChanged();

    public void onLocalMediaContentChanged();

    public void onID3TagChanged();
}
