/*
 * Saves the playlist fragment's id and name as the last query and filter, in PlaylistUtils' static
 * fields and in PreferenceStore, then opens the pick-source dialog.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;

final class SavePlaySettingsListener implements View.OnClickListener {
    final PlayListContentFragment fragment;

    SavePlaySettingsListener(PlayListContentFragment playlistcontentfragment) {
        fragment = playlistcontentfragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.trackAdapter != null) {
            // Both values are stored before the dialog opens; nothing is saved while trackAdapter
            // is null.
            PlaylistUtils.lastQuery = fragment.playlistId;
            PreferenceStore.getInstance(fragment.getActivity()).setPlaylistId(fragment.playlistId);
            PlaylistUtils.lastFilter = fragment.playlistName;
            PreferenceStore.getInstance(fragment.getActivity()).setPlaylistName(fragment.playlistName);
            PlaylistUtils.showPickSourceDialog(fragment.getActivity());
        }
    }
}
