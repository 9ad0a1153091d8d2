/*
 * Shows a drawer entry for a home cloud device and, once entered, lists that device's music
 * folders. A click on the entry binds a cloud storage service through CfsUtils and stores the
 * command to send in mCFSCommand. ClientHandler sends that command once the service answers with
 * message 109, then turns each reply into a message for mMainHandler, which this class handles as
 * its Handler.Callback. The device list reply saves the first device's state in a preference.
 * States 1 and 2 open this fragment in the content frame. Two static flags, shared by every
 * instance, record whether a status check is running or has gone stale, and delayed runnables
 * expire them after one minute. initContent must run before clicks or onResume, because it sets
 * mCommunicator.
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
import android.widget.TextView;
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
import com.teltario.music.drawer.HomeCloudListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * handleMessage below returns false for every message, so mMainHandler also runs its own
 * Handler.handleMessage after this callback.
 */
public class HomeCloudFragment extends BaseFragment implements
		Handler.Callback, CfsUtils.CloudTypes, MusicUtils.Defs {

	private final String TAG = "AsusMusicHomeCloud";
	private static final String mAccountType = "com.teltario.account.asusservice";
	private static final String mAuthTokenType = "com.teltario.asusservice.aae";
	private static String mToken = null;
	private Activity mActivity;
	private Handler mMainHandler;
	private ListView contentLV = null;

	private ResponseModel mResponseModel;
	private Messenger mClientMessenger;
	/**
	 * Stays -1 until a folder row is tapped; onItemClick then sets it to that folder's ID before
	 * opening the folder.
	 */
	private int mCurrentFolderId = -1;
	private boolean mIsLogedIn = false;
	public String mAccountName = "";
	public String mDeviceName = null;
	/**
	 * The command that ClientHandler sends once the service reports it is bound. It is reset to -1
	 * after a successful reply, so each bind carries one command.
	 */
	private int mCFSCommand = -1;

	CloudContentAdapter mCloudContentAdapter;
	private View mEmptyView;
	private TextView mEmptyText;
	DataContentObserver mObserver;
	ArrayList<Integer> mSelectedListFileId;

	/**
	 * Because these flags are static, building a new instance also discards the refreshing and
	 * timeout state that any other instance set.
	 */
	public HomeCloudFragment() {
		// the shared refresh state is reset for every new instance
		mIsTimeout = true;
		mIsRefreshing = false;
	}

	/**
	 * Builds the one drawer entry and casts the activity to Communicator, so that activity must
	 * implement it or a ClassCastException is thrown. A null accountName resets the stored server
	 * status to -1 and titles the entry with the login string. Otherwise the title is the known
	 * device name, or the join title until a device list reply sets mDeviceName.
	 */
	public ArrayList<ListElement> initContent(Activity activity,
			String accountName) {

		mAccountName = accountName;
		if(mAccountName == null) {
			MusicUtils.setIntPref(activity, "HomeCloudServerStatus", -1);
		}
		mActivity = activity;
		mCommunicator = (Communicator) activity;

		String name = activity.getResources().getString(R.string.home_box);
		String joinTitle = activity.getResources().getString(
				R.string.home_box_join);
		String stHomeCloudLogin = activity.getResources().getString(
				R.string.login_asus_account);
		ArrayList<ListElement> elements = new ArrayList<ListElement>();
		final HomeCloudListElement element = new HomeCloudListElement();
		element.setSubTitle((mAccountName == null) ? mAccountName : MusicUtils.getCloudAccountStr(mAccountName));               
		if (mAccountName == null) {
			element.setTitle(stHomeCloudLogin);
		} else {
			element.setTitle((mDeviceName != null) ? mDeviceName
					: joinTitle);
		}
		element.setIconResource(R.drawable.asus_music_drawer_cloud_asuslogin);
		element.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
						
				// With an account logged in, clicks are ignored while a refresh is running. For
				// example, stored status 2 with mIsTimeout false enters directly, while status 0
				// or a stale status starts a new check instead.
				if(MusicUtils.checkStreamAbility(mActivity)){
				
				if (CfsUtils.getLogedInAccount(mActivity, mAccountType).size() == 0) {
					// no account logged in yet: authenticate first
					mCFSCommand = 10006;
					if (mClientMessenger == null) {
						mClientMessenger = new Messenger(new ClientHandler());
					}
					CfsUtils.doBindService(mActivity, mClientMessenger);
				} else {
					if (!mIsRefreshing) {
						int serviceState = MusicUtils.getIntPref(mActivity, "HomeCloudServerStatus", -1);
						if((serviceState == 2 || serviceState == 1)&&(!mIsTimeout)){
							enterHomeCloud();
						} else {
							refreshHomeCloudStatus(element);
						}
						
						// Runs after both the direct entry and the status check, so the progress
						// bar shows until a reply, a failure or the timeout hides it.
						showProgressDialog();
					}
				}
			  }
			}
		});
		elements.add(element);
		return elements;
	}

	/**
	 * Binds with command 10007 and stamps mLastRefreshTime. The runnable compares that stamp with
	 * the captured copy, so only the newest check can time out. For example, checks at 0 s and 30
	 * s fire timers at 60 s and 90 s; the first finds the stamp changed and does nothing. A reply
	 * that already cleared mIsRefreshing also makes the timer do nothing.
	 */
	private void refreshHomeCloudStatus(HomeCloudListElement element) {
		Log.d(TAG,"refreshHomeCloudStatus");
		if (mMainHandler == null) {
			mMainHandler = new Handler(this);
		}

		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		CfsUtils.setSelectedAccount(mAccountName);
		mCFSCommand = 10007;
		CfsUtils.doBindService(mActivity, mClientMessenger);
		Toast.makeText(mActivity, R.string.check_homecloud_status, Toast.LENGTH_SHORT).show();
		mLastRefreshTime=System.currentTimeMillis();
		final long refreshTime = mLastRefreshTime;
		mIsRefreshing = true;		
		mIsTimeout = false;
		mCommunicator.upDateDrawerList(new ArrayList<ListElement>()); //Refresh Cloud item in Drawer ItemList
		// The new Handler uses the looper of the calling thread, here the click's UI thread, so
		// the toast and drawer update run there.
		new Handler().postDelayed(new Runnable(){        
            @Override
            public void run() {
		            if(mIsRefreshing && mLastRefreshTime == refreshTime){
	                    mIsRefreshing = false;
	                    mIsTimeout=true;
	                    mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
	                    Toast.makeText(mActivity, R.string.connection_timeout, Toast.LENGTH_SHORT).show();
		            }

            }
		}, HOMECLOUD_STATUS_TIMEOUT);
	}

	/**
	 * Puts this instance itself into the content frame, points the title and drawer selection at
	 * the device, then binds again with command 10003, whose reply ClientHandler processes. The
	 * isDestroyed check skips the fragment transaction when the activity is already gone.
	 * commitAllowingStateLoss lets the commit go through even after the activity has saved its
	 * state.
	 */
	private void enterHomeCloud() {

		if (!mActivity.isDestroyed()) {
			mActivity.getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, this, "HomeCloud_MUSIC")
					.commitAllowingStateLoss();
			mCommunicator.closeDrawer();
			mCommunicator.upDateTitle(mDeviceName);
			mCommunicator.setDrawerViewSelected(mDeviceName);
			mCommunicator.updateMode(27);
			mCFSCommand = 10003;
			if (mClientMessenger == null) {
				mClientMessenger = new Messenger(new ClientHandler());
			}
			CfsUtils.doBindService(mActivity, mClientMessenger);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// mMainHandler must exist before onResume registers the content observer with it and
		// before ClientHandler forwards replies to it.
		if (mMainHandler == null) {
			mMainHandler = new Handler(this);
		}

		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}

	}

	private void registerContentObservers() {
		// Unregistering first keeps repeated onResume calls from stacking several observers on the
		// file list URI.
		unRegisterContentObservers();
		mObserver = new DataContentObserver(mMainHandler);
		mActivity
				.getContentResolver()
				.registerContentObserver(
						DataProviderConstants.ContentUri.FILE_LIST, true,
						mObserver);

	}

	private void unRegisterContentObservers() {
		if (mObserver != null) {
			mActivity.getContentResolver().unregisterContentObserver(mObserver);
		}

	}

	/**
	 * Clears the empty view so no empty text shows before the first reply arrives. In pick mode it
	 * starts loading at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.media_picker_fragment,
				container, false);
		mEmptyView = v.findViewById(R.id.empty_notifycation);
		mEmptyText = (TextView) mEmptyView.findViewById(R.id.empty_text);		
		v.setVisibility(View.VISIBLE);
		contentLV = (ListView) v.findViewById(android.R.id.list);
        contentLV.setEmptyView(null);
        contentLV.setDividerHeight(0);
		contentLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int pos, long id) {
						// Only a folder adapter opens anything, and then only when streaming is
						// possible; its rows are cast to FolderItem.
						if (mCloudContentAdapter.isFolder() 
								&& MusicUtils.checkStreamAbility(mActivity)) { // folder
							FolderItem item = (FolderItem) mCloudContentAdapter.getItem(pos);
							mCurrentFolderId = item.getID();
							showDetails(mCurrentFolderId, item.getName());
						}
					}
				});

		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		
		CfsUtils.setSelectedAccount(mAccountName);	
		mIsLogedIn = true;
		if(isPickMode) {
			refresh();
		}
		return v;
	}

	/**
	 * Opens CloudContentActivity with request code 20. Cloud type 6 is the same value passed to
	 * the CfsUtils folder queries in this class.
	 */
	private void showDetails(int id, String name) {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, CloudContentActivity.class);
			intent.setAction("android.intent.action.PICK");
			intent.putExtra("folder_Id", id);
			intent.putExtra("folder_name", name);
			intent.putExtra("cloud_type", 6);
			intent.putExtra("isPickMode", isPickMode);
			mActivity.startActivityForResult(intent, 20);
		}
	}

	@Override
	public void onDestroy() {

		// The cursor is closed before the adapter drops it, and the messenger is nulled, so the
		// next bind creates a fresh ClientHandler.
		super.onDestroy();
		unRegisterContentObservers();
		if (mCloudContentAdapter != null) {
			if (mCloudContentAdapter.getCursor() != null) {
				mCloudContentAdapter.getCursor().close();
			}
			mCloudContentAdapter.changeCursor(null);
			mCloudContentAdapter.swapCursor(null);
		}
		CfsUtils.doUnBindService(mActivity);
		contentLV.setAdapter(null);
		mCloudContentAdapter = null;
		mClientMessenger = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerContentObservers();
		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}

		List<String> LogedList = CfsUtils.getLogedInAccount(mActivity,
				mAccountType);
		// If mAccountName is no longer among the logged-in accounts, the drawer is rebuilt and the
		// content frame falls back to the album browser with the device entry selected.
		if (LogedList.size() == 0 || !LogedList.contains(mAccountName)) {
			mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
			mActivity
					.getFragmentManager()
					.beginTransaction()
					.replace(
							R.id.content_frame,
							new AlbumBrowserFragment(),
							"AlbumBrowserFragment")
					.commitAllowingStateLoss();
			mCommunicator.setDrawerViewSelected(mActivity.getString(R.string.my_device));
		}
	}

	private ResponseModel getResponseModel(Message msg) {
		Bundle data = msg.getData();
		// The class loader must be set before getParcelable, or the Bundle cannot unparcel
		// ResponseModel. The result is null when the key is absent.
		data.setClassLoader(ResponseModel.class.getClassLoader());
		ResponseModel model = (ResponseModel) data.getParcelable("responsemodel");
		return model;
	}

	/**
	 * Created on the UI thread, so replies arrive there. Message 109 needs no response model. Any
	 * other message with a null model is dropped.
	 */
	@SuppressLint("HandlerLeak")
	public class ClientHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			mResponseModel = getResponseModel(msg);
			if (msg.what == 109) {
				// service bound: send the pending command
				CfsUtils.sendCommand(mAccountType, mAuthTokenType,
						mClientMessenger, mCFSCommand);
			} else {
				if (mResponseModel == null) {
					Log.d(TAG, "mResponseModel is null");
					return;
				}
				// Only result codes 1 and 5 count as success. Any other code hides progress, shows
				// the failure as the empty text and clears both flags; code 803 does this without
				// a toast.
				if (!(mResponseModel.resultCode == 1 || mResponseModel.resultCode == 5)) {
					hideProgressDialog();
					Log.v(TAG, "error code : " + mResponseModel.resultCode
							+ " / " + mResponseModel.resultText + " / "
							+ mResponseModel.ErrMsg);
					if(mResponseModel.resultCode != 803) {
						Toast.makeText(mActivity,
							mActivity.getString(R.string.unable_connect_homecloud),
							Toast.LENGTH_SHORT).show();
					}
										
					if (contentLV != null && mEmptyText != null) {
				        mEmptyText.setText(R.string.unable_connect_homecloud);
				        contentLV.setEmptyView(mEmptyView);
					}
					mIsRefreshing = false;
					mIsTimeout=true;
					mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
				} else {
					Log.d(TAG, "Handle message: " + msg.what);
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
						// The login flag travels as msg.obj to message 104, which shows it in a
						// dialog.
						boolean tag = data
								.getBoolean("accountIsLoginKey");
						Message loginmsg = mMainHandler
								.obtainMessage(104);
						loginmsg.obj = tag;
						loginmsg.sendToTarget();
						break;
					case 20006:
						// Do nothing
						break;
					case 20007:
						// device list returned
						mMainHandler.sendEmptyMessage(105);
						break;
					default:
						super.handleMessage(msg);
						break;
					}
					// Runs after every successful reply, even 20006 and unknown codes, so the
					// service is unbound and mCFSCommand is reset in each of these cases.
					CfsUtils.doUnBindService(mActivity);

					mCFSCommand = -1;
				}

			}

		}
	}

	/**
	 * Returns null, so nothing is kept across configuration changes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			break;

		case 104:
			boolean isLogin = ((Boolean) msg.obj).booleanValue();
			new AlertDialog.Builder(mActivity).setTitle("Is login?")
					.setMessage(" " + isLogin).create().show();

			break;

		case 103:
			// album list returned
			if (mCloudContentAdapter != null) {
				// Releasing the old adapter's cursor before replacing the adapter leaves no cursor
				// attached to a discarded adapter.
				mCloudContentAdapter.changeCursor(null);
			}
			mCloudContentAdapter = new CloudContentAdapter(mActivity,
					CfsUtils.getAllFolders(mActivity, 6),
					true, false);
			contentLV.setAdapter(mCloudContentAdapter);
			hideProgressDialog();
			break;
		case 105:
			// Only the first device is used: its ID and its name plus a fixed domain suffix become
			// the selected device, and its state goes into the stored preference. For example,
			// state 2 enters the device, while state 0 shows the offline text and stays put.
			// States other than 0, 1, 2 and 4 leave the stored preference unchanged.
			List<String> list = mResponseModel.deviceNameList;
			List<String> id_list = mResponseModel.deviceIDList;
			List<Integer> deviceState = mResponseModel.deviceStateList;
			if (list != null && list.size() > 0) {
				// HomeCloud device list got success.	
				CfsUtils.setSelectedDevice(id_list.get(0), list.get(0)+"@asuscloud.com");
				mDeviceName = list.get(0);
				int serviceState = deviceState.get(0);				
				switch (serviceState) {					
					case 4:
						MusicUtils.setIntPref(mActivity, "HomeCloudServerStatus", 4);						
						Toast.makeText(
								mActivity,
	                            String.format(mActivity.getString(R.string.homecloud_is_suspended),
										mDeviceName),
	                            Toast.LENGTH_SHORT).show();						
						break;						
					case 1:
						MusicUtils.setIntPref(mActivity, "HomeCloudServerStatus", 1);						
						break;
					case 2:
						MusicUtils.setIntPref(mActivity, "HomeCloudServerStatus", 2);						
						break;						
					case 0:
						MusicUtils.setIntPref(mActivity, "HomeCloudServerStatus", 0);						
						Toast.makeText(
								mActivity,
								String.format(mActivity.getString(R.string.homecloud_is_offline),
	                            mDeviceName), Toast.LENGTH_SHORT).show();
						mCommunicator.setProgressBar(false);
						setEmptyMessage(String.format(mActivity.getString(R.string.homecloud_is_offline),
	                            mDeviceName));

						break;
				}
				
                // The runner compares the current time with mLastRefreshTime, so the stored status
                // stays usable for the click shortcut until one minute has passed since the last
                // check. After that, the next click checks again.
                new Handler().postDelayed(new Runnable(){        
                    @Override
                    public void run() {	 
                    	if((System.currentTimeMillis() - mLastRefreshTime >= HOMECLOUD_STATUS_TIMEOUT)){                                                    
                        	mIsTimeout=true;
                        	mIsRefreshing = false;
                        	mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
                    	}                        
                    }
        		}, HOMECLOUD_STATUS_TIMEOUT);
                

                // Clears both flags right away so the drawer entry can be clicked again and can
                // take the direct-entry shortcut.
                mIsTimeout=false;
                mIsRefreshing = false;
                mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
				
				if((serviceState == 2) ||
						(serviceState == 1)){					
					enterHomeCloud();
					if (contentLV != null) {
						if (mCloudContentAdapter != null) {
							mCloudContentAdapter.changeCursor(null);
						}
						// Lists only the folders that belong to the selected device's user name,
						// unlike the unfiltered query used for messages 103 and 1001.
						mCloudContentAdapter = new CloudContentAdapter(
								mActivity,
								CfsUtils.getAllFoldersByUser(
										mActivity,
										6,
										list.get(0)+"@asuscloud.com"),
								true, false);
						contentLV.setAdapter(mCloudContentAdapter);
					}
                    
					showProgressDialog();
				}
                
			} else if (list != null && list.size() == 0) {
				// no HomeCloud device at this account
				MusicUtils.setIntPref(mActivity, "HomeCloudServerStatus", -1);
				mIsTimeout=false;
				mIsRefreshing = false;
				Toast.makeText(mActivity, R.string.no_available_homecloud_devices, Toast.LENGTH_SHORT).show();
				mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
				new Handler().postDelayed(new Runnable(){        
                    @Override
                    public void run() {                 
                        if(System.currentTimeMillis() - mLastRefreshTime >= HOMECLOUD_STATUS_TIMEOUT){
                           mIsTimeout=true;
                           mIsRefreshing = false;
                           mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
                        }
                    }
				    }, HOMECLOUD_STATUS_TIMEOUT);
			}
			break;
		case 1001:
			Log.v("Morgan","DATABASE_CHANGED");
			// Rebuilds the list from all type-6 folders; an exception during the rebuild is caught
			// and ignored.
			try{
				if (mCloudContentAdapter != null) {
					mCloudContentAdapter.changeCursor(null);
				}
				mCloudContentAdapter = new CloudContentAdapter(mActivity,
						CfsUtils.getAllFolders(mActivity, 6),
						true, false);
				contentLV.setAdapter(mCloudContentAdapter);
			}catch(Exception e){
				
			}
			break;
		}
		return false;
	}

	/**
	 * Detaching the cursor clears stale rows while loading, and removing the empty view keeps
	 * empty text from showing under the progress bar.
	 */
	private void showProgressDialog() {
		mCommunicator.setProgressBar(true);
		if (mCloudContentAdapter != null) {
			mCloudContentAdapter.changeCursor(null);
			mCloudContentAdapter.notifyDataSetChanged();
		}
		if (contentLV != null && mEmptyText != null) {
	        mEmptyText.setText("");
	        contentLV.setEmptyView(null);	        
		}
	}

	private void hideProgressDialog() {
		mCommunicator.setProgressBar(false);
		if (mActivity != null) {
			setEmptyMessage(mActivity.getString(R.string.empty_songs_message));
		}
	}

	private void setEmptyMessage(String message) {
		// The message is applied only when the list has no child views, so rows that are already
		// showing are never covered by the empty view.
		if (contentLV != null && contentLV.getChildCount() == 0
				&& mEmptyText != null) {
			mEmptyText.setText(message);
	        contentLV.setEmptyView(mEmptyView);
		}
	}

	/**
	 * Unlike refreshHomeCloudStatus, it neither sets mIsRefreshing nor posts a timeout runnable.
	 * It only binds with command 10007 and stamps the time that the expiry runnables measure from.
	 */
	public void refresh() {
		mCFSCommand = 10007;
		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		
		CfsUtils.doBindService(mActivity, mClientMessenger);
		mLastRefreshTime=System.currentTimeMillis();
		showProgressDialog();
	}
	
	/**
	 * Static, so every instance reads the same value. True means the stored server status is too
	 * old for the click shortcut.
	 */
	public static boolean mIsTimeout=true;
	private long mLastRefreshTime;
	/**
	 * True from the start of a status check until a reply, a failure or the timeout; while it is
	 * set, clicks on the drawer entry are ignored.
	 */
	public static boolean mIsRefreshing=false;
	/**
	 * 60 * 1000 = 60000 ms, used both as the runnable delay and as the age at which a check counts
	 * as expired.
	 */
	private final int HOMECLOUD_STATUS_TIMEOUT = 60 * 1000; //1 minute
	private final int CONNECT_TIMEOUT = 60 * 1000;             //1 minute

}
