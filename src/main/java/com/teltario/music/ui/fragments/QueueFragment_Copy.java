/*
 * Shows the playback queue from a QueueLoader and keeps the list in step with the music service
 * held in MusicUtils.sService. A tap moves the service's queue position to the tapped row, and
 * each non-empty load refills the adapter and scrolls to the service's current position. Queue
 * changes and refresh restart the loader, while metadata and play-state changes only redraw the
 * existing rows.
 */
package com.teltario.music.ui.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.R;
import com.teltario.music.adapters.TrackSourceAdapter;
import com.teltario.music.loaders.QueueLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.MusicUtils;

import java.util.List;

@Deprecated
public class QueueFragment_Copy extends QueueFragment implements AdapterView.OnItemClickListener, 
        LoaderManager.LoaderCallbacks<List<TrackSource>>, Communicatable{
    /**
     * Loader id 0, used for the initial load and for every restart.
     */
    private static final int LOADER = 0;
    private ListView mListView;    
    private TrackSourceAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new TrackSourceAdapter(getActivity(), this );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void scrollToCurrentPos(){
    	// Returns without action when the service is not set or the view has not been created yet.
    	if(MusicUtils.sService==null || mListView==null){
    		return;
    	}
        try {           
            int pos = MusicUtils.sService.getQueuePosition();
            // Selects only positions within the list; for example with 5 rows a queue position of
            // 4 is selected and 5 is skipped.
            if(pos<=mListView.getCount()-1){
            	mListView.setSelection(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_base, null);
        mListView = (ListView) rootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {        
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);        
        getLoaderManager().initLoader(LOADER, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        try {
        	// The list position is used directly as the queue index, so the rows must be in the
        	// service's queue order.
        	MusicUtils.sService.setQueuePosition(position);
        } catch (Exception e) {
        	  e.printStackTrace();
		}
    }
    
    @Override
    public void notifyListItemButtonClicked(View view, int position) {
    }
    
    @Override
    public Loader<List<TrackSource>> onCreateLoader(int id, Bundle args) {        
        return new QueueLoader(getActivity());
    }
   
    @Override
    public void onLoadFinished(Loader<List<TrackSource>> loader, List<TrackSource> data) {
        // An empty result leaves the adapter as it was, so the previous rows stay on screen.
        if(!data.isEmpty()){
        	mAdapter.clear();         
            for (TrackSource trackSource : data) {
                mAdapter.add(trackSource);
            }
            // Scrolling comes after the rows are added, since scrollToCurrentPos checks the
            // position against the list's item count.
            scrollToCurrentPos();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TrackSource>> loader) {            
		mAdapter.clear();        
    }

	@Override
	public List<TrackSource> getTrackSources() {
		// Returns null if onCreate has not yet built the adapter.
		return mAdapter == null ? null : mAdapter.getAllItems();
	}
	
	@Override
	public void refresh() {        
		// Jumps to the top, pauses the calling thread for 10 ms, redraws the current rows, then
		// restarts the loader so fresh queue data replaces them.
		mListView.setSelection(0);
        SystemClock.sleep(10L);
        mAdapter.notifyDataSetChanged();
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
    }
	
	@Override
    public void onMetaChanged() {
		// Only redraws the rows; their data is not reloaded.
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void onPlayStateChanged() {
    	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueueChanged() {
        getLoaderManager().restartLoader(LOADER, null, this);
    }


    @Override
    public void onFavoriteChanged() {}

    @Override
    public void onPlayListChanged() {}

    @Override
    public void onLocalMediaContentChanged() {}	
}
