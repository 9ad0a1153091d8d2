/*
 * Lists albums in pick mode, limited to one artist when mArtistId is set. Tapping an album opens
 * AlbumContentActivityPick to pick single tracks. Tapping its button toggles the whole album
 * through PlayListUtils. Each toggle and each resume then refreshes the title, list, menu and
 * header, so they reflect the current picks.
 */
package com.teltario.music.ui.pick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.model.Album;
import com.teltario.music.ui.fragments.AlbumFragment;
import com.teltario.music.ui.pick.AlbumContentActivityPick;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.view.HeaderGridView;

public class AlbumFragmentPick extends AlbumFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter comes from super.onCreate, so pick mode can only be set after it.
        mAdapter.setPickMode();
        // mArtistId may be null when the list is not limited to one artist.
        mAdapter.setArtistId(this.mArtistId);
    }

    @Override
    public void onResume() {
        updatePickActionbarTitle();
        // Redrawn on every resume so the checks match picks made while another screen was in
        // front.
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void initHeaderView(LayoutInflater inflater) {
        // no header for pick album mode
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position is used as the adapter index with no header offset, unlike the button
        // path below.
        Album selectedAlbum = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("album_id",
                String.valueOf(selectedAlbum.mAlbumId));
        bundle.putString("album_name",
                String.valueOf(selectedAlbum.mAlbumName));
        bundle.putString("artist_name",
                String.valueOf(selectedAlbum.mArtistName));
        // Passed unchanged, so the extra is null when no artist is set.
        bundle.putString("artist_id",
                this.mArtistId);

        Intent intent;
        intent = new Intent(getActivity(), AlbumContentActivityPick.class);
        intent.putExtras(bundle);
        // Goes through startPickActivity, so the child's pick result can flow back to this screen.
        startPickActivity(intent, this);
    }

    @Override
    public void notifyListItemButtonClicked(View target, int position) {
        int pos;
        // In a grid, each header takes a whole row: with 3 columns and 1 header, position 5
        // becomes album 2.
        if (mShowAsGrid) {
            int headerCount = ((HeaderGridView)mListView).getHeaderViewCount();
            pos = position - ((HeaderGridView)mListView).getNumColumns()*headerCount;
        } else {
            pos = (position - ((ListView)mListView).getHeaderViewsCount());
        }
        long albumId = ((Album) mAdapter.getItem(pos)).mAlbumId;
        // -1 stands for no artist limit when mArtistId is null.
        long artistId = -1;
        if (mArtistId != null) {
            // parseLong throws NumberFormatException if mArtistId is not a decimal number.
            artistId = Long.parseLong(mArtistId);
        }
        // Toggles every track of the album, or only its tracks by this artist.
        PlayListUtils.togglePickAlbumArtist(albumId, artistId);
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        updateHeaderView();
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
