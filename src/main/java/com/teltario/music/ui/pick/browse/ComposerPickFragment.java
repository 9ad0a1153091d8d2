/*
 * Shows composers for picking, each held as a Folder whose path is sent on as the composer name. A
 * long press toggles that path in the PlaylistUtils selection. A tap opens
 * ComposerContentActivityPick with the path and the folder id. The title, check marks and menu
 * follow the selection after each toggle and on resume.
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

import com.teltario.music.model.Folder;
import com.teltario.music.ui.fragments.ComposerListFragment;
import com.teltario.music.ui.pick.ComposerContentActivityPick;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.HeaderGridView;

public final class ComposerPickFragment extends ComposerListFragment {

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // The view position includes header cells, so they are removed before the adapter lookup.
        // In a grid with 1 header and 3 columns, position 3 becomes item 0. In a list with 1
        // header, position 1 becomes item 0.
        if (this.gridMode) {
            // every header row takes a full row of grid cells
            position -= ((HeaderGridView) this.absListView).getHeaderViewCount() *
                    ((HeaderGridView) this.absListView).getNumColumns();
            Folder folder = composerAdapter.getItem(position);
            // The selection is toggled by the path string, not by the folder id.
            PlaylistUtils.toggleName(folder.path);

        } else {
            ListView lv = (ListView) this.absListView;
            position -= lv.getHeaderViewsCount();
            Folder folder = composerAdapter.getItem(position);
            PlaylistUtils.toggleName(folder.path);
        }

        // Redraws everything that shows the selection, then calls onSelectionChanged.
        updateTitle();
        composerAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        onSelectionChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection mode is switched on only after the base onCreate has run.
        composerAdapter.enableSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu is not added, only the pick menu.
        this.addPickMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Folder folder = composerAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("composer_name", folder.path);
        // The folder id is sent as a string under the key album_id.
        bundle.putString("album_id", String.valueOf(folder.folderId));
        Intent intent = new Intent(getActivity(), ComposerContentActivityPick.class);
        intent.putExtras(bundle);
        startForResult(intent, this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is consumed here.
        this.handleActionItem(this.getActivity(), item);
        return true;
    }

    @Override
    public void onResume() {
        // Refreshes the view from the selection before super.onResume on every return.
        updateTitle();
        composerAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }
}
