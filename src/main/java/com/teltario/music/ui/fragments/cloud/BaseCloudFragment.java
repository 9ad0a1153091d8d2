/*
 * Lists the folders of one cloud account, whose type and account name are kept in the fragment
 * arguments. When an hourly refresh is due, onCreateView binds the cloud service and waits.
 * CloudSyncCallback.onCloudUnavailable then records the refresh time and calls registerObserver.
 * Otherwise registerObserver runs at once: it starts the CloudFolderLoader and watches the
 * provider's file URI, and CloudContentObserver restarts the loader on each change. While
 * refreshing is true, non-empty results are not shown. CloudEmptyTimeoutTask shows an empty
 * message if that lasts a minute. Tapping a folder opens CloudContentActivity.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.adapter.named.NamedItemAdapter;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.cloud.ContentRetrieveHandler;
import com.teltario.music.loader.cloud.CloudFolderLoader;
import com.teltario.music.model.media.MediaItem;
import com.teltario.music.ui.CloudContentActivity;
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;

import java.util.List;

public class BaseCloudFragment extends BaseFragment implements LoaderCallbacks, AdapterView.OnItemClickListener
{
    private final String TAG;
    private CloudContentObserver contentObserver;
    /**
     * Id for initLoader, restartLoader and destroyLoader; set to 300 by the no-argument
     * constructor.
     */
    private int loaderId;
    protected String account;
    protected int cloudType;
    protected String cloudTypeLabel;
    protected String cloudTypeName;
    protected ListView listView;
    protected ContentRetrieveHandler serviceConnection;
    protected Messenger messenger;
    protected NamedItemAdapter cloudAdapter;
    /**
     * Starts true and is set false only in onCreateView, when no refresh is due, and in
     * CloudSyncCallback.onCloudUnavailable. refresh sets it true again.
     */
    protected boolean refreshing = true;

    /** Android recreates the fragment through this constructor, with the arguments it was given. */
    public BaseCloudFragment()
    {
        TAG = "BaseCloudFragment";
        this.loaderId = 300;
    }

    /**
     * Stores both values in the arguments bundle rather than in fields, so onCreate reads them
     * back even after the framework rebuilds the fragment with the no-argument constructor.
     */
    public BaseCloudFragment(int cloudType, String account)
    {
        this();
        Bundle arguments = new Bundle();
        arguments.putInt("cloud_type", cloudType);
        arguments.putString("account", account);
        setArguments(arguments);
    }

    /**
     * initLoader reuses a running loader with the same id, so repeated calls are harmless for the
     * loader. The null check registers the observer only once; it also watches URIs below the file
     * URI.
     */
    final void registerObserver() {
        getLoaderManager().initLoader(loaderId, null, this);
        if (contentObserver == null) {
            contentObserver = new CloudContentObserver(this);
            getActivity().getContentResolver().registerContentObserver(DataProviderUris.fileUri, true,
                    contentObserver);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader,Object data)
    {
        List<MediaItem> mediaItems = (List<MediaItem>) data;
        cloudAdapter.clear();
        // An empty result shows the empty text whether or not a refresh is running.
        if (mediaItems.isEmpty()) {
            View emptyView = rootView.findViewById(R.id.list_empty);
            TextView textView = (TextView) rootView.findViewById(R.id.list_empty_text);
            textView.setText(R.string.no_item_for_album_artist);
            listView.setEmptyView(emptyView);
        } else if (!refreshing) {
                for (MediaItem item : mediaItems) {
                    this.cloudAdapter.add(item);
                }
                listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onMetaChanged() {

    }

    @Override
    public final void onPlayStateChanged() {

    }

    @Override
    public final void onQueueChanged() {

    }

    @Override
    public final void onFavoriteChanged() {

    }

    @Override
    public final void onPlaylistChanged() {

    }

    @Override
    public final void onShuffleChanged() {

    }

    @Override
    public void onReload() {

    }

    @Override
    public final void onTagsChanged() {

    }

    /**
     * Called by CloudContentObserver; it reuses loaderId, so the new CloudFolderLoader replaces
     * the old one.
     */
    public final void restartLoader()
    {
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public final android.support.v4.content.Loader<List<MediaItem>> onCreateLoader(int id, android.os.Bundle args)
    {
        return new CloudFolderLoader(getActivity(), cloudType, account);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must have arguments holding cloud_type and account; without them
        // getArguments() returns null and this line throws.
        this.cloudType = getArguments().getInt("cloud_type");
        this.account = getArguments().getString("account");
        this.cloudTypeName = CloudUtils.getAccountType(cloudType);
        this.cloudTypeLabel = CloudUtils.getAuthenticator(cloudType);
        // The handler receives the service's replies through the Messenger built on it. Its
        // callback is set before the Messenger is created and refresh can send anything.
        serviceConnection = new ContentRetrieveHandler(this.getActivity(), new Bundle());
        CloudSyncCallback callback = new CloudSyncCallback(this);
        serviceConnection.setCallback(callback);
        messenger = new Messenger(serviceConnection);
        cloudAdapter = new NamedItemAdapter(getActivity(), R.layout.cloud_list_item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater bundle)
    {
        addSelectionMenu(menu, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = (ViewGroup)layoutinflater.inflate(R.layout.fragment_list, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(cloudAdapter);
        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        // Either a refresh runs now, and the loader starts only after the service reports back, or
        // the loader and observer start right away.
        if (PreferenceStore.getInstance(getActivity()).isHourlyRefreshDue(account)) {
            refresh();
        } else {
            refreshing = false;
            registerObserver();
        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // The loader and observer are released first. removeCallbacksAndMessages(null) then drops
        // every pending message and posted task on the handler, including a CloudEmptyTimeoutTask
        // not yet run.
        getLoaderManager().destroyLoader(loaderId);
        if (contentObserver != null)
        {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (serviceConnection != null)
        {
            serviceConnection.finish();
            serviceConnection.removeCallbacksAndMessages(null);
        }
        serviceConnection = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // The list has no header view, so the position indexes the adapter directly.
        MediaItem item = cloudAdapter.getItem(position);
        int folderId = item.getIndex();
        String folderName = item.getName();
        if (getActivity() != null)
        {
            Intent intent = new Intent(getActivity(), CloudContentActivity.class);
            intent.putExtra("folder_id", folderId);
            intent.putExtra("folder_name", folderName);
            intent.putExtra("account", account);
            intent.putExtra("cloud_type", cloudType);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // Item 16 opens the cloud query screen and is marked handled without the superclass.
        case 16:
            MusicUtils.openCloudQuery(getActivity());
            handled = true;
            break;

        case 200:
            refresh();
            // falls through so the superclass also handles the item

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        // If the account is no longer present, for example one list with no match, the fragment
        // replaces itself with AlbumListFragment. commitAllowingStateLoss lets this run even after
        // state was saved, and the activity must be a MusicMainActivity for the cast.
        List<String> accounts = CloudUtils.getAccountNames(getActivity(), cloudTypeName);
        if (accounts.size() == 0 || !accounts.contains(account)) {
            AlbumListFragment fragment = new AlbumListFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.base_content_container, fragment, "fragment_album")
                    .commitAllowingStateLoss();
            ((MusicMainActivity)(getActivity())).refreshNavigation();
        }
        super.onResume();
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        cloudAdapter.clear();
    }

    /**
     * Marks a refresh as running, clears the handler's earlier work with finish, and binds the
     * cloud service with the account and type (the type as a string). It also schedules the
     * empty-message timeout on the same handler that onDestroy clears.
     */
    public final void refresh()
    {
        this.refreshing = true;
        this.setContentShown(true);
        Bundle data = new Bundle();
        data.putString("account", this.account);
        data.putString("cloud_type", String.valueOf(this.cloudType));
        this.serviceConnection.finish();
        CloudHelper.registerTransfer(this.serviceConnection);
        CloudHelper.bindCloudService(getActivity(), this.messenger, 10003, data);
        // show the empty message if the refresh has not finished within a minute
        this.serviceConnection.postDelayed(new CloudEmptyTimeoutTask(this), 60000L);
    }
}
