/*
 * Shows genres for picking. A long press toggles the whole genre collection through
 * PlaylistUtils.toggleSet, and a tap opens GenreContentActivityPick for that genre. For the entry
 * named "<unknown>", the track ids come from genreLoader and are passed along as a long array. The
 * title, check marks and menu are refreshed after each toggle and on every resume.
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

import com.teltario.music.model.TrackCollection;
import com.teltario.music.ui.fragments.GenreListFragment;
import com.teltario.music.ui.pick.GenreContentActivityPick;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.HeaderGridView;

import java.util.ArrayList;

public final class GenrePickFragment extends GenreListFragment {

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // Headers are removed from the view position before the lookup. In grid mode each header
        // spans all columns, so 1 header and 2 columns turn position 4 into item 2. In list mode
        // each header counts as one.
        if (this.gridMode) {
            // every header row takes a full row of grid cells
            position -= ((HeaderGridView) this.absListView).getHeaderViewCount() *
                    ((HeaderGridView) this.absListView).getNumColumns();

            TrackCollection collection2 = genreAdapter.getItem(position);
            PlaylistUtils.toggleSet(collection2);

        } else {
            ListView lv = (ListView) this.absListView;
            position -= lv.getHeaderViewsCount();
            TrackCollection collection2 = genreAdapter.getItem(position);

            PlaylistUtils.toggleSet(collection2);
        }

        // Redraws the title, rows and menu from the new selection, then calls onSelectionChanged.
        updateTitle();
        genreAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        onSelectionChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection mode is enabled after the base onCreate.
        genreAdapter.enableSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the pick menu is added, without the base menu.
        this.addPickMenu(menu, inflater);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        TrackCollection collection2 = genreAdapter.getItem(position);

        Bundle bundle = new Bundle();
        // The collection id, name and row id are sent under genre_id, genre and album_id, with
        // both ids as strings.
        bundle.putString("genre_id", String.valueOf(collection2.collectionId));
        bundle.putString("genre", collection2.name);
        bundle.putString("album_id", String.valueOf(collection2.rowId));
        // The null check comes first, so a genre with no name skips this branch instead of
        // throwing.
        if (null != collection2.name && collection2.name.equals("<unknown>")) {
            // The loader's ids are copied and unboxed into a long[], because Bundle stores
            // primitive long arrays. For example, ids [4, 9] become {4, 9}.
            ArrayList<Long> genre_unknow_ids = new ArrayList<>(genreLoader.getTrackIds());

            long[] ids = new long[genre_unknow_ids.size()];
            for (int i = 0; i < ids.length; i++) {
                // Unboxing throws NullPointerException if the loader returned a null id.
                ids[i] = genre_unknow_ids.get(i);
            }
            bundle.putLongArray("genre_unknow_ids", ids);
        }

        Intent intent = new Intent(getActivity(), GenreContentActivityPick.class);
        intent.putExtras(bundle);
        startForResult(intent, this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed.
        this.handleActionItem(this.getActivity(), item);
        return true;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume on each return.
        updateTitle();
        genreAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }
}
