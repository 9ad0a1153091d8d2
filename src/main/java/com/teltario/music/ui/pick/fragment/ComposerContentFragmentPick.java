/*
 * Shows the tracks of one composer in pick mode. A TrackSourcePickAdapter replaces the normal
 * adapter, and tapping a row or its button toggles a track's pick. The header and menu are swapped
 * for their pick versions, and the picked keys are synced with the database after local media
 * changes.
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
import com.teltario.music.ui.fragments.ComposerContentFragment;

public class ComposerContentFragmentPick extends ComposerContentFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title shows the current pick count.
        updatePickActionbarTitle();
    }

    @Override
    protected void initAdapter() {
        // Replaces the base adapter, so the rows show pick controls rather than playback ones.
        mAdapter = new TrackSourcePickAdapter(getActivity(), this);
        mAdapter.setPickMode();
    }

    @Override
    public void notifyListItemButtonClicked(View v, int position) {
        togglePickItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toggle the pick state of the selected track
        int realPos = position - mListView.getHeaderViewsCount();
        // Header rows give a negative index and are ignored; the button path passes its position
        // unchanged.
        if (realPos >= 0)
            togglePickItem(realPos);
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        initPickHeaderView(inflater);
    }

    @Override
    protected void updateHeaderView() {
        updatePickHeaderView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePickOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onPickOptionsItemSelected(getActivity(), item);
        // Returns true for every item, so the base menu handling never runs.
        return true;
    }

    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        // Runs after the base reload, so the picked keys match the current tracks.
        syncPickedTrackSourceKeysWithDB();
    }
}
