/*
 * Lists local folders in pick mode. Tapping a folder opens FolderContentActivityPick with the
 * folder's parent id, name and storage id. Tapping its button toggles the whole folder through
 * PlayListUtils, then refreshes the title, list, menu and header. Each resume does the same
 * refresh, so the view matches picks made in a child screen.
 */
package com.teltario.music.ui.pick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.model.Folder;
import com.teltario.music.ui.fragments.FolderFragment;
import com.teltario.music.ui.pick.FolderContentActivityPick;
import com.teltario.music.utils.PlayListUtils;

public class FolderFragmentPick extends FolderFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in super.onCreate, so pick mode can only be set after it.
        mAdapter.setPickMode();
    }

    @Override
    public void onResume() {
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position is used as the adapter index with no header offset.
        Folder selectedFolder = mAdapter.getItem(position);

        int folderParentId = selectedFolder.mParentId;
        String folderName = selectedFolder.mFolderName;
        int storageId = selectedFolder.mStorageId;

        Bundle bundle = new Bundle();
        // The parent id goes as a string while the storage id goes as an int, so the child must
        // read each with the matching getter.
        bundle.putString("folder_parent_id",
                String.valueOf(folderParentId));
        bundle.putString("folder_name", folderName);
        bundle.putInt("storage_id", storageId);

        Intent intent;
            intent = new Intent(getActivity(), FolderContentActivityPick.class);

            intent.putExtras(bundle);
            // Started through startPickActivity, so the child's pick result can come back here.
            startPickActivity(intent, this);
    }

    @Override
    public void notifyListItemButtonClicked(View target, int position) {
        Folder folder = mAdapter.getItem(position);
        // The Folder object itself is passed, not an id, so the toggle decides what identifies the
        // folder.
        PlayListUtils.togglePickFolder(folder);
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
        // Returns true for every item, so the base menu handling never runs.
        return true;
    }

    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        // Runs after the base refresh, so picks whose tracks are gone can be dropped.
        syncPickedTrackSourceKeysWithDB();
    }
}
