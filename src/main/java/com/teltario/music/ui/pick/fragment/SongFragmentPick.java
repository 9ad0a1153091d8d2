/*
 * Turns the song list into a pick screen by installing a pick-mode track adapter and routing both
 * row taps and row-button taps to togglePickItem. The header, options menu and action bar title
 * use the parent's pick variants. Picked keys are pruned after each local media change.
 */
package com.teltario.music.ui.pick.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.adapters.TrackSourcePickAdapter;
import com.teltario.music.ui.fragments.SongFragment;

public class SongFragmentPick extends SongFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updatePickActionbarTitle();
    }

    @Override
    protected void initAdapter() {
        // This replaces the parent's adapter; pick mode is set immediately after construction.
        mAdapter = new TrackSourcePickAdapter(getActivity(), this);
        ((TrackSourcePickAdapter)mAdapter).setPickMode();
    }
    
    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        // The adapter already reports a data position here, so no header offset is removed.
        togglePickItem(position);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // decrease header offset
        int pos = position - mListView.getHeaderViewsCount();
        // Taps on header rows give a negative pos and are skipped: with one header, position 1
        // toggles song 0.
        if(pos >= 0)
            togglePickItem(pos);
    }
    
    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        super.initPickHeaderView(inflater);
    }
    
    @Override
    protected void updateHeaderView() {
        super.updatePickHeaderView();
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePickOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onPickOptionsItemSelected(getActivity(), item);
        // The item is always reported as handled, even if the pick handler ignores it.
        return true;
    }


    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        // drop picked keys whose tracks are no longer in the database
        syncPickedTrackSourceKeysWithDB();
    }
}
