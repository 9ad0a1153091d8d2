/*
 * Shows the music content of a chosen DLNA media server as a list and talks to a separate
 * controller service through Messenger IPC. attachHost binds the service, or only asks for a
 * refresh if it is already connected. DmcServiceConnection stores the service Messenger, and each
 * reply comes back through replyMessenger to IncomingHandler, which fills the device lists and the
 * adapter. onCreateView requests content only if selectDevice has already set a valid index.
 * Further pages are requested from the handler until the reported total is reached. detachHost
 * unbinds and resets the connection so a later attachHost binds again.
 */
package com.teltario.music.callback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public final class DLNAFragment extends BaseFragment implements ViewPositionListener {
    /**
     * Service end of the link. DmcServiceConnection sets it on connect, and disconnect or
     * detachHost clears it; while it is null, every send here is skipped.
     */
    Messenger dmcMessenger;
    /**
     * Carries IncomingHandler as replyTo on outgoing messages, so the service's answers reach this
     * fragment's handler.
     */
    Messenger replyMessenger;
    /**
     * Cleared just before sendRefresh or the connection callbacks send, and set again by
     * IncomingHandler on any reply. While it is false, sendRefresh waits 300 ms once and then
     * sends anyway, but the connection callbacks skip their send.
     */
    boolean readyToSend = true;
    /**
     * Popup currently open for a row, or null. MenuDismissListener clears it, and the off and
     * disconnect paths dismiss it before redirecting.
     */
    PopupMenu popupMenu;
    /**
     * Largest number of items asked for in one content request.
     */
    private final int pageSize = 30;
    /**
     * Parallel to dmsFriendlyNameList: index i in both lists describes the same server.
     * IncomingHandler replaces both on each device list update.
     */
    ArrayList<String> dmsUuidList = null;
    ArrayList<String> dmsFriendlyNameList = null;
    private int pendingCount = 0;
    /**
     * UUID of the server being browsed. ListItemClickListener stamps it on the tracks it plays,
     * and IncomingHandler redirects to local when it vanishes from the device list.
     */
    String selectedDeviceUuid = null;
    private String lastUuid = null;
    /**
     * Position of selectedDeviceUuid in dmsUuidList, set only by selectDevice. It is -1 when
     * nothing is selected or the UUID is not found.
     */
    private int selectedIndex = -1;
    /**
     * Adapter row whose popup menu is open, read back by onContextItemSelected.
     */
    private int contextPosition = -1;
    ListView listView;
    DataItemAdapter adapter;
    /**
     * Activity given to attachHost and cleared by detachHost. It is used for binding, for receiver
     * registration and for publishing device entries.
     */
    BaseActivity host2;
    /**
     * Replaced with a fresh instance in detachHost once unbound.
     */
    private ServiceConnection dmcConnection = new DmcServiceConnection(this);
    private BroadcastReceiver dmcOffReceiver = new DmcOffReceiver(this);
    private AdapterView.OnItemClickListener itemClickListener =
            new ListItemClickListener(this);

    public DLNAFragment() {
        replyMessenger = new Messenger(new IncomingHandler(this));
    }

    /**
     * Asks the service for one page of up to pageSize items starting at startIndex, for the server
     * at selectedIndex, with replies routed to IncomingHandler. For example, startIndex 30 asks
     * for items 30 to 59. Nothing is sent while dmcMessenger is null, and a failed send is only
     * logged.
     */
    final void requestContent(int startIndex) {
        // With no server UUIDs there is nothing to ask about, so no message is built.
        if (dmsUuidList.size() == 0) {
            Log.e("DLNAFragment", "mDMSUUIDList is empty !!!");
        } else {
            try {
                Message msg = Message.obtain();
                msg.what = 101;
                msg.replyTo = replyMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("key_device_uuid",
                        dmsUuidList.get(selectedIndex));
                bundle.putString("key_dms_media_content_tag",
                        "dlna.music.content.shortcut");
                bundle.putString("key_content_sort_by", "");
                bundle.putInt("key_query_para_start_index", startIndex);
                bundle.putInt("key_query_para_max_result", pageSize);
                msg.setData(bundle);
                if (dmcMessenger != null) {
                    Log.e("DLNAFragment", new StringBuilder("send cmd =").append(
                            101).toString());
                    dmcMessenger.send(msg);
                }
            } catch (RemoteException e) {
                Log.e("DLNAFragment", new StringBuilder("cmd failed!, cmd =").append(
                        101).toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends command 51 with an empty bundle and no replyTo. If an earlier send is still
     * unanswered, it sleeps 300 ms once on the calling thread and then sends regardless.
     */
    final void sendRefresh() {
        try {
            Message msg = Message.obtain();
            msg.what = 51;
            msg.setData(new Bundle());
            if (!readyToSend) {
                try {
                    Thread.sleep(300);
                    Log.w("DLNAFragment", "Wait 300ms for message handling...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (dmcMessenger != null) {
                readyToSend = false;
                dmcMessenger.send(msg);
            }
        } catch (RemoteException e) {
            Log.e("DLNAFragment", new StringBuilder("cmd failed!, cmd =").append(
                    51).toString());
            e.printStackTrace();
        }
    }

    /**
     * The first call binds the controller service by its explicit component, with key_from_playto
     * set, and DmcServiceConnection then sends the opening commands. When a messenger already
     * exists, it only sends the refresh.
     */
    public final void attachHost(BaseActivity a) {
        host2 = a;
        if (dmcMessenger == null) {
            Intent intent = new Intent();
            intent.setClassName("com.teltario.DLNA",
                    "com.teltario.DLNA.DMC.DMCService");
            intent.putExtra("key_from_playto", true);
            a.bindService(intent, dmcConnection, Context.BIND_AUTO_CREATE);
        } else {
            sendRefresh();
        }
    }

    /**
     * The index comes from dmsUuidList, so the device list must have arrived first; an unknown
     * UUID gives -1.
     */
    public final void selectDevice(String uuid) {
        selectedDeviceUuid = uuid;
        selectedIndex = dmsUuidList.indexOf(uuid);
    }

    /**
     * Unbinds only if something was bound or attached. Clearing dmcMessenger and replacing
     * dmcConnection makes the next attachHost bind again with a new connection object.
     */
    public final void detachHost(Activity a) {
        if (dmcMessenger != null || host2 != null) {
            try {
                a.unbindService(dmcConnection);
            } catch (Exception e) {
            }
            dmcMessenger = null;
            dmcConnection = new DmcServiceConnection(this);
        }
        host2 = null;
    }

    @Override
    public final void showContent() {
        super.showContent();
        // The empty view is attached only when the loaded list has no rows.
        if (listView.getCount() <= 0) {
            View empty = rootView.findViewById(R.id.empty);
            listView.setEmptyView(empty);
        }
    }

    @Override
    public final void onMetaChanged() {
        // Rows are redrawn so the play-state views bound in getView are refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This and the following events leave the list untouched.
     */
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
    public final void onReload() {
    }

    @Override
    public final void onTagsChanged() {
    }

    @Override
    public final void showItemMenu(View v, int position) {
        // Remembered so onContextItemSelected can find the same row's track.
        contextPosition = position;
        TrackSource source = TrackSource.fromDataItem(adapter.getItem(contextPosition));
        popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, R.string.menu_item_options_addto);
        // Tracks with a local file get share and remove (ids 20 and 1001); the others get download
        // (1000). Add-to (id 1) is present either way.
        if (CloudHelper.hasLocalFile(source)) {
            menu.add(0, 20, 0, R.string.share);
            menu.add(0, 1001, 0, R.string.playback_remove_from_list);
        } else {
            menu.add(0, 1000, 0, R.string.menu_item_options_download);
        }
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.setOnDismissListener(new MenuDismissListener(this));
        popupMenu.show();
    }

    /**
     * Handles the popup ids for the track at contextPosition and returns true for every id,
     * including unknown ones.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        TrackSource source = TrackSource.fromDataItem(adapter.getItem(contextPosition));
        switch (item.getItemId()) {
            case 20:
                MusicUtils.shareTrack(getActivity(), source);
                break;

            case 1000:
                // c wraps d, so when c is clicked it repeats the network confirmation before d
                // downloads, the same order as the direct path below. The download starts here
                // only when both checks return true.
                DeleteClickListener d = new DeleteClickListener(this, source);
                ConfirmClickListener c = new ConfirmClickListener(this, d);
                if (MusicUtils.checkCtaPermission(getActivity(), c)) {
                    if (NetworkUtils.confirmDownload(getActivity(), d)) {
                        DownloadUtils.downloadTrack(getActivity(), source);
                    }
                }
                break;

            case 1001:
                // Removal is refused with a toast while the track is still downloading.
                if (DownloadUtils.isDownloading(source)) {
                    Toast.makeText(getActivity(), R.string.remove_download_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    MusicDataUtils.confirmRetrieveTrack(getActivity(), source);
                }
                break;

            case 1:
                TrackActions.addToPlaylist(getActivity(), source);
                break;
        }
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.asus_menu_nowplaying, menu);

        actionMenuController.reset();
        MusicUtils.addMenuItems(actionMenuController);

        // Selections from the action controller reach onOptionsItemSelected through
        // OptionsMenuCallback.
        actionMenuController.setItemListener(new OptionsMenuCallback(this));
        MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.asus_fragment_list,
                container, false);

        adapter = new DataItemAdapter(getActivity(),
                R.layout.asus_layout_list_item_common, this);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        setHasOptionsMenu(true);

        // Content stays hidden until IncomingHandler delivers the first page and calls
        // showContent.
        hideContent();
        if (selectedIndex >= 0) {
            requestContent(0);
        } else {
            Log.e("DLNAFragment", "Error DMS position!!");
        }
        // The off receiver is registered only when a host is attached, the same condition
        // onDestroyView checks before unregistering.
        if (host2 != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.teltario.music.ACTION_DMC_OFF");
            host2.registerReceiver(dmcOffReceiver, filter);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        ((BaseActivity) getActivity()).setBackListener((DmcCallback) null);
        if (host2 != null) {
            host2.unregisterReceiver(dmcOffReceiver);
        }
        // Nulling listView and adapter makes IncomingHandler drop pages that arrive after the view
        // is gone.
        listView.setAdapter(null);
        listView = null;
        adapter.clear();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        // The sources are built from an adapter snapshot before the id is checked. Id 2 adds every
        // loaded row to a playlist, and other ids go to the base class.
        List<TrackSource> sources =
                TrackSource.fromDataItems(
                        adapter.snapshotItems());
        switch (item.getItemId()) {
            case 2:
                handle = true;
                TrackActions.addAllToPlaylist(getActivity(), sources);
                break;

            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }
}
