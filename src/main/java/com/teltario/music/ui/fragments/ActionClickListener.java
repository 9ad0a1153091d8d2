/*
 * Toggles the current track's favourite status. It checks MusicDatabase.isFavorite by trackId,
 * removes or adds the track through TrackActions, and then refreshes the icon on the fragment's
 * infoButton.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;

import java.util.Collections;

/**
 * The now-playing info button: adds the current track to the favourites or takes it out.
 */
final class ActionClickListener implements View.OnClickListener {
    final PlaybackFragment fragment;

    ActionClickListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        TrackSource track = TrackActions.getCurrentSource();
        // Without a current track, or when the fragment is detached from its activity, nothing
        // happens.
        if (track == null || fragment.getActivity() == null) {
            return;
        }
        if (MusicDatabase.getInstance(fragment.getActivity()).isFavorite(track.trackId)) {
            TrackActions.removeFromFavorites(fragment.getActivity(), track);
        } else {
            // addToFavourites takes a list, so the single track is wrapped in one.
            TrackActions.addToFavourites(fragment.getActivity(), Collections.singletonList(track));
        }
        MusicUtils.updateSwitchIcon(fragment.getActivity(), fragment.infoButton, true);
    }
}
