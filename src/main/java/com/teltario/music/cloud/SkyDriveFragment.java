/*
 * Adds a drawer entry for one cloud account and, when that entry is opened, lists the account's
 * folders in a ListView. refresh() binds a cloud storage service with a ClientHandler messenger;
 * when the service sends 109, the pending command in mCFSCommand is sent, and success replies are
 * passed to mMainHandler, which rebuilds the folder adapter and hides the progress bar. A content
 * observer holding mMainHandler is registered on each resume. initContent sets mActivity and
 * mCommunicator, which the lifecycle methods and progress helpers rely on.
 */
package com.teltario.music.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.music.AlbumBrowserFragment;
import com.teltario.music.BaseFragment;
import com.teltario.music.CloudContentActivity;
import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.cfs.CloudContentAdapter;
import com.teltario.music.cfs.dataprovider.DataContentObserver;
import com.teltario.music.cfs.dataprovider.FolderItem;
import com.teltario.music.drawer.ContentListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class SkyDriveFragment extends BaseFragment implements Handler.Callback, CfsUtils.CloudTypes, MusicUtils.Defs {
	
	public static final String EXTRA_TOKENPAIR = "extra_token_pair"; 

    /**
     * Account type used both to look up logged-in accounts in onResume and for every command sent
     * to the service.
     */
    private static String mAccountType = "com.teltario.account.skydriver";
    private static String mAuthTokenType = "com.teltario.service.authentication.sd";
    private static String mToken = null;
    private static Object mAccount = null;
    
    private ListView contentLV = null;
    private Activity mActivity;
	
	/**
	 * Id of the folder to open next, -1 when none; set on item click and reset by showDetails
	 * before it launches.
	 */
	private int mCurrentFolderId = -1;
	private String mCurrentFolderName;
	
	private boolean mIsLogedIn = false;
	public String mAccountName = "";
	
	CloudContentAdapter mCloudContentAdapter;
	
	ArrayList<Integer> mSelectedListFileId;
	
	/**
	 * Command to send once the service answers with 109; -1 means none. refresh sets 10003, and it
	 * is cleared after any successful reply.
	 */
	private int mCFSCommand = -1;
	DataContentObserver mObserver;
	private Handler mMainHandler;
	private Messenger mClientMessenger;
	private ResponseModel mResponseModel;
	
	private View mEmptyView;
	
	/**
	 * Returns a list with exactly one drawer element; a null accountName keeps the name already
	 * stored.
	 */
	public ArrayList<ListElement> initContent(Activity activity, String accountName) {
        
		if(accountName!=null) mAccountName = accountName;
        mActivity = activity;
        mCommunicator = (Communicator)activity;
        String stDropBox = activity.getResources().getString(R.string.sky_drive);
        
        ArrayList<ListElement> items = new ArrayList<ListElement>();
        final ContentListElement element = new ContentListElement();
        element.setSubTitle(MusicUtils.getCloudAccountStr(mAccountName));
        element.setTitle(stDropBox);
        
        element.setIconResource(R.drawable.asus_music_drawer_cloud_skydrive);
        element.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	// The click swaps in this same fragment instance and updates the drawer only when
            	// streaming is possible; otherwise nothing happens.
            	if( MusicUtils.checkStreamAbility(mActivity) ) {
	                // commitAllowingStateLoss lets the swap go through even if the activity state
	                // was already saved.
	                mActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, SkyDriveFragment.this, "SkyDrive_MUSIC").commitAllowingStateLoss();
	                mCommunicator.closeDrawer();
	                mCommunicator.upDateTitle(element.getTitle());
	                mCommunicator.setDrawerViewSelected(element.getId());
	                mCommunicator.updateMode( 27 );
            	}
            }
        });
        
        items.add(element);
        return items;
    }
	
	@Override
	public void onAttach(Activity activity) {        
		super.onAttach(activity);
		// Keeps the activity given to initContent if one was already set.
		if( mActivity == null ) {
			mActivity = activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both handlers are created here on the main thread, so replies and observer messages run
		// on the UI thread; Handler(this) routes to handleMessage below.
		mMainHandler = new Handler(this);
		mClientMessenger = new Messenger(new ClientHandler());
	}
	
	private void registerContentObservers() {
        // Unregistering first keeps repeated resumes from stacking observers on the same URI.
        unRegisterContentObservers();
        mObserver = new DataContentObserver(mMainHandler);
        // true also reports changes to URIs below FILE_LIST.
        mActivity.getContentResolver().registerContentObserver(DataProviderConstants.ContentUri.FILE_LIST,true, mObserver);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterContentObservers();
        CfsUtils.doUnBindService(mActivity);
        // Closes the adapter's cursor and detaches it so the list holds no cursor after
        // destruction.
        if (mCloudContentAdapter != null) {
            if (mCloudContentAdapter.getCursor() != null) {
            	mCloudContentAdapter.getCursor().close();
            }
            mCloudContentAdapter.changeCursor(null);
            mCloudContentAdapter.swapCursor(null);
        }
		if (mCloudContentAdapter != null) {
			mCloudContentAdapter.changeCursor(null);
			mCloudContentAdapter.swapCursor(null);
		}
		if (contentLV != null) contentLV.setAdapter(null);
		mCloudContentAdapter = null;
    }
	
    private void unRegisterContentObservers(){
    	if(mObserver!=null) mActivity.getContentResolver().unregisterContentObserver(mObserver);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.media_picker_fragment, container, false);
		mEmptyView =thisView.findViewById(R.id.empty_notifycation);
		thisView.setVisibility(View.VISIBLE);
		contentLV = (ListView)thisView.findViewById(android.R.id.list);

		contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Only a folder-mode adapter reacts to taps, and only when streaming is possible.
				if( mCloudContentAdapter.isFolder() )
					if( MusicUtils.checkStreamAbility(mActivity) ){
						final FolderItem item = (FolderItem) mCloudContentAdapter.getItem(pos);
						mCurrentFolderId = item.getID();
						showDetails(mCurrentFolderId, item.getName());
					}
			}
			
		});
		
		if(mClientMessenger == null)
			mClientMessenger = new Messenger(new ClientHandler());

		// Selects this account in CfsUtils before the folder query and the refresh below.
		CfsUtils.setSelectedAccount(mAccountName);
		mIsLogedIn = true;
		
		// The list first shows folders already in the provider; refresh then asks the service for
		// new data. Trace: refresh sets 10003 and binds, the service sends 109, ClientHandler
		// sends 10003, a reply 20003 with result 1 or 5 posts 103, and handleMessage rebuilds the
		// adapter and hides the progress bar.
		mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity,4),true,false);
		contentLV.setAdapter(mCloudContentAdapter);
		contentLV.setDividerHeight(0);
		refresh();
		return thisView;
	}

	/**
	 * Opens the folder in CloudContentActivity with request code 20, passing the pick-mode flag
	 * through.
	 */
	private void showDetails(int folderId, String name) {
		if( mActivity!= null){
			mCurrentFolderId = -1;
			Intent cloudIntent = new Intent(mActivity, CloudContentActivity.class);
			cloudIntent.setAction(Intent.ACTION_PICK);
			cloudIntent.putExtra("folder_Id", folderId);
			cloudIntent.putExtra("folder_name", name);
			cloudIntent.putExtra("cloud_type", 4);
			cloudIntent.putExtra("isPickMode", isPickMode);
			mActivity.startActivityForResult(cloudIntent,20);
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();

		registerContentObservers();
		
		if(mClientMessenger == null)
			mClientMessenger = new Messenger(new ClientHandler());
		
		List<String> LogedList = CfsUtils.getLogedInAccount(mActivity, mAccountType);
		// If this account is no longer logged in, empties the drawer list, falls back to the album
		// browser and selects the device entry.
		if (LogedList.size() == 0 || !LogedList.contains(mAccountName)) {
			mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
	        mActivity.getFragmentManager().
	                beginTransaction().
	                replace(R.id.content_frame, new AlbumBrowserFragment(), "AlbumBrowserFragment").
	                commitAllowingStateLoss();
	        mCommunicator.setDrawerViewSelected(mActivity.getString(R.string.my_device));
 		}
	}
	
	/**
	 * The class loader must be set before getParcelable so the ResponseModel can be unmarshalled;
	 * returns null when the bundle has no such key.
	 */
	private ResponseModel getResponseModel(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(ResponseModel.class.getClassLoader());
		ResponseModel responseModel = bundle
				.getParcelable("responsemodel");
		return responseModel;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        case 1001:
        	Log.v("Gary","DATABASE_CHANGED");
            try{
            	// The old adapter is detached from its cursor before a new adapter with a fresh
            	// folder query replaces it; failures are only logged.
            	if (mCloudContentAdapter != null) mCloudContentAdapter.changeCursor(null);
            	mCloudContentAdapter = new CloudContentAdapter(mActivity,CfsUtils.getAllFolders(mActivity, 4),true,false);
        		contentLV.setAdapter(   mCloudContentAdapter    );
            } catch (Exception e){
            	Log.e("CloudMusic", "folder list rebuild failed", e);
            }
           break;
		case 101:
			Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			break;
		case 103:
			if (mCloudContentAdapter != null) mCloudContentAdapter.changeCursor(null);
			mCloudContentAdapter = new CloudContentAdapter(mActivity,CfsUtils.getAllFolders(mActivity, 4),true,false);
			contentLV.setAdapter(   mCloudContentAdapter    );
			hideProgressDialog();
			break;
		case 104:
			// Set by ClientHandler from the 20005 reply's login flag.
			boolean isLogIn = (Boolean) msg.obj;
			new AlertDialog.Builder(mActivity).setTitle("Is login?").setMessage(" " + isLogIn).create().show();
			break;
		default:
			return false;
		}
		return false;
	}

	@SuppressLint("HandlerLeak")
	public class ClientHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply's model is stored, including 109, which is handled without looking at
			// it.
			mResponseModel = getResponseModel(msg);
			// 109 triggers sending the pending command, with this messenger as reply target; 10014
			// also passes the selected file ids.
			if (msg.what == 109) {
				if(mCFSCommand == 10003){
					CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
							10003);
				} else if(mCFSCommand == 10014) {
					CfsUtils.getSourceUriById(mAccountType, mAuthTokenType, mClientMessenger, 10014,mSelectedListFileId);
				}
			} else if (mResponseModel != null){
				// Only result codes 1 and 5 count as success; any other code hides the progress
				// bar and logs the error text.
				if (mResponseModel.resultCode == 1
						|| mResponseModel.resultCode == 5) {
					Bundle data = msg.getData();
					switch (msg.what) {
					case 20001:
						mMainHandler.sendEmptyMessage(100);
						break;
					case 20002:
						mMainHandler.sendEmptyMessage(102);
						break;
					case 20003:
						mMainHandler.sendEmptyMessage(103);
						break;
					case 20005:
						boolean tag = data.getBoolean("accountIsLoginKey");
						Message message = mMainHandler
								.obtainMessage(104);
						message.obj = tag;
						message.sendToTarget();
						break;
					case 20014:
						hideProgressDialog();
						showDetails(mCurrentFolderId,mCurrentFolderName);
						break;
					default:
						super.handleMessage(msg);
						break;
					}
					// After each successful reply the pending command is cleared and the service
					// unbound, so the next refresh binds again.
					mCFSCommand = -1;
					CfsUtils.doUnBindService(mActivity);
				} else {
					hideProgressDialog();
					Log.v("CloudMusic", "error code : "+ mResponseModel.resultText +" " + mResponseModel.ErrMsg );
				}
			}
		}
	}
	
	private void showProgressDialog(){
		mCommunicator.setProgressBar(true);
	}
	
	private void hideProgressDialog(){
		mCommunicator.setProgressBar(false);
		// The empty view is attached only after loading stops, so the empty notice does not appear
		// while the first load runs.
		contentLV.setEmptyView(mEmptyView);
	}

	public void refresh() {
		// The command is stored before binding so the 109 reply finds it.
		mCFSCommand = 10003;
		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		CfsUtils.doBindService(mActivity, mClientMessenger);	
		showProgressDialog();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return null;
	}
}
