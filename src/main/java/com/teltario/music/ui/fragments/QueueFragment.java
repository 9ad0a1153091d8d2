/*
 * Shows the play queue: loader 0 runs TrackListLoader, and each non-empty result replaces the
 * adapter's items and then scrolls to the playing entry. Drags go through QueueDragListener and
 * removals through the popup menu. Both change the adapter directly and set suppressReload, so the
 * next onQueueChanged skips one reload. Taps and the playing position use TrackActions.sService
 * directly.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.teltario.music.R;
import com.teltario.music.adapter.QueueAdapter;
import com.teltario.music.loader.TrackListLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.dslv.DragSortListView;
import com.teltario.music.view.dslv.DropListener;

import java.util.ArrayList;
import java.util.List;

public final class QueueFragment extends BaseFragment
    implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ViewPositionListener {
    private final String TAG = "QueueFragment";
    
    /**
     * Package-visible so that QueueDragListener can reorder it.
     */
    QueueAdapter adapter;
    private DragSortListView queueList;
    /**
     * Adapter position of the last popup, or -1 before any popup opens.
     */
    private int selectedPosition = -1;
    private DropListener dragListener;
    
    // Set when the queue was changed here, so the next reload request is skipped once.
    boolean suppressReload = false;
    
    public QueueFragment() {
        // Made in the constructor and attached in onCreateView through setDropListener.
        dragListener = new QueueDragListener(this);
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Unlike the song list, the queue loader starts without a permission check.
        getLoaderManager().initLoader(0, null, this);
    }
    
    
    public final Loader onCreateLoader(int id, Bundle args) {
        return createLoader();
    }

    public final void onLoaderReset(Loader loader) {
    }

    public final Loader<List<TrackSource>> createLoader() {
        return new TrackListLoader(getActivity());
    }
    
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        List<TrackSource> tracks = (List<TrackSource>) data;
        
        // An empty result leaves the previous items on screen.
        if (!tracks.isEmpty()) {
            adapter.clear();
            for (TrackSource track : tracks) {
                adapter.add(track);
            }
            scrollToPlaying();
        }
    }
    
    @Override
    public final void onMetaChanged() {
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onPlayStateChanged() {
        adapter.setForceUpdate(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onQueueChanged() {
        // A pending flag is consumed here and no reload happens; any other call forces an update
        // and restarts the loader.
        if (suppressReload) {
            suppressReload = false;
            return;
        }
        adapter.setForceUpdate(true);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final void onFavoriteChanged() {
    }

    @Override
    public final void onPlaylistChanged() {
    }

    @Override
    public final void onShuffleChanged() {
    }

    @Override
    public final void onReload() {
    }
    
    @Override
    public final void onTagsChanged() {
        // Same sequence as MediaListFragment.refresh: force update, scroll to the top, a 10 ms
        // pause, redraw, then restart loader 0 with the fragment's arguments.
        adapter.setForceUpdate(true);
        queueList.setSelection(0);
        SystemClock.sleep(10);
        adapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(0, getArguments(), this);
    }
    
    public final List<TrackSource> getTracks() {
        // Null before onCreate creates the adapter.
        return adapter == null ? null : adapter.snapshotItems();
    }

    public final void scrollToPlaying() {
        if (TrackActions.sService != null && queueList != null) {
            try {
                int position = TrackActions.sService.getQueuePosition();
                // Only positions within the list are selected, and a position past the last row is
                // ignored. Exceptions from the service are printed, not thrown.
                if (position <= queueList.getCount() -1) {
                    queueList.setSelection(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public final void showItemMenu(View v, int position) {
        // Read back by onContextItemSelected and onActivityResult.
        selectedPosition = position;
        PopupMenu menu = new PopupMenu(getActivity(), v);
        Menu popup = menu.getMenu();
        popup.add(0, 3, 0, R.string.menu_add_to_playlist);
        popup.add(0, 25, 0, R.string.menu_remove_from_queue);
        menu.setOnMenuItemClickListener(new QueueMenuListener(this));
        menu.show();
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                List<TrackSource> tracks = new ArrayList<TrackSource>();
                // The track is taken from the adapter at selectedPosition when the result arrives.
                tracks.add(adapter.getItem(selectedPosition));
                long playlistId = data.getLongExtra("playlist_id", -1L);
                data.getStringExtra("playlist_name");
                PlaylistUtils.addTracksToPlaylist(getActivity(), tracks, playlistId);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // When the fragment is not visible to the user, it returns false and leaves the item
        // unhandled.
        if (!getUserVisibleHint()) {
            return false;
        }
        
        TrackSource track = (TrackSource) this.adapter.getItem(this.selectedPosition);
        
        switch (item.getItemId()) {
        case 3:
            PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
            return true;
        case 25:
            int position = this.selectedPosition;
            // Set before removeQueueItem so that the next onQueueChanged is skipped; reset below
            // if the removal reports failure.
            suppressReload = true;
            int result = TrackActions.removeQueueItem(position);
            // A positive result counts as success, and the row is then removed locally instead of
            // by reloading.
            if (result > 0) {
                adapter.remove(track);
                BaseActivity activity = (BaseActivity) getActivity();
                // An emptied queue collapses the activity's panel; otherwise the queue position is
                // refreshed.
                if (adapter.getCount() <= 0) {
                    activity.collapsePanelIfOpen();
                } else {
                    activity.refreshQueuePosition();
                }
            } else {
                suppressReload = false;
                Log.w(TAG, "Remove from Queue failed");
            }
            return true;
        default:
            // Unknown ids are still reported as handled.
            return true;
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new QueueAdapter(getActivity(), R.layout.queue_track_item, this);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.queue_view_panel, null);
        queueList = (DragSortListView) rootView.findViewById(R.id.list_view);
        queueList.setAdapter(adapter);
        queueList.setOnItemClickListener(this);
        queueList.setDropListener(dragListener);
        return rootView;
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The queue list has no header, so the tapped position is the queue position. A null
            // service or a failing call is only printed.
            TrackActions.sService.setQueuePosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void clear() {
        adapter.clear();
    }
    
}
