/*
 * Lists artists in pick mode. Tapping an artist opens ArtistAlbumActivityPick with the artist's id
 * and name. Tapping the row button toggles all of that artist's tracks through PlayListUtils and
 * refreshes the title, list, menu and header. Both paths map the view position to an adapter index
 * through adapterPosition.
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

import com.teltario.music.model.Artist;
import com.teltario.music.ui.fragments.ArtistFragment;
import com.teltario.music.ui.pick.ArtistAlbumActivityPick;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.view.HeaderGridView;

public class ArtistFragmentPick extends ArtistFragment {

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
        // Open the albums of this artist
        int pos = adapterPosition(position);
        // A tap on a grid or list header gives a negative index and opens nothing.
        if (pos < 0) {
            return;
        }
        Artist selectedArtist = mAdapter.getItem(pos);

        Bundle bundle = new Bundle();
        bundle.putString("artist_id",
                String.valueOf(selectedArtist.mArtistId));
        bundle.putString("artist_name",
                String.valueOf(selectedArtist.mArtistName));

        Intent intent;
            intent = new Intent(getActivity(), ArtistAlbumActivityPick.class);
   
        intent.putExtras(bundle);
        // Started through startPickActivity, so the child's pick result can come back here.
        startPickActivity(intent, this);
    }

    @Override
    public void notifyListItemButtonClicked(View target,
            int position) {
        // The button callback maps its position the same way as a row tap.
        int pos = adapterPosition(position);
        long artistId = ((Artist) mAdapter.getItem(pos)).mArtistId;
        // Toggles the artist as one unit, keyed by its numeric id.
        PlayListUtils.togglePickArtist(artistId);
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        // The header is updated last, after the pick state has changed.
        updateHeaderView();
    }

    /**
     * The adapter index of a list position, below 0 on a header. Grid headers take whole rows. With
     * 2 columns and 1 header, position 4 is artist 2. The list view subtracts only the header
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
        // Runs after the base refresh, so picks whose tracks are gone can be removed.
        syncPickedTrackSourceKeysWithDB();
    }

}
