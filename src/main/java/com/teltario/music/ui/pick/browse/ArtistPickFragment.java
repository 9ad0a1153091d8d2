/*
 * Shows the artist list in pick mode. A long press toggles the artist's id in the PlaylistUtils
 * group selection. A tap opens ArtistAlbumActivityPick with that artist's id and name, so the user
 * can pick from its albums. The title, check marks and options menu are refreshed after each
 * toggle and on every resume.
 */
package com.teltario.music.ui.pick.browse;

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
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.HeaderGridView;

public final class ArtistPickFragment extends ArtistFragment {

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // Header rows are subtracted from the view position first. In grid mode each header fills
        // a whole row of cells, so 2 headers and 4 columns shift position 10 to adapter item 2. In
        // list mode each header counts once.
        if (this.gridMode) {
            // every header row takes a full row of grid cells
            position -= ((HeaderGridView) this.absListView).getHeaderViewCount() *
                    ((HeaderGridView) this.absListView).getNumColumns();
            Artist artist = artistAdapter.getItem(position);
            PlaylistUtils.toggleGroupSelection(artist.artistId);

        } else {
            ListView lv = (ListView) this.absListView;
            position -= lv.getHeaderViewsCount();
            Artist artist = artistAdapter.getItem(position);
            PlaylistUtils.toggleGroupSelection(artist.artistId);
        }

        // The title, rows and menu are redrawn after the toggle, and then onSelectionChanged runs.
        updateTitle();
        artistAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        onSelectionChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check marks are enabled on the adapter after the base onCreate has run.
        artistAdapter.enableSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the base menu: only the pick menu is added.
        this.addPickMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Artist artist = artistAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // The id travels as a string, so the receiver must read it with getString and parse it.
        bundle.putString("artist_id", String.valueOf(artist.artistId));
        bundle.putString("artist_name", String.valueOf(artist.name));

        Intent intent = new Intent(getActivity(), ArtistAlbumActivityPick.class);
        intent.putExtras(bundle);
        startForResult(intent, this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        this.handleActionItem(this.getActivity(), item);
        // Every item is reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume so the view matches the current selection whenever the
        // fragment returns.
        updateTitle();
        artistAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

}
