/*
 * Shows the music of a DLNA media server in a list by exchanging Messenger messages with a
 * separate DMC service. bindDMCService binds to that service. When the connection comes up, the
 * fragment registers mMessenger as the reply target and asks for the list of servers.
 * IncomingHandler then processes two kinds of reply: server-list updates, which refresh the
 * activity's server list, redirect to local music if the selected server is gone, and delete the
 * sources of vanished servers on a worker thread; and content pages, which fill the adapter and
 * request the next page. setDMSUUID reads the server list, so it must run after the first
 * server-list reply; loadDMSContent in onCreateView only queries if that server was found. The
 * isDMCServiceIdeal flag is shared between the command senders and the reply handler.
 */
package com.teltario.music.playfrom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.cfs.CloudUtils;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.DataUtils;
import com.teltario.music.utils.DownloadUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragment for music on a DLNA media server
 */

public class DLNAFragment extends BaseFragment implements Communicatable{

    public final static String TAG = "DLNAFragment";

    /**
     * Set to true at the start of every incoming message and cleared just before the
     * handler-registration, handler-release and device-list commands are sent. While it is false,
     * those senders skip sending, except doGetAllSourceDevices, which waits 300 ms and then sends
     * anyway. Content query, browse and search commands neither read nor change it.
     */
    private boolean isDMCServiceIdeal = true;
    /**
     * Activity passed to bindDMCService and nulled by unBindDMCService. The drawer, back-listener
     * and server-list callbacks go through it, so in folder-browse mode onCreateView needs
     * bindDMCService to have run first.
     */
    private BaseActivity mActivity;

    /**
     * Package and class of the DMC service, used to build the explicit bind intent in
     * bindDMCService.
     */
    public final static String DLNA_PACKAGE_NAME = "com.teltario.DLNA";
    public final static String DLNA_CLASS_NAME = "com.teltario.DLNA.DMC.DMCService";

    private ListView mListView;
    private DLNAAdapter mAdapter;

    /**
     * Page size sent with every query and search; the reply handler keeps requesting pages until
     * the total match count is covered.
     */
    private final int MAX_RESULT = 30;
    /**
     * Parallel lists copied from the latest server-list reply: entry i of the UUID list pairs with
     * entry i of the name list. Both stay null until that first reply, so setDMSUUID and the query
     * and browse methods must not run before it arrives.
     */
    private ArrayList<String> mDMSUUIDList = null;
    private ArrayList<String> mDMSFriendlyNameList = null;

    /**
     * When true, onCreateView installs a back handler that walks up folders, tapping a container
     * descends into it, and loadDMSContent also browses the root folder.
     */
    private boolean mIsFolderBrowseMode = false;

    /**
     * Folder depth. 0 is the root, a container tap adds 1 and back subtracts 1; falling below 0
     * sends the user to local music.
     */
    private int mFolderLevel = 0;

    /**
     * Server whose content is queried; it is also written onto each TrackSource built for playback
     * as its account.
     */
    private String mDMSUUID = null;
    private String mSelectedDMS = null;
    /**
     * Index of mDMSUUID in the server list, or -1 if it is absent; loadDMSContent queries only
     * when it is 0 or more.
     */
    private int mSelectedChildPOS = -1;
    /**
     * Row whose item button was pressed last; both the popup builder and onContextItemSelected
     * look up their item by this index.
     */
    private int mSelectedPosition = -1;

    /**
     * doBack returns true when it has consumed the back press; the instance installed by
     * onCreateView always returns true. It is a non-static inner class, so each instance belongs
     * to one fragment.
     */
    public abstract class BackPressedListener{
        public abstract boolean doBack();
    };

    /**
     * Null until onServiceConnected runs, and reset to null on disconnect and on unbind.
     */
    private Messenger mDMCService;

    private ServiceConnection mDMCConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "mDMCConnection - onServiceConnected !");
            mDMCService = new Messenger(service);
            doSetRemoteContentHandler();
            // doSetRemoteContentHandler has just cleared isDMCServiceIdeal, so unless a reply has
            // already come back, this request first blocks for 300 ms before it is sent.
            doGetAllSourceDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "mDMCConnection - onServiceDisconnected !");
            // The release message has to go out while mDMCService still holds the old binder, so
            // it comes before the field is set to null.
            doFreeRemoteContentHandler();
            mDMCService = null;
        }
    };

    /**
     * Binds only while no Messenger exists. If the service is already connected, the call only
     * asks again for the device list.
     */
    public void bindDMCService(BaseActivity activity){
        mActivity = activity;
        if (mDMCService == null) {
            Intent intent = new Intent();
            intent.setClassName(DLNA_PACKAGE_NAME, DLNA_CLASS_NAME);
            intent.putExtra("key_from_playto", true);
            activity.bindService(intent, mDMCConnection, Context.BIND_AUTO_CREATE);
        }else{
            doGetAllSourceDevices();
        }
    }

    /**
     * The connection field is nulled after the first call, so later calls skip unbinding.
     * Exceptions from unbindService, such as the one thrown for a connection that is not bound,
     * are swallowed.
     */
    public void unBindDMCService(Activity activity){
        if (mDMCConnection != null) {
            try {
                activity.unbindService(mDMCConnection);
            }catch(Exception e){}
            mDMCService = null;
            mDMCConnection = null;
        }
        mActivity = null;
    }

    /**
     * The position is looked up in the latest server list. A UUID that is not in the list gives
     * -1, and loadDMSContent then logs an error instead of querying.
     */
    public void setDMSUUID(String dmsUUID){
        mDMSUUID = dmsUUID;
        mSelectedChildPOS = mDMSUUIDList.indexOf(dmsUUID);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        // In folder mode, a tap on a container descends: progress is shown, the level goes up, the
        // drawer is locked, and the tapped position is sent to the service. Any other tap builds
        // playable sources and starts playback at pos. In folder mode the sources skip containers;
        // in list mode they come from every item, so pos lines up with the list.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if(mAdapter != null){
                List <DataItem> items = mAdapter.getAllItems();
                if(mIsFolderBrowseMode){
                    final DataItem item = items.get(pos);
                    if(item.isContainer()){
                        showProcessing(true);
                        mFolderLevel++;
                        setNavigationMode();
                        doBrowseFolder(pos);
                        return;
                    }
                }
                List<TrackSource> sources = new ArrayList<TrackSource>();
                if(mIsFolderBrowseMode){
                    for(DataItem item : items){
                        if(!item.isContainer()){
                            TrackSource source = TrackSource.cteateTrackSourceFromDLNAItem(item);
                            // Each source gets the current server UUID before playback.
                            setupDLNASource(source);
                            sources.add(source);
                        }
                    }
                }else{
                    sources = TrackSource.createTrakcSourcesListFromDLNAItems(items);
                    for(TrackSource source : sources){
                        setupDLNASource(source);
                    }
                }
                MusicUtils.playAll(getActivity(), sources, pos, false);
            }
        }
    };

    public DLNAFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is given this fragment as its Communicatable, so a row's button reaches
        // notifyListItemButtonClicked.
        mRootView = (ViewGroup)inflater.inflate(R.layout.list_base, container, false);
        mAdapter = new DLNAAdapter(getActivity(), R.layout.list_item_track, this);
        mListView = (ListView) mRootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        setHasOptionsMenu(true);
        if(mIsFolderBrowseMode){
            mFolderLevel = 0;
            mActivity.setOnBackPressedListener(new BackPressedListener() {
                // Example: at level 1, back brings the level to 0 and re-browses the root; back
                // again brings it to -1 and redirects to local music. At level 2 or more, the
                // service is asked to go up one folder. The press is always reported as consumed.
                @Override
                public boolean doBack() {
                    showProcessing(true);
                    mFolderLevel--;
                    setNavigationMode();
                    if(mFolderLevel > 0){
                        goToPreviousFolder();
                    }else if(mFolderLevel == 0){
                        doBrowseFolder();
                    }else{
                        ((MusicMainActivity)mActivity).redirectToLocal();
                    }
                    return true;
                }
            });
        }
        // Runs last so the adapter and list view exist when content replies arrive; the handler
        // logs and drops content if either one is null.
        loadDMSContent();
        return mRootView;
    }

    /**
     * Above the root, the drawer indicator is hidden and the drawer is locked so that the back
     * arrow walks up folders; at the root, both are restored.
     */
    private void setNavigationMode(){
        if(mFolderLevel > 0){
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            // locked closed
            mActivity.mDrawerLayout.setDrawerLockMode(1);
        }else{
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            // unlocked
            mActivity.mDrawerLayout.setDrawerLockMode(0);
        }
    }

    /**
     * The back listener is cleared first so a folder back press cannot reach a fragment without a
     * view. The list view and adapter are then nulled, so a late content reply fails the handler's
     * null checks and is dropped.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity)getActivity()).setOnBackPressedListener(null);
        mListView.setAdapter(null);
        mListView = null;
        mAdapter.clear();
        mAdapter = null;
        super.onDestroyView();
    }

    /**
     * Both modes start with a query from index 0, and the reply handler fetches later pages;
     * folder mode also asks for the root folder.
     */
    private void loadDMSContent(){
        showProcessing();
        if(mSelectedChildPOS > -1){
            if(!mIsFolderBrowseMode){
                queryDMSContent(0);
            }else{
                queryDMSContent(0);
                doBrowseFolder();
            }
        }else{
            Log.e(TAG, "Error DMS position!!");
        }
    }

    private void setupDLNASource(TrackSource source){
        source.mAccount = mDMSUUID;
    }

    /**
     * The position is stored before the popup is built because both the popup and its click
     * handler find the item through mSelectedPosition.
     */
    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        mSelectedPosition = position;
        makeItemOptionsMenu(button);
    }

    /**
     * The empty view is attached only after loading finishes with no rows, so the empty message
     * does not show while content is still loading.
     */
    @Override
    protected void hideProcessing(){
        super.hideProcessing();
        if(mListView.getCount() <= 0){
            View emptyView = mRootView.findViewById(R.id.list_empty);
            mListView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AsusUtils.addAsusMusicCommonOptions(menu);
    }

    /**
     * Sources are built from every listed item on each selection. Id 2 queues them all; any other
     * id goes to the shared common-options helper, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        List <DataItem> items = mAdapter.getAllItems();
        List <TrackSource> sources = TrackSource.createTrakcSourcesListFromDLNAItems(items);
        switch (item.getItemId()){
            case 2: // add all to queue
                MusicUtils.addToQueue(getActivity(), sources);
                consumed = true;
                break;
            default:
                consumed = AsusUtils.onAsusMusicCommonOptionsItemSelected(getActivity(), item);
        }
        return consumed;
    }

    /**
     * A track already downloaded gets share and remove options; any other track gets
     * keep-on-device. The ids match the cases in onContextItemSelected, which handles the popup's
     * clicks.
     */
    private void makeItemOptionsMenu(View view) {
        final DataItem item = mAdapter.getItem(mSelectedPosition);
        final TrackSource source = TrackSource.cteateTrackSourceFromDLNAItem(item);
        PopupMenu popupMenu = new PopupMenu(getActivity(),view);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_to_queue);
        if (CloudUtils.isCloudSourceDownloaded(source)) {
            menu.add(Menu.NONE, 20, Menu.NONE, R.string.share);
            menu.add(Menu.NONE, 1001, Menu.NONE, R.string.remove_from_device);
        } else {
            menu.add(Menu.NONE, 1000, Menu.NONE, R.string.keep_on_device);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item){
                return onContextItemSelected(item);
            }
        });
        popupMenu.show();
    }

    /**
     * The source is rebuilt from the row at mSelectedPosition. The method returns true for any id,
     * including ids it does not handle.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final DataItem dataItem = mAdapter.getItem(mSelectedPosition);
        final TrackSource source = TrackSource.cteateTrackSourceFromDLNAItem(dataItem);
        switch (item.getItemId()) {
            case 1: // add to queue
                MusicUtils.addToQueue(getActivity(), source);
                break;
            case 20: { // share
                AsusUtils.shareLocalMusic(getActivity(), source);
                break;
            }
            // The download starts at once only if both checks pass right away. Each check is also
            // given a listener that carries the chain on: ctaAsListener runs the download-ability
            // check and then downloads, while downloadListener downloads directly.
            case 1000: { // keep on device
                final DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadUtils.downloadNetworkSource(getActivity(), source);
                    }
                };
                DialogInterface.OnClickListener ctaAsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.checkDownloadAbility(getActivity(), downloadListener)) {
                            DownloadUtils.downloadNetworkSource(getActivity(), source);
                        }
                    }
                };
                if (AsusUtils.checkCTANetworkPermission(getActivity(), ctaAsListener)
                        && NetworkUtils.checkDownloadAbility(getActivity(), downloadListener)) {
                    DownloadUtils.downloadNetworkSource(getActivity(), source);
                }
                break;
            }
            case 1001: // remove from device
                // A track that is still downloading cannot be removed; the user gets a short toast
                // instead of the removal dialog.
                if(DownloadUtils.isSourceDownloading(source)){
                    Toast.makeText(getActivity(), R.string.download_still_downloading_message, Toast.LENGTH_SHORT).show();
                }else {
                    DataUtils.showRemoveFromDeviceDialog(getActivity(), source);
                }
                break;
        }
        return true;
    }

    /**
     * Rows are redrawn so they reflect the new track metadata.
     */
    @Override
    public void onMetaChanged() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStateChanged() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onFavoriteChanged() {

    }

    @Override
    public void onPlayListChanged() {

    }

    @Override
    public void onShuffleChanged() {
    }

    @Override
    public void onLocalMediaContentChanged() {
    }

    @Override
    public void onID3TagChanged() {
    }

    /**
     * Sent as replyTo with the registration and content commands. Its handler uses the looper of
     * the thread that constructs the fragment.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The flag is reset before the bundle is checked, so even a message without data marks
            // the service as idle again.
            isDMCServiceIdeal = true;
            Log.i(TAG, "IncomingHandler, msg.what= " + msg.what);
            Bundle b = msg.getData();
            if (b == null) {
                return;
            }
            switch (msg.what) {
                // content list returned from query or browse
                case 202:
                case 204:
                    Log.w(TAG, "Get content list from DLNA server");
                    // Sets the class loader so DataItem parcelables can be unmarshalled in this
                    // process.
                    b.setClassLoader(DataItem.class.getClassLoader());
                    ArrayList<DataItem> tempList = new ArrayList<DataItem>();
                    // From Lollipop on, items arrive as Bundles and are converted one by one; on
                    // older versions the DataItem list is shallow-cloned. A missing list leaves
                    // tempList empty.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        ArrayList<Bundle> bundleList = b.getParcelableArrayList("key_content_itemlist");
                        if(bundleList != null){
                            for(Bundle bundle : bundleList){
                                DataItem item = DataItem.crateDataItemFromBundle(bundle);
                                tempList.add(item);
                            }
                        }else{
                            Log.v(TAG, "get data null from DMCConstData.KEY_CONTENT_ITEMLIST");
                        }
                        Log.v(TAG, "[L] Retrieve data size: "+ tempList.size());
                    }else{
                        ArrayList<DataItem> list = b.getParcelableArrayList("key_content_itemlist");
                        if(list != null){
                            tempList = (ArrayList<DataItem>)list.clone();
                        }
                        Log.v(TAG, "Retrieve data size: "+ tempList.size());
                    }
                    if(mAdapter != null && mListView != null){
                        // A start index of 0 or less, including a missing index read as -1,
                        // replaces the list; any later page is appended to it.
                        if(b.getInt("key_content_start_index", -1) <= 0){
                            mAdapter.clear();
                        }
                        mAdapter.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                        if(mAdapter.getCount() > 0){
                             mListView.setSelection(0);
                        }
                        hideProcessing();
                    }else{
                        Log.e(TAG, "Null adapter to adapter " + tempList.size() + " items");
                    }
                    int startIndex = b.getInt("key_content_start_index", -1);
                    int resultCount = b
                            .getInt("key_content_result_count", -1);
                    int totalMatch = b.getInt("key_content_total_matches", -1);
                    // Worked example: total 75. Start 0 with count 30 requests from 30; start 30
                    // with count 30 requests from 60; start 60 with count 15 stops because 75 is
                    // not above 75. Paging continues even when the adapter was null and the page
                    // was dropped.
                    if (resultCount > 0 && totalMatch > (startIndex + resultCount)) {
                        // Retrieve more content list
                        queryDMSContent(startIndex + resultCount);
                    }
                    break;
                // DMS list update
                case 201:
                    // The old UUIDs are cloned before the lists are cleared, so clearing them does
                    // not empty the snapshot used to find servers that have disappeared.
                    Log.w(TAG, "Update DMS list");
                    final ArrayList<String> checkDMSList;
                    if(mDMSUUIDList == null){
                        checkDMSList = null;
                    }else{
                        checkDMSList = (ArrayList<String>)mDMSUUIDList.clone();
                    }
                    clearStringArrayList(mDMSFriendlyNameList);
                    clearStringArrayList(mDMSUUIDList);
                    mDMSFriendlyNameList = (ArrayList<String>) b.getStringArrayList(
                            "key_dms_friendlyname_list").clone();
                    mDMSUUIDList = (ArrayList<String>) b.getStringArrayList(
                            "key_dms_uuid_list").clone();
                    if (null == mDMSFriendlyNameList) {
                        Log.e(TAG,"!!!test!!!, null == mDMSFriendlyNameList");
                    }
                    if (null == mDMSFriendlyNameList) {
                        Log.e(TAG,"!!!test!!!, null == mDMSUUIDList");
                    }
                    // The map keeps the servers in the received order. If a UUID repeats, the
                    // later name wins.
                    LinkedHashMap<String, String> dmsMap = new LinkedHashMap<String, String>();
                    for (int i = 0; i < mDMSUUIDList.size(); i++) {
                        String dmsUUID = mDMSUUIDList.get(i);
                        String dmsName = mDMSFriendlyNameList.get(i);
                        dmsMap.put(dmsUUID, dmsName);
                    }
                    Log.v(TAG, "Get DMS devices list = " + dmsMap.size());
                    // If the service has already been dropped, the activity receives an empty map
                    // instead of the received one.
                    if(mActivity != null){
                        if(mDMCService != null){
                            mActivity.updateDMSList(dmsMap);
                        }else{
                            mActivity.updateDMSList(new LinkedHashMap<String, String>());
                        }

                    }
                    // Redirects only while the list view exists, when no server is listed or the
                    // selected server is missing from the list.
                    if(mListView != null &&
                            (dmsMap.size() == 0 || !dmsMap.containsKey(mDMSUUID)) &&
                            mActivity != null &&
                            mActivity instanceof MusicMainActivity){
                        Log.v(TAG, "Redirect to local due to DMS disconnected");
                        ((MusicMainActivity)mActivity).redirectToLocal();
                    }
                    // The snapshots are captured in final variables, so the worker thread is not
                    // affected by later replies that replace the fields.
                    final ArrayList<String> oldDMSList = checkDMSList;
                    final ArrayList<String> currentDMSList = (ArrayList<String>)mDMSUUIDList.clone();
                    final BaseActivity activity = mActivity;
                    // remove sources of servers that are no longer listed
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: old list [A, B] and new list [B, C] delete the sources of A
                            // only. On the first update the old snapshot is null, so nothing is
                            // deleted.
                            Looper.prepare();
                            if(activity != null){
                                ArrayList<String> disconnetList = new ArrayList<String>();
                                ArrayList<String> newDMSList = currentDMSList;
                                if(oldDMSList != null){
                                    for(int i = 0; i < oldDMSList.size(); i++){
                                        String dmsUUID = oldDMSList.get(i);
                                        boolean disconnect = true;
                                        for(int j = 0; j < newDMSList.size();j++){
                                            if(dmsUUID.equals(newDMSList.get(j))){
                                                disconnect = false;
                                                break;
                                            }
                                        }
                                        if(disconnect){
                                            disconnetList.add(dmsUUID);
                                        }
                                    }
                                }
                                for(int i = 0; i < disconnetList.size(); i++){
                                    String dmsUUID = disconnetList.get(i);
                                    MusicUtils.deleteDLNASourceByUUID(activity, dmsUUID);
                                }
                                // The quit is posted before loop starts, so loop runs that one
                                // message and returns, and the thread then ends.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Looper.myLooper().quit();
                                    }
                                });
                                Looper.loop();
                            }
                        }
                    }).start();
                    break;
                case 601:
                    break;
                // Codes that are not handled here fall back to Handler's default handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Sends the reply target to the service. If the flag is false, nothing is sent and nothing is
     * logged.
     */
    private void doSetRemoteContentHandler() {
        int cmd = 1;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            if (mDMCService != null && isDMCServiceIdeal) {
                isDMCServiceIdeal = false;
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Counterpart to the registration message, and gated on the flag in the same way.
     */
    private void doFreeRemoteContentHandler() {
        int cmd = 2;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            if (mDMCService != null && isDMCServiceIdeal) {
                isDMCServiceIdeal = false;
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Unlike refreshDevices, this blocks the calling thread for 300 ms when the flag is false and
     * then sends regardless. The message carries an empty bundle and no replyTo.
     */
    private void doGetAllSourceDevices() {
        int cmd = 51;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            Bundle b = new Bundle();
            msg.setData(b);
            if (!isDMCServiceIdeal) {
                try {
                    Thread.sleep(300);
                    Log.w(TAG, "Wait 300ms for message handling...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mDMCService != null) {
                isDMCServiceIdeal = false;
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Asks for up to MAX_RESULT items starting at startIndex from server mDMSUUID, with a fixed
     * content tag and no sort order. The reply handler calls this again for each following page.
     */
    private void queryDMSContent(int startIndex) {
        // Needs a non-empty server list and a selected server, which sets mDMSUUID.
        if (mDMSUUIDList.size() == 0) {
            Log.e(TAG, "mDMSUUIDList is empty !!!");
            return;
        }
        String mediatype="dlna.music.content.shortcut";
        String sortby = "";
        int cmd = 101;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            Bundle b = new Bundle();
            b.putString("key_device_uuid", mDMSUUID);
            b.putString("key_dms_media_content_tag", mediatype);
            b.putString("key_content_sort_by", sortby);
            b.putInt("key_query_para_start_index", startIndex);
            b.putInt("key_query_para_max_result", MAX_RESULT);
            msg.setData(b);
            if (mDMCService != null) {
                Log.e(TAG, "send cmd =" + cmd);
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Browses container "0", the root folder. It is used by loadDMSContent and by back at level 0.
     */
    private void doBrowseFolder(){
        if (mDMSUUIDList.size() == 0) {
            Log.e(TAG, "doBrowseFolder mDMSUUIDList is empty !!!");
            return;
        }
        int cmd = 102;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            Bundle b = new Bundle();
            String mediatype="dlna.music.content.shortcut";
            b.putString("key_browse_container_id", "0");
            b.putString("key_dms_media_content_tag", mediatype);
            msg.setData(b);
            if (mDMCService != null) {
                Log.e(TAG, "send cmd =" + cmd);
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Sends only the tapped row's position, with no server UUID or container id.
     */
    private void doBrowseFolder(int folderIndex){
        int cmd = 102;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            Bundle b = new Bundle();
            b.putInt("key_browse_container_index", folderIndex);
            msg.setData(b);
            if (mDMCService != null) {
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Carries no bundle; the service receives only the command code and the reply target.
     */
    private void goToPreviousFolder(){
        int cmd = 103;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            mDMCService.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging fields as queryDMSContent, plus the keyword, but no server UUID.
     */
    private void searchDMSContent(int startIndex, String keyWord) {
        if (mDMSUUIDList.size() == 0) {
            Log.e(TAG, "mDMSUUIDList is empty !!!");
            return;
        }
        String mediatype="dlna.music.content.shortcut";
        String sortby = "";
        int cmd = 301;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            Bundle b = new Bundle();
            b.putString("key_search_keyword", keyWord);
            b.putString("key_dms_media_content_tag", mediatype);
            b.putString("key_content_sort_by", sortby);
            b.putInt("key_query_para_start_index", startIndex);
            b.putInt("key_query_para_max_result", MAX_RESULT);
            msg.setData(b);
            if (mDMCService != null) {
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Requests the device list like doGetAllSourceDevices, but skips sending instead of waiting
     * when the flag is false.
     */
    private void refreshDevices() {
        int cmd = 51;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            Bundle b = new Bundle();
            msg.setData(b);
            if (mDMCService != null && isDMCServiceIdeal) {
                isDMCServiceIdeal = false;
                mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    //for DMS selection
    private void clearStringArrayList(ArrayList<String> arraylist) {
        // Accepts null so the first server-list update, when both lists are still null, goes
        // through.
        if (arraylist != null) {
            arraylist.clear();
        }
    }
}
