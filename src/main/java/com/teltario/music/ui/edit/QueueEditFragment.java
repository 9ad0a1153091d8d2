/*
 * Shows the play queue in a drag-sort list where the user reorders tracks by dragging and marks
 * them for deletion by tapping. The adapter is built in onCreate, attached to the list in
 * onCreateView, and filled by a QueueLoader started in onActivityCreated. Every edit path, whether
 * a drop, an item tap or a list-item button, goes through notifyDataModified. That sets
 * mIsModified and rebuilds the options menu, so cancel and done appear only after the first
 * change. Cancel finishes the host activity.
 */
package com.teltario.music.ui.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltario.music.R;
import com.teltario.music.adapters.TrackEditAdapter;
import com.teltario.music.loaders.QueueLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.view.dslv.DragSortListView;

import java.util.List;

/**
 * Edits the play queue.
 */
@Deprecated
public class QueueEditFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<List<TrackSource>>, AdapterView.OnItemClickListener, Communicatable {

    /**
     * Loader id for the queue loader, used only within this fragment's LoaderManager.
     */
    private static final int LOADER = 1000;
    private DragSortListView mListView;
    private TrackEditAdapter mAdapter;
    /**
     * Stays false until the first edit, and no code sets it back, so once the edit menu appears it
     * remains.
     */
    protected boolean mIsModified = false;
    
    public QueueEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView attaches it to the list and before the loader fills
        // it. Passing this routes list-item button clicks back to notifyListItemButtonClicked.
        mAdapter = new TrackEditAdapter(getActivity(), R.layout.list_item_track_edit, this);

        getActivity().setTitle(R.string.edit_queue_menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_base_editable, null);
        mListView = (DragSortListView) rootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDropListener(mOnDrop);
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(LOADER, null, this);
    }

    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        notifyDataModified();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.toggleDeleteItem(position);
        notifyDataModified();
    }
    
    protected void notifyDataModified () {
        mIsModified = true;
        // This makes the framework call onCreateOptionsMenu again, which now sees mIsModified as
        // true and inflates the edit menu.
        getActivity().invalidateOptionsMenu();
    }
    
    protected void doCancelEdit() {
        getActivity().finish();
    }
    
    protected void doDoneEdit() {
        mAdapter.getReorderedTraks();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before any edit, no edit items are added, so cancel and done can't be chosen.
        if (mIsModified) {
            inflater.inflate(R.menu.edit_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.cancel:
            doCancelEdit();
            break;

        case R.id.done:
            doDoneEdit();
            break;
            
        default:
            // Unknown ids fall through to the superclass, so the returned value is its answer.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            TrackSource item = mAdapter.getItem(from);

            // The move removes the item first and then inserts it, so to indexes the shortened
            // list. For example, dragging from 1 to 3 on A,B,C,D gives A,C,D then A,C,D,B.
            mAdapter.remove(item);
            mAdapter.insert(item, to);

            notifyDataModified();
        }
    };

    // Loader Methods

    @Override
    public Loader<List<TrackSource>> onCreateLoader(int id, Bundle args) {
        return new QueueLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<TrackSource>> loader,
            List<TrackSource> data) {
        // An empty result leaves the adapter's current contents in place; a non-empty one replaces
        // them entirely.
        if (!data.isEmpty()) {
            mAdapter.clear();
            for (TrackSource source : data) {
                mAdapter.add(source);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TrackSource>> loader) {
        // Clears the list once the loader's data is no longer valid.
        mAdapter.clear();
    }
}
