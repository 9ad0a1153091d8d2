/*
 * Plays the loaded server list starting from the tapped row. Every loaded item becomes a track
 * source whose account is set to the selected server's UUID.
 */
package com.teltario.music.callback;

import android.view.View;
import android.widget.AdapterView;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DLNAFragment f;

    ListItemClickListener(DLNAFragment fragment) {
        this.f = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Nothing happens once the view is destroyed and the adapter is null.
        if (f.adapter != null) {
            ArrayList<DataItem> list = f.adapter.snapshotItems();
            List<TrackSource> l2 = new ArrayList<TrackSource>();
            l2 = TrackSource.fromDataItems(list);
            for (TrackSource source : l2) {
                source.account = f.selectedDeviceUuid;
            }
            TrackActions.playTracks(f.getActivity(), l2, position, false);
        }
    }
}
