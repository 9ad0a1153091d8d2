/*
 * Lists the folders of one cloud account for picking. A tap opens CloudContentActivityPick for
 * that folder, passing its index, its name, the account and the cloud type. Selection is enabled
 * on the adapter, and the options menu is the pick menu, with item 200 handled as a refresh. The
 * title and menu are refreshed on each resume.
 */
package com.teltario.music.ui.pick.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.model.media.MediaItem;
import com.teltario.music.ui.fragments.cloud.BaseCloudFragment;
import com.teltario.music.ui.pick.CloudContentActivityPick;

public final class CloudFolderPickFragment extends BaseCloudFragment {

    public CloudFolderPickFragment(int cloudType, String account) {
        // The cloud type and account go to the base class, and onItemClick reads them back to
        // build the child screen's extras.
        super(cloudType, account);
    }

    /** Android recreates the fragment through this constructor, with the arguments it was given. */
    public CloudFolderPickFragment() {
        super();
    }


    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudAdapter.enableSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.addPickMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Without an activity there is no context to build the Intent with, so the click is
        // dropped.
        if (getActivity() == null) {
            return;
        }

        MediaItem item = cloudAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), CloudContentActivityPick.class);
        // The folder is identified by its index, under the key folder_id.
        intent.putExtra("folder_id", item.getIndex());
        intent.putExtra("folder_name", item.getName());
        intent.putExtra("account", account);
        intent.putExtra("cloud_type", cloudType);
        startForResult(intent, this);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Menu id 200 reloads the list through refresh(), and all other ids go to
        // handleActionItem. Either way the item counts as handled.
        if (item.getItemId() == 200) {
            refresh();
        } else {
            this.handleActionItem(getActivity(), item);
        }
        return true;
    }

    @Override
    public void onResume() {
        // Only the title and menu are refreshed here, before super.onResume, and the adapter is
        // not notified.
        updateTitle();
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }


}
