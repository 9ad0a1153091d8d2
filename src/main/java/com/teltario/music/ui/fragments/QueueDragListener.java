/*
 * Applies a drag-and-drop move in QueueFragment's list. The adapter is reordered locally, the
 * queue move is sent through TrackActions.moveItem, and the activity then refreshes its queue
 * position.
 */
package com.teltario.music.ui.fragments;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.dslv.DropListener;

final class QueueDragListener implements DropListener {
    final QueueFragment fragment;
    
    QueueDragListener(QueueFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void drop(int from, int to) {
        TrackSource track = (TrackSource) fragment.adapter.getItem(from);
        fragment.adapter.remove(track);
        fragment.adapter.insert(track, to);
        // Set so that the fragment's next onQueueChanged skips reloading a list already rearranged
        // here.
        fragment.suppressReload = true;
        TrackActions.moveItem(from, to);
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        activity.refreshQueuePosition();
    }
}
