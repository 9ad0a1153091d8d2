/*
 * Shows the tracks of one cloud account and source, which a loader reads from the local database,
 * and can ask the cloud service to refresh them first. onCreateView either starts a refresh, when
 * the account's hourly refresh is due, or starts the loader at once. During a refresh, service
 * replies reach CloudSyncListener through the messenger. When onCloudUnavailable fires, that
 * listener clears the shared refreshing flag and starts the loader; if that does not happen within
 * a minute, EmptyTimeoutTask shows a timeout message instead. After loading, a content observer
 * and a broadcast receiver both restart the loader, and row and toolbar menus route their actions
 * through the helper listener classes.
 */
package com.teltario.music.ui.fragments.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.TrackSourceAdapter;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.cloud.ContentRetrieveHandler;
import com.teltario.music.loader.cloud.CloudTrackLoader;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.media.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper classes in this package read and write refreshing, account, adapter, rootView and
 * listView directly, so changing how these are set affects them too.
 */
public class CloudContentFragment extends BaseFragment implements LoaderCallbacks, AdapterView.OnItemClickListener,
        ViewPositionListener {
    private final String TAG = "CloudContentFragment";
    /**
     * Not assigned in this class; it is passed unchanged to CloudTrackLoader, so it stays null
     * unless a subclass sets it.
     */
    @Deprecated
    protected String source;
    /**
     * Package-private so CloudSyncListener can record the refresh time for this account.
     */
    String account;
    private TextView headerText;
    private ContentRetrieveHandler serviceHandler;
    private String title;
    private String cloudTypeKey;
    private String cloudTypeLabel;
    private int cloudType;
    private CloudContentFragmentObserver contentObserver;
    /**
     * Wraps serviceHandler so that replies from the cloud service arrive at the handler and then
     * at CloudSyncListener.
     */
    protected Messenger messenger;
    /**
     * initLoader, reloadLoader and onDestroy must all use this same id, so that a restart replaces
     * the running loader rather than adding a second one.
     */
    private int loaderId = 301;
    /**
     * Starts true, and the shown code clears it only in onCreateView and onCloudUnavailable. While
     * it is true, onLoadFinished drops loaded tracks and EmptyTimeoutTask may show its timeout
     * text.
     */
    protected boolean refreshing = true;
    /**
     * Stored under the "folder_id" key and passed to the loader as the source to list.
     */
    private int sourceType;
    /**
     * The row whose popup menu was opened last; onContextItemSelected and request code 3 in
     * onActivityResult act on this row.
     */
    private int selectedPosition;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only reload the list while
     * the fragment is resumed.
     */
    private BroadcastReceiver contentReceiver = new ContentChangeReceiver(this);
    private String deviceId;

    /**
     * The account type key and the authenticator are derived from cloudType only in onCreate.
     */
    public CloudContentFragment(int cloudType, String account, int sourceType, String title, String deviceId) {
        super();
        // The values go into the arguments bundle under the keys that onCreate reads back. Note
        // that sourceType is stored as "folder_id" and title as "folder_name".
        Bundle arguments = new Bundle();
        arguments.putInt("cloud_type", cloudType);
        arguments.putString("account", account);
        arguments.putInt("folder_id", sourceType);
        arguments.putString("folder_name", title);
        arguments.putString("device_id", deviceId);
        setArguments(arguments);
    }

    /** Android recreates the fragment through this constructor, with the arguments it was given. */
    public CloudContentFragment() {
        super();
    }

    /**
     * Needs the arguments set by the five-argument constructor. It must run before onCreateView,
     * which uses the adapter, the account and serviceHandler built here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.cloudType = arguments.getInt("cloud_type");
        // The account type key found here is what onResume uses to check that the account still
        // exists.
        this.cloudTypeKey = CloudUtils.getAccountType(cloudType);
        this.cloudTypeLabel = CloudUtils.getAuthenticator(cloudType);
        this.account = arguments.getString("account");
        this.sourceType = arguments.getInt("folder_id");
        this.title = arguments.getString("folder_name");
        this.deviceId = arguments.getString("device_id");
        serviceHandler = new ContentRetrieveHandler(getActivity(), new Bundle());
        // The callback is set before the messenger wraps the handler, so no service reply can
        // arrive without a listener.
        serviceHandler.setCallback(new CloudSyncListener(this));
        messenger = new android.os.Messenger(serviceHandler);
        getActivity().setTitle(title);
        createAdapter();
    }

    protected void createAdapter() {
        adapter = new TrackSourceAdapter(getActivity(), this);
    }

    /**
     * Item 200 is refresh and item 16 opens the cloud search. In select mode the refresh item
     * shows a progress bar instead of its icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem refreshItem = menu.add(0, 200, 0, R.string.menu_refresh);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (inSelectMode) {
            refreshItem.setActionView(R.layout.action_progressbar);
        } else {
            refreshItem.setIcon(R.drawable.ic_refresh);
        }

        MenuItem splitterItem = menu.add(0, 16, 0,
                R.string.above_search);
        splitterItem.setIcon(R.drawable.ic_asusmusic_menuitem_splitter);
        splitterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        inflater.inflate(R.menu.colored_ab_add_to, menu);

        // The controller is reset first so that rebuilding the menu does not add entries twice.
        // Ids 2 and 4 match the cases in onOptionsItemSelected.
        actionMenuController.reset();
        actionMenuController.add(2, R.string.menu_bar_title_edit_mode_favourites);
        actionMenuController.add(4, R.string.menu_bar_title_edit_mode_addto_exisitng_playlist);

        MusicUtils.addMenuItems(actionMenuController);

        actionMenuController.setItemListener(new OptionsMenuListener(this));

        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    protected void onSelectionChanged() {
        if (adapter == null)
            return;
    }

    /**
     * Request codes 3 and 4 are the ones passed to showAddToPlaylistDialog: 3 adds the single row
     * at selectedPosition, and 4 adds every row. A result without a playlist_id extra gives -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 3:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    List<TrackSource> toBeAdded;
                    if (requestCode == 3) {
                        toBeAdded = new ArrayList<TrackSource>();
                        toBeAdded.add(adapter.getItem(selectedPosition));
                    } else {
                        toBeAdded = adapter.snapshotItems();
                    }
                    long existingPlaylistId = data.getLongExtra("playlist_id", -1);
                    String playlistName = data.getStringExtra("playlist_name");
                    PlaylistUtils.addTracksToPlaylist(getActivity(), toBeAdded, existingPlaylistId);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Example: if isHourlyRefreshDue is true for the account, refresh runs and no loader starts
     * until the service calls back. Otherwise refreshing becomes false and the loader starts at
     * once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must already exist from onCreate, because the list binds to it here.
        rootView = (ViewGroup) inflater.inflate(R.layout.music_browser, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        onInflateHeader(inflater);
        if (PreferenceStore.getInstance(getActivity()).isHourlyRefreshDue(account)){
            this.refresh();
        } else {
            refreshing = false;
            initLoader();
        }
        return rootView;
    }

    /**
     * Called from onCreateView and from CloudSyncListener.onCloudUnavailable. The observer is
     * created once and reused. Passing true also reports changes under descendants of fileUri, and
     * any such change restarts the loader.
     */
    final void initLoader() {
        getLoaderManager().initLoader(loaderId, null, this);
        if (contentObserver == null) {
            contentObserver = new CloudContentFragmentObserver(this);
        }
        getActivity().getContentResolver().registerContentObserver(DataProviderUris.fileUri, true, contentObserver);
    }

    /**
     * Sets refreshing, then hands the account, the cloud type (as a string, unlike the int in the
     * arguments) and the device id to the cloud service under request 10003. finish is called on
     * the handler before it is registered again. The timeout task fires after 60,000 ms unless
     * onDestroy has removed it first.
     */
    private void refresh() {
        refreshing = true;
        setContentShown(true);

        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("cloud_type", String.valueOf(cloudType));
        data.putString("device_id", deviceId);
        serviceHandler.finish();
        CloudHelper.registerTransfer(serviceHandler);
        CloudHelper.bindCloudService(getActivity(), messenger, 10003, data);
        serviceHandler.postDelayed(new EmptyTimeoutTask(this), 1000 * 60);
    }

    /**
     * Clears the adapter first, so each load replaces the list. Example: a load of 5 tracks while
     * refreshing is still true leaves the list empty. A load of 0 tracks shows the empty area
     * whatever the flag is.
     */
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        List<Song> tracks = (List<Song>) data;
        adapter.clear();
        // A null result would throw here, so the loader must deliver a list, even if it is empty.
        if (tracks.isEmpty()) {
            View emptyView = rootView.findViewById(R.id.music_empty_area);
            listView.setEmptyView(emptyView);
        } else {
            if (!this.refreshing) {
                adapter.addAll(TrackSource.fromLocalTracks(tracks));
                this.onSelectionChanged();
            }
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.clear();
    }

    /**
     * Called by ContentChangeReceiver and CloudContentFragmentObserver to reload the list from the
     * database.
     */
    public final void reloadLoader() {
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    /**
     * Ignores id and args, because this fragment runs only the single loader under loaderId.
     */
    @Override
    public final android.support.v4.content.Loader<List<Song>> onCreateLoader(int id, android.os.Bundle args) {
        return new CloudTrackLoader(getActivity(), account, cloudType, sourceType, source);
    }

    /**
     * Finishes the activity when the account list is empty or no longer contains this account. The
     * receiver is still registered in that case, and onPause unregisters it.
     */
    @Override
    public void onResume() {
        // Leave if the account is no longer available
        List<String> accounts = CloudUtils.getAccountNames(this.getActivity(), this.cloudTypeKey);
        if (accounts.size() == 0 || !accounts.contains(this.account))
            this.getActivity().finish();

        IntentFilter filter = new IntentFilter("com.teltario.music.cloudcontentchanged");
        getActivity().registerReceiver(contentReceiver, filter);

        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(contentReceiver);
        super.onPause();
    }

    /**
     * removeCallbacksAndMessages(null) also drops a pending EmptyTimeoutTask, so it cannot touch
     * the views after destruction. The handler is then set to null.
     */
    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderId);
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (serviceHandler != null) {
            serviceHandler.finish();
            serviceHandler.removeCallbacksAndMessages(null);
        }

        serviceHandler = null;

        super.onDestroy();
    }

    /**
     * Acts on the row stored by showItemMenu, and the ids match the items added there. Any other
     * id is ignored, and the method still returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TrackSource track = adapter.getItem(selectedPosition);
        switch (item.getItemId()) {
            case 1:
                TrackActions.playNext(getActivity(), track);
                break;
            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
                break;
            case 1000:
                TrackActionListener trackListener = new TrackActionListener(this, track);
                DialogInterface.OnClickListener cListener = new ConfirmClickListener(this, trackListener);
                // The download starts here only if both checks return true. Because &&
                // short-circuits, a false CTA check skips the network check, and
                // ConfirmClickListener runs it later; a false network check leaves
                // TrackActionListener to start the download.
                if (MusicUtils.checkCtaPermission(getActivity(), cListener) &&
                        NetworkUtils.confirmDownload(getActivity(), trackListener)) {
                    DownloadUtils.downloadTrack(getActivity(), track);
                }
                break;
            case 1001:
                MusicDataUtils.confirmRetrieveTrack(getActivity(), track);
                break;
            case 20:
                MusicUtils.shareTrack(getActivity(), track);
                break;
        }
        return true;
    }

    /**
     * Rows that have a local file get retrieve and share items; all other rows get a download item
     * instead.
     */
    @Override
    public void showItemMenu(View v, int position) {
        selectedPosition = position;
        TrackSource track = adapter.getItem(selectedPosition);
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 1,
                Menu.NONE, R.string.menu_bar_title_add_to_now_playing);
        menu.add(Menu.NONE, 3,
                Menu.NONE, R.string.add_to_playlist);
        if (CloudHelper.hasLocalFile(track)) {
            menu.add(Menu.NONE, 1001,
                    Menu.NONE, R.string.context_menu_item_retrieve);
            menu.add(Menu.NONE, 20,
                    Menu.NONE, R.string.tracking_track_share_local);
        } else {
            menu.add(Menu.NONE, 1000, Menu.NONE, R.string.context_menu_item_download);
        }
        popupMenu.setOnMenuItemClickListener(new ContextMenuListener(this));
        popupMenu.show();
    }

    /**
     * Inflates the header view and adds it to the list.
     */
    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.list_party_header, listView, false);
        View header = headerView.findViewById(R.id.list_party_header);
        header.setOnClickListener(new HeaderClickListener(this));
        TextView play_text = (TextView) headerView.findViewById(R.id.play_text);
        headerText = play_text;
        actionButton = (ColorfulImageButton) headerView.findViewById(R.id.party_button);
        TrackActions.bindRepeatButton(getActivity(), actionButton, headerText);
        ThemeUtils.applyTextColor(play_text);
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.applyButtonStyle(actionButton, 2);
        ThemeUtils.applyBackgroundDrawable(header);

        listView.addHeaderView(headerView);
    }

    /**
     * Example: with one header, a click at position 3 plays adapter index 2. A click on the header
     * gives -1 and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on header rows are ignored.
        int actualPosition = position - listView.getHeaderViewsCount();
        if (actualPosition >= 0) {
            ArrayList<TrackSource> tracks = adapter.snapshotItems();
            TrackActions.playTracks(getActivity(), tracks, actualPosition, false);
        }
    }

    /**
     * Redraws the rows, presumably so the current track's appearance follows the player.
     */
    @Override
    public final void onMetaChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayStateChanged() {
        adapter.notifyDataSetChanged();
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

    /**
     * Only the header's repeat button and its text depend on the shuffle state.
     */
    @Override
    public final void onShuffleChanged() {
        TrackActions.updateRepeatButton(actionButton, headerText);
    }

    @Override
    public void onReload() {

    }

    @Override
    public final void onTagsChanged() {

    }

    /**
     * The snapshot is taken before the switch, even for refresh and search, which do not use it.
     * Case 4 returns through onActivityResult with request code 4, and unknown ids go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<TrackSource> items = adapter.snapshotItems();
        switch (item.getItemId()) {
            case 200:
                refresh();
                break;
            case 16:
                MusicUtils.openCloudQuery(getActivity());
                break;
            case 2:
                TrackActions.addToFavourites(getActivity(), items);
                break;
            case 4:
                PlaylistUtils.showAddToPlaylistDialog(this, items, 4);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
