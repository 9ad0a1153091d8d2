/*
 * Lists composers in pick mode. Tapping a composer opens ComposerContentActivityPick with its name
 * and album id. Tapping the row button toggles all of that composer's tracks through PlayListUtils
 * and refreshes the title, list, menu and header. Both paths map a view position to an adapter
 * index through adapterPosition.
 */
package com.teltario.music.ui.pick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.model.Composer;
import com.teltario.music.ui.fragments.ComposerFragment;
import com.teltario.music.ui.pick.ComposerContentActivityPick;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.view.HeaderGridView;

public class ComposerFragmentPick extends ComposerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter.setPickMode();
    }

    @Override
    public void onResume() {
        // Redrawn on every resume so the title, checks and menu match picks made while another
        // screen was in front.
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the tracks of this composer
        int pos = adapterPosition(position);
        // A tap on a header gives a negative index and opens nothing.
        if (pos < 0) {
            return;
        }
        Composer selectedComposer = mAdapter.getItem(pos);

        Bundle bundle = new Bundle();
        bundle.putString("composer_name",
                selectedComposer.mComposerName);
        bundle.putString("album_id",
                String.valueOf(selectedComposer.mAlbumId));

        Intent intent;
            intent = new Intent(getActivity(), ComposerContentActivityPick.class);

        intent.putExtras(bundle);
        // Started through startPickActivity, so the child's pick result can come back here.
        startPickActivity(intent, this);
    }

    @Override
    public void notifyListItemButtonClicked(View target, int position) {
        // Mapped the same way as a row tap.
        int pos = adapterPosition(position);
        String composerName = ((Composer) mAdapter.getItem(pos)).mComposerName;
        // The composer is identified here only by its name string, not by an id.
        PlayListUtils.togglePickComposer(composerName);
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        // The header is updated last, after the pick state has changed.
        updateHeaderView();
    }

    /**
     * The adapter index of a list position, below 0 on a header. Grid headers fill whole rows. With
     * 3 columns and 1 header, position 4 is composer 1. The list view subtracts only the header
     * count.
     */
    private int adapterPosition(int position) {
        if (mShowAsGrid) {
            int headerCount = ((HeaderGridView)mListView).getHeaderViewCount();
            return position - ((HeaderGridView)mListView).getNumColumns()*headerCount;
        }
        return position - ((ListView)mListView).getHeaderViewsCount();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePickOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onPickOptionsItemSelected(getActivity(), item);
        return true;
    }

    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        syncPickedTrackSourceKeysWithDB();
    }
}
