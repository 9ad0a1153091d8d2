/*
 * Shows the album list in pick mode. A long press toggles an album in the pick selection that
 * PlaylistUtils holds, tied to the current artist id, and a tap opens that album's tracks in
 * AlbumContentActivityPick for picking. After each toggle, and again on every resume, the title,
 * the check marks and the options menu are redrawn. The options menu holds only the pick menu, and
 * every item in it is handed to handleActionItem.
 */
package com.teltario.music.ui.pick.browse;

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
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.ui.pick.AlbumContentActivityPick;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.HeaderGridView;

public final class AlbumPickFragment extends AlbumListFragment {

    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        //not add header
    }

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // The view position counts header rows, so it is shifted back to an adapter index before
        // the album is looked up. In a grid with 1 header and 3 columns, view position 5 becomes
        // adapter item 2.
        if (this.gridMode) {
            // every header row takes a full row of grid cells
            position -= ((HeaderGridView) this.absListView).getHeaderViewCount() *
                    ((HeaderGridView) this.absListView).getNumColumns();

            Album album = albumAdapter.getItem(position);
            // A null artistId is sent as -1. Any other value must parse as a long, or parseLong
            // throws NumberFormatException.
            PlaylistUtils.toggleFilteredGroup(album.albumId, this.artistId == null ? -1 : Long.parseLong(this.artistId));

        } else {
            ListView lv = (ListView) this.absListView;
            position -= lv.getHeaderViewsCount();
            Album album = albumAdapter.getItem(position);
            PlaylistUtils.toggleFilteredGroup(album.albumId, this.artistId == null ? -1 : Long.parseLong(this.artistId));
        }

        // The title, check marks and menu are redrawn so they match the selection that was just
        // toggled. onSelectionChanged is called last.
        updateTitle();
        albumAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        onSelectionChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is switched into selection mode and marked with the artist id once the base
        // class's onCreate has run.
        albumAdapter.enableSelection();
        albumAdapter.setSelectedId(this.artistId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super is not called, so the menu holds only what addPickMenu adds.
        this.addPickMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Album album = albumAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("album_id", String.valueOf(album.albumId));
        // String.valueOf turns a null name or artist into the text "null" rather than leaving the
        // extra null.
        bundle.putString("album_name", String.valueOf(album.name));
        bundle.putString("artist_name", String.valueOf(album.artist));
        bundle.putString("artist_id", this.artistId);

        Intent intent = new Intent(getActivity(), AlbumContentActivityPick.class);
        intent.putExtras(bundle);
        startForResult(intent, this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        this.handleActionItem(this.getActivity(), item);
        // Returning true marks every item as handled, so Android passes it to no other handler.
        return true;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the title, rows and menu are brought up to date each time
        // the fragment comes back to the front.
        updateTitle();
        albumAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

}
