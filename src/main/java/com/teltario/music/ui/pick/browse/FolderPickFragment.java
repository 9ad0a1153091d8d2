/*
 * Shows storage folders for picking. A long press adds or removes the whole folder entry through
 * PlaylistUtils.toggleSet, and a tap opens FolderContentActivityPick to pick inside that folder.
 * The title, check marks and menu are refreshed after each toggle and on every resume.
 */
package com.teltario.music.ui.pick.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.model.Category;
import com.teltario.music.ui.fragments.FolderListFragment;
import com.teltario.music.ui.pick.FolderContentActivityPick;
import com.teltario.music.util.PlaylistUtils;

public final class FolderPickFragment extends FolderListFragment {

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void showItemMenu(View view, int position) {
        // The position goes to the adapter with no header offset.
        PlaylistUtils.toggleSet(folderAdapter.getItem(position));
        // The view is redrawn after the toggle so the title, checks and menu show the new
        // selection, and then onSelectionChanged runs.
        updateTitle();
        folderAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        onSelectionChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection mode is turned on after the base onCreate.
        folderAdapter.enableSelection();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.addPickMenu(menu, inflater);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Category category = folderAdapter.getItem(position);

        // The Category fields year, sortTitle and rating carry the folder's parent id, name and
        // storage id.
        int folderparentid = category.year;
        String folderName = category.sortTitle;
        int storageTag = category.rating;

        Bundle bundle = new Bundle();
        // The parent id is stored as a string but the storage id as an int, so the receiver must
        // use getString and getInt to match. With the wrong getter, Bundle returns a default
        // value.
        bundle.putString("folder_parent_id", String.valueOf(folderparentid));
        bundle.putString("folder_name", folderName);
        bundle.putInt("storage_id", storageTag);

        Intent intent = new Intent(getActivity(), FolderContentActivityPick.class);
        intent.putExtras(bundle);
        startForResult(intent, this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is handled and consumed.
        this.handleActionItem(this.getActivity(), item);
        return true;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume so the list reflects the current selection each time it
        // returns.
        updateTitle();
        folderAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

}
