/*
 * Browses DLNA media servers through a separate DMC service reached by Messenger, lists a chosen
 * server's content page by page and starts or queues playback of picked tracks. bindDMCService
 * binds to the service; on connection it registers a playback broadcast receiver, sends command 1
 * with this fragment's reply Messenger, then command 51. Replies arrive at IncomingHandler: 201
 * rebuilds one drawer entry per server and starts a thread that drops queue rows of servers no
 * longer listed, 204 hands a page of items to the adapter and asks for the next page, and 601
 * stores renderer lists. Clicking a drawer entry records the server and runs initListView, which
 * clears the list and queries from index 0. isDMCServiceIdeal is cleared by outgoing commands and
 * set again by any reply, and some senders skip or delay on it.
 */
package com.teltario.music.cloud;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.DLNA.RemoteContentListAdapter;
import com.teltario.music.AlbumBrowserFragment;
import com.teltario.music.BackPressedListener;
import com.teltario.music.BaseFragment;
import com.teltario.music.MusicAppLifecycleHandler;
import com.teltario.music.MusicMainActivity;
import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.drawer.ContentListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.music.source.NetWorkSource;
import com.teltario.music.source.TrackSource;

import java.util.ArrayList;
import java.util.List;

public class DlnaBrowserFragment extends BaseFragment implements MusicUtils.Defs{

    /**
     * Passed as replyTo on outgoing commands, so the service's replies land in IncomingHandler on
     * the looper of the thread that constructs the fragment.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Null until onServiceConnected and again after disconnect or unbind; every sender checks it
     * before sending.
     */
    private Messenger mDMCService;

    private final static String TAG = "DLNA_Rowan";

    HorizontalScrollView mFilePathScrollView;

    private ListView contentLV = null;

    /**
     * The name and UUID lists run in parallel: the drawer click listener reads index pose from
     * both, so entry i's name belongs to UUID i.
     */
    private ArrayList<String> mDMSFriendlyNameList = null;
    private ArrayList<String> mDMSUUIDList = null;
    private ArrayList<String> mDMRFriendlyNameList = null;
    private ArrayList<String> mDMRUUIDList = null;
    private ArrayList<DataItem> mContentItemList = new ArrayList<DataItem>();
    private RemoteContentListAdapter mRemoteContentLA;
    private Activity mActivity;

    private String mSelectedDMSUUID = null;
    private String mSelectedDMRUUID = null;
    private String mSelectedUrl = null;
    private String mSelectedFolder = null;
    private String mSelectedDMS = null;
    private int mSelectedChildPOS = -1;

    /**
     * Starts true; doSetRemoteContentHandler, doFreeRemoteContentHandler, refreshDevices and
     * doGetAllSourceDevices set it false when they send, and handleMessage sets it true on every
     * reply.
     */
    private boolean isDMCServiceIdeal = true;

    /**
     * Page size per content query. For a server reporting 75 matches, the handler requests pages
     * at 0, 30 and 60.
     */
    private final int MAX_RESULT = 30;
	TextView mFilePath;
	private View mContentView;

    /**
     * Set when a server list arrives while this activity is not the current foreground one;
     * onResume then clears the drawer and switches to the album view.
     */
    boolean shouldBackToMain = false;

    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Set before the bundle check, so even a reply with no data frees the senders that
        	// wait on this flag.
        	isDMCServiceIdeal = true;
        	Log.i(TAG, "IncomingHandler, msg.what= "+msg.what);
            Bundle b = msg.getData();
            if(b!=null){//skip it if b is null when enter searching function
            switch (msg.what) {
                // From DMCService
                case 201:
                	Log.w(TAG, "update DMS list");
                	// Snapshot of the UUIDs from before this update, taken before the list is
                	// cleared, so the removal thread can compare old against new; it is null on
                	// the first list.
                	ArrayList<String> checkDMSList =null;
                	if(mDMSUUIDList == null)
                		checkDMSList=null;
                	else
                		checkDMSList = (ArrayList<String>) mDMSUUIDList.clone();
                	// The old lists are emptied and then replaced by copies of the bundle's lists
                	// rather than the bundle's own objects.
                	clearStringArrayList(mDMSFriendlyNameList);
                	clearStringArrayList(mDMSUUIDList);
                    mDMSFriendlyNameList = (ArrayList<String>) b.getStringArrayList("key_dms_friendlyname_list").clone();
                    if(mDMSFriendlyNameList==null)
                    	Log.e(TAG, "!!!test!!!, null == mDMSFriendlyNameList");
                    mDMSUUIDList = (ArrayList<String>) b.getStringArrayList("key_dms_uuid_list").clone();
                    if(mDMSFriendlyNameList==null)
                    	Log.e(TAG, "!!!test!!!, null == mDMSUUIDList");
                    // Without a communicator no drawer entries are built and the foreground check
                    // and queue cleanup below are skipped; the lists above are still updated.
                    if (mCommunicator == null) {
                        break;
                    }
                    ArrayList<ListElement> elements = new ArrayList<ListElement>();
                    for (int i = 0; i < mDMSFriendlyNameList.size(); i++) {
                    	// Final copy of i so each click listener keeps its own index.
                    	final int pose = i;
                        ContentListElement element = new ContentListElement();
                        element.setTitle(mDMSFriendlyNameList.get(i));
                        element.setFragment(DlnaBrowserFragment.this);
                        element.setIconResource(R.drawable.asus_music_drawer_playfrom);
                        element.setMode(28);
                        // A click swaps this fragment into the content frame, sets the title and
                        // action bar, and stores the server's name and UUID at the same index. If
                        // the view exists it queries at once; otherwise onCreateView calls
                        // initListView after inflating.
                        element.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            	mActivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                            	mActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, DlnaBrowserFragment.this, "Play_from_DMS").commitAllowingStateLoss();
                                mSelectedDMS = mDMSFriendlyNameList.get(pose);
                            	mCommunicator.upDateTitle(mDMSFriendlyNameList.get(pose));
                            	mCommunicator.setDlnaActionBar(true);
                            	mCommunicator.updateMode(28);
                                mCommunicator.setDrawerViewSelected(mDMSFriendlyNameList.get(pose));
                            	mSelectedDMSUUID = mDMSUUIDList.get(pose);
                            	// A fresh adapter per selection, so items of a previously chosen
                            	// server are not shown with the new server's pages.
                            	mRemoteContentLA = new RemoteContentListAdapter(mActivity,
                                        R.layout.dlna_content_list, new String[] { "1", "2" });
                            	// This index marks that a server has been selected.
                            	// initListView only queries once it is above -1.
                            	mSelectedChildPOS = pose;
                            	mCommunicator.closeDrawer();
                            	if (contentLV != null) {
                                    initListView();
                            	}
                            }
                        });
                        elements.add(element);
                    }
                    // Drawer entries are only shown while the service is bound; otherwise an empty
                    // list clears the drawer.
                    if(mDMCService !=null){
                        mCommunicator.upDateDrawerList(elements);
                    }
                    else{//remove the list, if mDMCService is null
                    	mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
                    }

                    // Check "Shuffle all" should be removed or not
                    if(MusicAppLifecycleHandler.isApplicationInForeground()
                            && (MusicAppLifecycleHandler.getCurrentActivity() == mActivity)) {
                        // Only acts once the list view exists, meaning the content view has been
                        // built.
                        if(contentLV != null){
                            // With no server entry, the queue is cleared and the local album
                            // view replaces this fragment.
                            if(elements == null || elements.size() == 0) {
                                MusicUtils.clearQueue();
                                mActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                                        new AlbumBrowserFragment(), "AlbumBrowserFragment").commitAllowingStateLoss();
                                mCommunicator.setDrawerViewSelected(mActivity.getString(R.string.my_device));
                                mCommunicator.setDlnaActionBar(false);
                                mCommunicator.updateMode(26);
                            }
                        }

                        // Remove disconnected device's song
                        final ArrayList<String> previousDMSList = checkDMSList;
                        // Copy of the new UUIDs so the thread works on a fixed list even if
                        // another update replaces mDMSUUIDList.
                        final ArrayList<String> currentDMSList = (ArrayList<String>) mDMSUUIDList.clone();
                        // The queue database and playback service calls run on a background
                        // thread, not on the handler's thread.
                        new Thread(new Runnable() {
                            public void run() {
                                Looper.prepare();
                                ArrayList<String> disconnetList = new ArrayList<String>();
                                ArrayList<String> newDMSList = currentDMSList;
                                boolean disconnect;

                                // Check disconnected UUID
                                if(previousDMSList != null){
                                    for(int i = 0; i < previousDMSList.size(); i++){
                                        String dmsUUID = previousDMSList.get(i);
                                        disconnect = true;
                                        for(int j=0; j < newDMSList.size(); j++){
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

                                // Remove disconnected UUID song
                                for(int i = 0; i < disconnetList.size(); i++){
                                    // The queue cursor is read again for each disconnected UUID,
                                    // since earlier removals have changed the rows.
                                    Cursor c = MusicUtils.dbGetQueueCursor(mActivity);
                                    if(c != null && c.getCount() > 0){
                                        c.moveToFirst();
                                        int move = 0;
                                        // Column 2 holds the cloud ID compared with the UUID.
                                        // order starts at Integer.MAX_VALUE so the first match
                                        // uses its own play order; later matches subtract the
                                        // removals already made. Example: rows with play orders 1
                                        // and 3 match; the first removes 1 (move becomes 1), the
                                        // second has 3 > 1 so removes 3 - 1 = 2, where the old
                                        // third entry now sits.
                                        int order = Integer.MAX_VALUE;
                                        do {
                                            String cloudId = c.getString(2);
                                            if(cloudId != null && cloudId.equals(disconnetList.get(i))){
                                                // Rows are only removed while the playback service
                                                // is bound; otherwise the match is skipped and move
                                                // does not grow.
                                                if(MusicUtils.sService != null){
                                                    if(c.getInt(14) > order){ //PLAY_ORDER_COL
                                                        order = c.getInt(14) - move;
                                                    } else {
                                                        order = c.getInt(14);
                                                    }

                                                    try {
                                                        MusicUtils.sService.removeTracks(order,order);
                                                    }catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The same position is removed from the service's
                                                    // queue and from the queue database so both stay
                                                    // aligned.
                                                    MusicUtils.dbDeleteQueue(mActivity,order);
                                                    move++;
                                                }
                                            }
                                        }while(c.moveToNext());
                                        c.close();
                                    } else if(c != null){
                                        c.close();
                                    }
                                }
                                // quit() before loop() makes loop() return at once, so the thread
                                // ends after the removal work.
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }).start();
                    }else{
                        shouldBackToMain=true;
                    }
                    break;
                case 204:
                	Log.w(TAG, "get content list from DLNA server");
                	// The class loader lets the bundle unmarshal DataItem parcelables.
                	b.setClassLoader(DataItem.class.getClassLoader());
                	// On Lollipop and later each item arrives as a Bundle converted by
                	// crateDataItemFromBundle; earlier versions get DataItem parcelables and copy
                	// the list. A missing list still passes an empty page to the adapter.
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ArrayList<Bundle> bundleList = b.getParcelableArrayList("key_content_itemlist");
                		ArrayList<DataItem> tempList = new ArrayList<DataItem>();
                		if(bundleList !=null){
                			for(Bundle bundle : bundleList){
                				DataItem item = DataItem.crateDataItemFromBundle(bundle);
                				tempList.add(item);
                			}
                		}else{
                			Log.v("Rowan","get data null from DMCConstData.KEY_CONTENT_ITEMLIST");
                		}
                		
                		Log.v("Rowan", "[L] tempList.size(): "+tempList.size());
                		mRemoteContentLA.doUpdateRemoteList(tempList);
                	}else{
                		
                		ArrayList<DataItem> tempList = new ArrayList<DataItem>();
                		ArrayList<Parcelable> l = b.getParcelableArrayList("key_content_itemlist");
                		if(l!=null){
                			tempList = (ArrayList<DataItem>) l.clone();
                		}
                		
                		Log.v("Rowan", "tempList.size(): "+tempList.size());
                		mRemoteContentLA.doUpdateRemoteList(tempList);	
                	}
                	
                	
                	// Paging chains on replies: each page asks for the next while matches remain.
                	// Example: start 0, count 30, total 75 requests 30; then 60; then 60 + 15 = 75
                	// is not above 75, so it stops. A missing or zero count also stops.
                	final int startIndex = b.getInt("key_content_start_index",-1);
                    final int resultCount = b.getInt("key_content_result_count",-1);
                    int totalMatch = b.getInt("key_content_total_matches",-1);
                    if(resultCount>0 && totalMatch>startIndex+resultCount) {
                    	queryDMSContent(startIndex+resultCount);
                    }
                    break;
                case 601:
                	Log.w(TAG, "update DMR list");
                	clearStringArrayList(mDMRFriendlyNameList);
                	clearStringArrayList(mDMRUUIDList);
                    // Renderer lists follow the same clear-and-copy pattern as the server lists;
                    // this class only stores them.
                    mDMRFriendlyNameList = (ArrayList<String>) b.getStringArrayList("key_dmr_friendlyname_list").clone();
                    if(mDMRFriendlyNameList==null)
                    	Log.e(TAG, "!!!test!!!, null == mDMRFriendlyNameList");
                    mDMRUUIDList = (ArrayList<String>) b.getStringArrayList("key_dmr_uuid_list").clone();
                    if(mDMRFriendlyNameList==null)
                    	Log.e(TAG, "!!!test!!!, null == mDMRUUIDList");
                    break;
                default:
                    // Other codes go to the base Handler.
                    super.handleMessage(msg);
                    break;
            }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * mActivity and mCommunicator are only assigned here, and onCreate, onCreateView and the
     * listeners use them, so this must run first; the activity must implement Communicator or the
     * cast throws.
     */
    public  void bindDMCService(Activity activity){
    	    mActivity = activity;
            mCommunicator = (Communicator)mActivity;
    	    if (mDMCService == null) { 
    	        Intent intent = new Intent();
    	        intent.setClassName("com.teltario.DLNA", "com.teltario.DLNA.DMC.DMCService");
    	        intent.putExtra("key_from_playto", true);
    	        // mDMCConnection is set at construction, so this inline connection is only built
    	        // after unBindDMCService has nulled the field; both connections act the same.
    	        if (mDMCConnection == null) {
    	            mDMCConnection = new ServiceConnection() {
    	                public void onServiceConnected(ComponentName className, IBinder service) {
    	                    Log.i(TAG, "mDMCConnection - onServiceConnected !");
    	                    IntentFilter f = new IntentFilter();
    	                    f.addAction("com.android.music.metachanged");
    	                    f.addAction("com.android.music.queuechanged");
    	                    f.addAction("com.android.music.playstatechanged");
    	                    // The receiver is registered on every connect and unregistered by
    	                    // unBindDMCService or onDestroy.
    	                    mActivity.registerReceiver(mTrackListListener, new IntentFilter(f));
    	                    mDMCService =new Messenger(service);
    	                	// Command 1 goes first and clears isDMCServiceIdeal, so
    	                	// doGetAllSourceDevices next sleeps 300 ms and then sends command 51
    	                	// regardless.
    	                	doSetRemoteContentHandler();
    	                    doGetAllSourceDevices();
    	                }
    	                public void onServiceDisconnected(ComponentName className) {
    	                    Log.i(TAG, "mDMCConnection - onServiceDisconnected !");
    	                    // Runs while mDMCService is still set, since
    	                    // doFreeRemoteContentHandler sends nothing once it is null.
    	                    doFreeRemoteContentHandler();
    	                    mDMCService =null;
    	                }
    	            };
    	        }
				activity.bindService(intent, mDMCConnection, Context.BIND_AUTO_CREATE);
    	    }
    	    else{
    	    	doGetAllSourceDevices();
    	    }
    }
    /**
     * Failures from unregistering or unbinding are swallowed so repeated calls do not throw;
     * nulling the connection makes the next bindDMCService build a new one.
     */
    public void unBindDMCService(Activity activity){
        if (mTrackListListener != null) {
            try {
               mActivity.unregisterReceiver(mTrackListListener);
            } catch (Exception e) {
            }
        }
        if (mDMCConnection != null) {
            try {
            	mActivity.unbindService(mDMCConnection);
            } catch (Exception e) {
            }
            mDMCService = null;
            mDMCConnection = null;
        }
    }

    private ServiceConnection mDMCConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "mDMCConnection - onServiceConnected !");
            IntentFilter f = new IntentFilter();
            f.addAction("com.android.music.metachanged");
            f.addAction("com.android.music.queuechanged");
            f.addAction("com.android.music.playstatechanged");
            mActivity.registerReceiver(mTrackListListener, new IntentFilter(f));
            mDMCService =new Messenger(service);
            doSetRemoteContentHandler();
            doGetAllSourceDevices();
        }
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "mDMCConnection - onServiceDisconnected !");
            doFreeRemoteContentHandler();
            mDMCService =null;
        }
    };
    @Override
    public void onCreate(Bundle icicle) {
        // Binds only when no service Messenger exists yet; relies on mActivity set earlier by
        // bindDMCService.
        super.onCreate(icicle);
        // Establish service connection
        if (mDMCService == null) { 
    	        Intent intent = new Intent();
    	        intent.setClassName("com.teltario.DLNA", "com.teltario.DLNA.DMC.DMCService");
    	        intent.putExtra("key_from_playto", true);
				mActivity.bindService(intent, mDMCConnection, Context.BIND_AUTO_CREATE);
    	}
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The path header and its separator are forced visible; the path text is filled by
		// initListView.
		View v = inflater.inflate(R.layout.dlna_list_item, container, false);
		v.setVisibility(View.VISIBLE);
		mFilePathScrollView = (HorizontalScrollView)v.findViewById(R.id.file_path_root);
        mFilePathScrollView.setVisibility(View.VISIBLE);
        
        View lParent = v.findViewById(R.id.header_seperator);
        lParent.setVisibility(View.VISIBLE);
        
		mFilePath = (TextView)v.findViewById(R.id.file_path);
        mContentView = v;
        // Called after mContentView is set because initListView looks up the list inside it.
        initListView();
        
        
        ((MusicMainActivity) mActivity).setOnBackPressedListener(new BackPressedListener() {
			
			@Override
			public boolean doBack() {		    
			    mSelectedFolder = null;
	            mCommunicator.setDrawerIndicatorEnabled(true);
		    return false;
		    }
		});
        return v;
	}
	
	@Override
	public void onResume() {
	    // Applies the switch to the album view that a server list update deferred while this
	    // activity was not in front.
	    if(shouldBackToMain){
            shouldBackToMain=false;
            mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
            mActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new AlbumBrowserFragment(),"AlbumBrowserFragment").commitAllowingStateLoss();
            mCommunicator.setDrawerViewSelected(mActivity.getString(R.string.my_device));
            mCommunicator.setDlnaActionBar(false);
	    }
        super.onResume();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MusicMainActivity) mActivity).setOnBackPressedListener(null);
        mCommunicator.setDrawerIndicatorEnabled(true);
        contentLV = null;
        mCommunicator.setDlnaActionBar(false);
        if(mActivity.isFinishing()){
	        // Sent before unbinding so the release command can still reach the service while
	        // mDMCService is set.
	        doFreeRemoteContentHandler();
	        mMessenger = null;
	        contentLV = null;
	
	        if (mTrackListListener != null) {
	            try {
	                mActivity.unregisterReceiver(mTrackListListener);
	            } catch (Exception e) {
	            }
	            mTrackListListener = null;
	        }
	
	        if (mDMCConnection != null) {
	            try {
	            	mActivity.unbindService(mDMCConnection);
	            } catch (Exception e) {
	            }
	            mDMCService = null;
	            mDMCConnection = null;
	        }
	
	
	        mDMSFriendlyNameList = null;
	        mDMSUUIDList = null;
	        mDMRFriendlyNameList = null;
	        mDMRUUIDList = null;
	        mContentItemList.clear();
	        new Intent();
	        System.gc();
        }
    }

    private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Meta and play state changes redraw the visible rows; queue changes are registered
            // but ignored here.
            if (intent.getAction().equals("com.android.music.metachanged") 
                    || intent.getAction().equals("com.android.music.playstatechanged")) {
                if (contentLV != null) {
                    contentLV.invalidateViews();
                }
            }

        }
    };
    
    /**
     * When an adapter exists and a server has been picked, the list is emptied, given the remote
     * adapter and queried from index 0; otherwise the current content stays.
     */
    private void initListView() {
    	if(mSelectedDMS != null){
          mFilePath.setText(mSelectedDMS);
        }
      	
        mCommunicator.setDrawerIndicatorEnabled(true);

        if (contentLV == null) {
        	contentLV = (ListView) mContentView.findViewById(android.R.id.list);
        }
        if ((mRemoteContentLA != null) && (mSelectedChildPOS > -1)) {
            clearListView(contentLV);
            contentLV.setAdapter(mRemoteContentLA);
        	queryDMSContent(0);
        }
        contentLV.setDividerHeight(0);
        
        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View view, int pos, long id) {
            	Log.d(TAG, "click content["+pos+"]");
            	if(mRemoteContentLA!=null){
            		Log.i(TAG, "click on a Remote media file");
                    // A click turns the item into a one-track NetWorkSource whose cloud ID is the
                    // server UUID and whose cloud UID is UUID plus item URI, so the same URI from
                    // two servers stays distinct, for example "u1" and "/a.mp3" give "u1/a.mp3".
                    DataItem Itemsource = (DataItem)mRemoteContentLA.getDataItem(pos);
                    List<NetWorkSource> NetWorkSourceList = new ArrayList<NetWorkSource>();
                    NetWorkSource nws = new NetWorkSource(Itemsource.getId());
                    nws.setTitle(Itemsource.getTitle());
                    nws.setAlbum(Itemsource.getAlbum());
                    nws.setArtist(Itemsource.getArtist());
                    nws.setDuration(Itemsource.getDuration());
                    nws.setUri(Itemsource.getUri());
                    nws.setThumbnailUri(Itemsource.getThumbnailuri());
                    nws.setLastmodifydate(Itemsource.getLastmodifydate());
                    nws.setSize(Itemsource.getSize());
                    nws.setCloudId(mSelectedDMSUUID);
                    nws.setCloudUid(mSelectedDMSUUID+Itemsource.getUri());
                    
                    NetWorkSourceList.add(nws);
                    MusicUtils.playAll(mActivity, NetWorkSourceList);
            	}
            }
        });
    }
    
/**
 * Leaves nws unchanged when it is null or no server has been selected.
 */
public void setItemCloudId(NetWorkSource nws){
	if(nws !=null && mSelectedDMSUUID!=null)
	nws.setCloudId(mSelectedDMSUUID);
}	
    
/**
 * Does the same as a list click, for callers that supply the position themselves.
 */
public void clickOnRemoteContent(int pos) {
    if (mRemoteContentLA != null) {
    Log.i(TAG, "click on a Remote media file");
    DataItem Itemsource = (DataItem)mRemoteContentLA.getDataItem(pos);
    List<NetWorkSource> NetWorkSourceList = new ArrayList<NetWorkSource>();
    NetWorkSource nws = new NetWorkSource(Itemsource.getId());
    nws.setTitle(Itemsource.getTitle());
    nws.setAlbum(Itemsource.getAlbum());
    nws.setArtist(Itemsource.getArtist());
    nws.setDuration(Itemsource.getDuration());
    nws.setUri(Itemsource.getUri());
    nws.setThumbnailUri(Itemsource.getThumbnailuri());
    nws.setLastmodifydate(Itemsource.getLastmodifydate());
    nws.setSize(Itemsource.getSize());
    nws.setCloudId(mSelectedDMSUUID);
    nws.setCloudUid(mSelectedDMSUUID+Itemsource.getUri());
    NetWorkSourceList.add(nws);
	MusicUtils.playAll(mActivity, NetWorkSourceList);
    }
}

    @Override
    public Object onRetainNonConfigurationInstance() {
        return null;
    }

    /**
     * Command 1 registers mMessenger as the reply target; it is dropped silently when the service
     * is unbound or isDMCServiceIdeal is false.
     */
    private void doSetRemoteContentHandler() {
        int cmd = 1;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            if(mDMCService !=null && isDMCServiceIdeal){
            	isDMCServiceIdeal = false;
            	mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Command 2 with the same Messenger; like command 1 it is dropped when unbound or not idle.
     */
    private void doFreeRemoteContentHandler() {
        int cmd = 2;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.replyTo = mMessenger;
            if(mDMCService !=null && isDMCServiceIdeal){
        	isDMCServiceIdeal = false;
        	mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Command 51 with an empty bundle. If a command is pending it blocks the calling thread 300 ms
     * once, then sends whenever the service is bound, whatever the flag.
     */
    private void doGetAllSourceDevices() {
        int cmd = 51;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            Bundle b = new Bundle();

            msg.setData(b);
            if(isDMCServiceIdeal == false){
                    try {
						Thread.sleep(300);
	            	Log.w(TAG, "Wait 300ms for message handling...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }
            if(mDMCService !=null){
            	isDMCServiceIdeal = false;
            	mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Needs a server to have been selected, which sets mSelectedDMSUUID. When the list is empty, only
     * an error is logged.
     */
    private void queryDMSContent(int startIndex) {
    	//prevent following UI operation before selection DMS device
    	if(mDMSUUIDList.size() == 0) {
    		Log.e(TAG, "mDMSUUIDList is empty !!!");
    	} else {
    	    // Sent regardless of isDMCServiceIdeal; the replyTo Messenger brings the page back to
    	    // IncomingHandler, whose paging may call this method again.
    	    int cmd = 0;
        	cmd = 101;
        	String mediatype = "dlna.music.content.shortcut";
        	String sortby = "";
        	
            try {
                Message msg = Message.obtain();
                msg.what = cmd;
                msg.replyTo = mMessenger;
                Bundle b = new Bundle();
            	
            	b.putString("key_device_uuid", mSelectedDMSUUID);
            	b.putString("key_dms_media_content_tag", mediatype);
            	b.putString("key_content_sort_by", sortby);
            	b.putInt("key_query_para_start_index",startIndex);
            	b.putInt("key_query_para_max_result",MAX_RESULT);
            	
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
    }
    
    /**
     * Same paging request as queryDMSContent but carries a search keyword in place of the device
     * UUID.
     */
    private void searchDMSContent(int startIndex,String keyWord) {
    	//prevent following UI operation before selection DMS device
    	if(mDMSUUIDList.size() == 0) {
    		Log.e(TAG, "mDMSUUIDList is empty !!!");
    	} else {
    		int cmd = 0;
        	cmd = 301;
        	String mediatype = "dlna.music.content.shortcut";
        	String sortby = "";
        	
            try {
                Message msg = Message.obtain();
                msg.what = cmd;
                msg.replyTo = mMessenger;
            	
            	Bundle b = new Bundle();
            	b.putString("key_search_keyword", keyWord);
            	b.putString("key_dms_media_content_tag", mediatype);
            	b.putString("key_content_sort_by", sortby);
            	b.putInt("key_query_para_start_index",startIndex);
            	b.putInt("key_query_para_max_result",MAX_RESULT);
            	
                msg.setData(b);

                if (mDMCService != null) {
                	mDMCService.send(msg);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "cmd failed!, cmd =" + cmd);
                e.printStackTrace();
            }
    	}
    }
    
    /**
     * Same command as doGetAllSourceDevices, but skips sending instead of waiting when a command
     * is pending.
     */
    private void refreshDevices() {
        int cmd = 51;
        try {
            Message msg = Message.obtain();
            msg.what = cmd;
            Bundle b = new Bundle();
            
            msg.setData(b);
            if(mDMCService !=null && isDMCServiceIdeal){
            	isDMCServiceIdeal = false;
            	mDMCService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd failed!, cmd =" + cmd);
            e.printStackTrace();
        }
    }

    /**
     * Null-safe, since the lists stay null until the first update.
     */
    private void clearStringArrayList(ArrayList<String> arraylist) {
        if (arraylist != null) {
            arraylist.clear();
        }
    }


    /**
     * An empty adapter removes the old rows before the remote adapter is set.
     */
    private void clearListView(ListView lv) {
    	lv.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, new String[0]));
    }

@Override
public boolean onContextItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case 12:
    Fragment dlnaFragment = getFragmentManager().findFragmentByTag("Play_from_DMS");
    List<TrackSource> list = new ArrayList<TrackSource>();
    DataItem Itemsource = (DataItem)mRemoteContentLA.getDataItem(mRemoteContentLA.mSelectposition);
    NetWorkSource nws = new NetWorkSource(Itemsource.getId());
    nws.setTitle(Itemsource.getTitle());
    nws.setAlbum(Itemsource.getAlbum());
    nws.setArtist(Itemsource.getArtist());
    nws.setDuration(Itemsource.getDuration());
    nws.setUri(Itemsource.getUri());
    nws.setThumbnailUri(Itemsource.getThumbnailuri());
    nws.setLastmodifydate(Itemsource.getLastmodifydate());
    nws.setSize(Itemsource.getSize());
    ((DlnaBrowserFragment)dlnaFragment).setItemCloudId(nws);
    
     list.add(nws);
    MusicUtils.addToCurrentPlaylist(mActivity, list);
	  break;
	}
	return super.onContextItemSelected(item);
}
}
