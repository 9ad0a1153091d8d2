/*
 * Lists the folders of one cloud account in pick mode. Tapping a folder opens
 * CloudContentActivityPick with the folder's id and name, plus the account and cloud type, so the
 * child can load its tracks. Menu item 200 reloads the folder list, and every other item goes to
 * the shared pick handler.
 */
package com.teltario.music.ui.pick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.model.cloud.FolderItem;
import com.teltario.music.ui.fragments.cloud.BaseCloudFragment;
import com.teltario.music.ui.pick.CloudContentActivityPick;

public class BaseCloudFragmentPick extends BaseCloudFragment {

    public BaseCloudFragmentPick(int cloudType, String account) {
        // The cloud type and account are handed to the base fragment, which keeps them as
        // mCloudType and mAccount.
        super(cloudType, account);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter.setPickMode();
    }

    @Override
    public void onResume() {
        // Unlike the local lists, this resume does not call notifyDataSetChanged on the adapter.
        updatePickActionbarTitle();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the content of the selected cloud folder
        if (getActivity() == null) return;
        // The position is used directly as the adapter index.
        FolderItem folder = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), CloudContentActivityPick.class);
        intent.putExtra("folder_id", folder.getID());
        intent.putExtra("folder_name", folder.getName());
        intent.putExtra("account", mAccount);
        // These four extras are everything the child receives about the folder.
        intent.putExtra("cloud_type", mCloudType);

        startPickActivity(intent, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePickOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        // Item 200 reloads the cloud folders instead of going to the pick handler.
        case 200:
            refresh(); // refresh cloud folder
            break;
        default:
            onPickOptionsItemSelected(getActivity(), item);
            break;
        }
        // Returns true for every item, so the base menu handling never runs.
        return true;
    }

    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        syncPickedTrackSourceKeysWithDB();
    }
}
