/*
 * Shows the folders of one Google Drive account as a list in the music app's content frame, and
 * opens a tapped folder in CloudContentActivity. initContent builds the drawer entry whose click
 * swaps this fragment in. onCreateView loads the account's saved token, checks it with
 * checkTokenTask, and then calls refresh, which either asks the cloud service for a new token or
 * binds the service to fetch folders. Once bound, ClientHandler sends whichever command
 * mCFSCommand holds; accepted replies are handled in place or forwarded to mMainHandler, which is
 * this fragment's handleMessage, and the service is then normally unbound. The folder list is
 * rebuilt from CfsUtils.getAllFoldersByUser after a folder reply, a provider change, a new token
 * or a passed token check.
 */
package com.teltario.music.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.teltario.music.SharedPreferencesCompat;
import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.cfs.CloudContentAdapter;
import com.teltario.music.cfs.dataprovider.DataContentObserver;
import com.teltario.music.cfs.dataprovider.FolderItem;
import com.teltario.music.drawer.ContentListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveFragment extends BaseFragment implements Handler.Callback, CfsUtils.CloudTypes,
MusicUtils.Defs {

	public static final String EXTRA_TOKENPAIR = "extra_token_pair";
	private static String mAuthTokenType = "oauth2: https://www.googleapis.com/auth/drive";
	private static String mAccountType = "com.google";
	/**
	 * Static, so it is shared by every instance; initContent always overwrites it, while onAttach
	 * only fills it when still null.
	 */
	private static Activity mActivity = null;
	/**
	 * Static cached token for the current account; null makes refresh request a new token, and
	 * checkTokenTask sets it back to null when the check fails.
	 */
	private static String mToken = null;
	private Messenger mClientMessenger;
	/**
	 * Overwritten by every message ClientHandler receives, including the 109 connect message.
	 */
	private ResponseModel mResponseModel;

	private Handler mMainHandler;
	private SharedPreferences mPreferences;
	private String mCurrentFolderName;
	private int mCurrentFolderId = -1;

	private boolean mIsLogedIn = false;
	private View mEmptyView;

	public String mAccountName = "";
	private ListView contentLV = null;
	CloudContentAdapter mCloudContentAdapter;
	
	ArrayList<Integer> mSelectedListFileId;
	ArrayList<Integer> mUpdateListFileId;

	DataContentObserver mObserver;
	/**
	 * Set when refresh asks for a token, so the 20018 reply goes on to load folders instead of
	 * unbinding.
	 */
	boolean mIsQueryMedia = false;
	
	/**
	 * Command to send once the service reports 109; -1 means none, and it is reset after each
	 * handled reply.
	 */
	private int mCFSCommand = -1;

	public GoogleDriveFragment() {
		super();
	}

	/**
	 * Returns a one-element list holding the drawer entry for this account; the activity must
	 * implement Communicator or the cast throws ClassCastException.
	 */
	public ArrayList<ListElement> initContent(final Activity activity,
			String accountName) {
		// Only fills the account name while it still holds its initial empty value, so later calls
		// keep the first account.
		if (mAccountName == "" && accountName != null) {
			mAccountName = accountName;
		}
		mActivity = activity;
		mCommunicator = (Communicator) activity;

		final String stGoogleDrive = activity.getResources().getString(
				R.string.google_drive);
		ArrayList<ListElement> elements = new ArrayList<ListElement>();

		final ContentListElement element = new ContentListElement();
		element.setSubTitle(MusicUtils.getCloudAccountStr(mAccountName));
		element.setData(mAccountName);
		element.setTitle(stGoogleDrive);
		element.setIconResource(R.drawable.asus_music_drawer_cloud_googledrive);

		element.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens on click when streaming is not allowed.
				if (MusicUtils.checkStreamAbility(mActivity)) {
					mActivity
							.getFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame,
									GoogleDriveFragment.this,
									"GoogleDrive_MUSIC")
							.commitAllowingStateLoss();
					// The element's data is the account name stored above, so a click re-selects
					// that account.
					if (element.getData() != null) {
						mAccountName = (String) element.getData();
					}
					mCommunicator.closeDrawer();
					mCommunicator.upDateTitle(element.getTitle());
					mCommunicator.setDrawerViewSelected(element.getId());
					mCommunicator.updateMode(27);
				}
			}
		});

		elements.add(element);
		return elements;

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mActivity == null) {
			mActivity = activity;
		}
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Both handlers are created here, so the service callbacks and mMainHandler exist before
		// onCreateView can bind the service.
		mMainHandler = new Handler(this);
		mClientMessenger = new Messenger(new ClientHandler());
	}
	
	// register database change listener
	private void registerContentObservers() {
		// Unregistering first keeps repeated onResume calls from stacking observers on the same
		// URI.
		unRegisterContentObservers();
		mObserver = new DataContentObserver(mMainHandler);
		final ContentResolver resolver = mActivity.getContentResolver();
		resolver.registerContentObserver(
				DataProviderConstants.ContentUri.FILE_LIST, true, mObserver);
	}

	// unregister database change listener
	private void unRegisterContentObservers() {
		if (mObserver != null) {
			mActivity.getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.media_picker_fragment,
				container, false);
		mEmptyView = v.findViewById(R.id.empty_notifycation);
		v.setVisibility(View.VISIBLE);
		contentLV = (ListView) v.findViewById(android.R.id.list);
		contentLV.setDividerHeight(0);
		
		contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Taps only navigate when the adapter lists folders; the tapped folder id is kept
				// for the 20014 reply.
				if (mCloudContentAdapter.isFolder()) {
					if (MusicUtils.checkStreamAbility(mActivity)) {
						FolderItem item = (FolderItem) mCloudContentAdapter.getItem(pos);
						mCurrentFolderId = item.getID();
						showDetails(mCurrentFolderId, item.getName());
					}
				}
			}
		});

		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		CfsUtils.setSelectedAccount(mAccountName);
		mIsLogedIn = true;
		
		// Tokens are stored per account, keyed by account name, in the package-named preferences
		// that the 20018 reply writes.
		SharedPreferences mTokenPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        mToken = mTokenPreferences.getString(mAccountName, null);
        // A saved token is verified off the main thread first; with none, refresh goes straight to
        // requesting one.
        if (mToken != null) {
            showProgressDialog();
            new checkTokenTask().execute(mToken);
        } else {
            refresh();
        }

		return v;
	}

	private void showDetails(int folderId, String folderName) {
		if (mActivity != null) {
			// Passes an empty string when no token is cached; the result comes back under request
			// code 20.
			Intent intent = new Intent(mActivity, CloudContentActivity.class);
			intent.setAction(Intent.ACTION_PICK);
			intent.putExtra("folder_Id", folderId);
			intent.putExtra("folder_name", folderName);
			intent.putExtra("token", mToken != null? mToken:"");
			intent.putExtra("cloud_type", 2);
			intent.putExtra("folder_name", folderName);
			intent.putExtra("isPickMode", isPickMode);
			mActivity.startActivityForResult(intent,
					20);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterContentObservers();
		// The cursor is closed before the adapter is detached, so the observer and the service are
		// released along with it.
		if (mCloudContentAdapter != null) {
			Cursor cursor = mCloudContentAdapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
			mCloudContentAdapter.changeCursor(null);
			mCloudContentAdapter.swapCursor(null);
		}
		CfsUtils.doUnBindService(mActivity);
		contentLV.setAdapter(null);
		mCloudContentAdapter = null;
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
		// When the account is no longer logged in, the fragment falls back to the album browser
		// and marks the device entry in the drawer.
		if (LogedList.size() == 0 || !LogedList.contains(mAccountName)) {
			mActivity
					.getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, new AlbumBrowserFragment(),
							"AlbumBrowserFragment")
					.commitAllowingStateLoss();
			mCommunicator.setDrawerViewSelected(mActivity
					.getString(R.string.my_device));
		}
	}

	private ResponseModel getResponseModel(Message msg) {
		final Bundle data = msg.getData();
		// The class loader must be set before getParcelable, or the Bundle cannot rebuild the
		// ResponseModel class.
		data.setClassLoader(ResponseModel.class.getClassLoader());
		ResponseModel model = data
				.getParcelable("responsemodel");
		return model;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false in every case, so Handler also runs its own handleMessage after this one.
		switch (msg.what) {
		// Sent by ClientHandler for a 20003 reply: it rebuilds the adapter from the provider's
		// folders for this account and ends the progress state.
		case 103:
			if (mCloudContentAdapter != null) {
				mCloudContentAdapter.changeCursor(null);
			}
			mCloudContentAdapter = new CloudContentAdapter(mActivity,
					CfsUtils.getAllFoldersByUser(mActivity, 2,
							mAccountName), true, false);
			contentLV.setAdapter(mCloudContentAdapter);
			hideProgressDialog();
			break;
		// Same rebuild on a provider change, but the progress stays as it is, and any exception,
		// such as the list already being torn down, is ignored.
		case 1001:
			Log.v("Robin","DATABASE_CHANGED");
			try {
				if (mCloudContentAdapter != null) {
					mCloudContentAdapter.changeCursor(null);
				}
				mCloudContentAdapter = new CloudContentAdapter(mActivity,
						CfsUtils.getAllFoldersByUser(mActivity, 2,
								mAccountName), true, false);
				contentLV.setAdapter(mCloudContentAdapter);
			} catch (Exception e) {
				// the list may already be gone; skip this refresh
			}
			break;
		// Sent for a 20005 reply carrying the login flag read from the reply's data.
		case 104:
			boolean isLogIn = (Boolean) msg.obj;
			new AlertDialog.Builder(mActivity)
					.setTitle("Is login?").setMessage(" " + isLogIn).create()
					.show();
			break;
		case 101:
			Toast.makeText(mActivity, String.valueOf(msg.obj),
					Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	private void showProgressDialog() {
		mCommunicator.setProgressBar(true);
	}

	private void hideProgressDialog() {
		mCommunicator.setProgressBar(false);
		// The empty notice is attached only when loading ends, so it does not appear while the
		// progress bar runs.
		contentLV.setEmptyView(mEmptyView);
	}

	/**
	 * With no token it requests one; with a token it binds the service so that command 10003 goes
	 * out on connect. Both paths show progress, except when there is no network.
	 */
	public void refresh() {
		CfsUtils.setSelectedAccount(mAccountName);
		if (mToken == null) {
			if (MusicUtils.isNetworkAvailable(mActivity)) {
                mIsQueryMedia = true;
                requestToken();
            } else {
                // Returns before showProgressDialog, leaving an empty list and no pending command.
                hideProgressDialog();
                return;
            }
		} else {
			mCFSCommand = 10003;
			if (mClientMessenger == null) {
				mClientMessenger = new Messenger(new ClientHandler());
			}
			CfsUtils.doBindService(mActivity, mClientMessenger);
		}
		showProgressDialog();
	}
	
	/**
	 * Only stores the command; the 109 message that follows binding is what actually sends it.
	 */
	private void requestToken() {
        mCFSCommand = 10018;
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        CfsUtils.doBindService(mActivity, mClientMessenger);
    }
	@SuppressLint("HandlerLeak")
	public class ClientHandler extends Handler {
		public ClientHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			// Parsed for every message, so a null model silently drops any reply other than 109.
			mResponseModel = getResponseModel(msg);
			// 109: service connected, send the pending command
			if (msg.what == 109) {
				if (mCFSCommand == 10003) {
					CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
							10003);
                } else if (mCFSCommand == 10018) {
                    CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
                            10018);
                }
			} else {
				if (mResponseModel != null) {
					// Only result codes 1 and 5 count as success; any other code hides the
					// progress and is logged, and the service stays bound.
					if (mResponseModel.resultCode == 1
                            || mResponseModel.resultCode == 5) {
						final Bundle data = msg.getData();
						switch (msg.what) {
						case 20001:
							// Service replies are mapped to main-thread messages: 20001 to 100,
							// 20002 to 102, 20003 to 103, and 20005 to 104.
							mMainHandler.sendEmptyMessage(100);
							break;
						case 20002:
							mMainHandler.sendEmptyMessage(102);
							break;
						case 20003:
							mMainHandler.sendEmptyMessage(103);
							break;
						case 20005:
							boolean tag = data
									.getBoolean("accountIsLoginKey");
							Message loginmsg = mMainHandler
									.obtainMessage(104);
							loginmsg.obj = tag;
							loginmsg.sendToTarget();
							break;
						case 20014:
							hideProgressDialog();
							showDetails(mCurrentFolderId, mCurrentFolderName);
							break;
						case 20018:
                            // Caches the new token in the static field and persists it
                            // asynchronously under the account name.
                            mToken = mResponseModel.token;
                            SharedPreferences mTokenPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = mTokenPreferences.edit();
                            ed.putString(mAccountName, mToken);
                            SharedPreferencesCompat.apply(ed);
                            // When refresh requested this token, the cached folders are shown at
                            // once and command 10003 is queued for a new bind. The early return
                            // skips the reset and unbind below, so the pending command survives.
                            if (mIsQueryMedia) {
                                mIsQueryMedia = false;
                                if (mCloudContentAdapter != null) {
                                    mCloudContentAdapter.changeCursor(null);
                                }
                                mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFoldersByUser(mActivity,
                                        2, mAccountName), true, false);
                                contentLV.setAdapter(mCloudContentAdapter);
                                mCFSCommand = 10003;
                                if (mClientMessenger == null) {
                                    mClientMessenger = new Messenger(new ClientHandler());
                                }
                                CfsUtils.doBindService(mActivity, mClientMessenger);
                                return;
                            }
                            break;
						default:
							super.handleMessage(msg);
							break;
						}
						// Each bind serves one command: it is cleared and the service unbound
						// after any other accepted reply.
						mCFSCommand = -1;
						CfsUtils.doUnBindService(mActivity);
					} else {
						hideProgressDialog();
						Log.v("CloudMusic", "error code : "
								+ mResponseModel.resultText + " "
								+ mResponseModel.ErrMsg);
					}
				}
			}
		}
	}

    /**
     * Checks a cached token against Google's public tokeninfo endpoint and feeds the answer into
     * refresh.
     */
    private class checkTokenTask extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection con = null;
			try {
				URL url = new URL("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token="+params[0]);
				con = (HttpURLConnection) url.openConnection();
				int serverCode = con.getResponseCode();
				// Only HTTP 401 marks the token as invalid; any other status, and any URL or IO
				// failure, yields true and keeps the token.
				if (serverCode == 401) {			
					return false;
				} else if (serverCode == 200) {
					return true;
				} else
					return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
		    // A valid result shows the locally stored folders right away, and refresh then binds
		    // with 10003 because mToken is still set. An invalid result clears mToken, so refresh
		    // requests a new token instead.
		    if (result) {
	            if (mCloudContentAdapter != null) {
	                mCloudContentAdapter.changeCursor(null);
	            }
	            mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFoldersByUser(mActivity,
	                    2, mAccountName), true, false);
	            contentLV.setAdapter(mCloudContentAdapter);
	        } else {
                mToken = null;
	        }
	        refresh();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return null;
	}
}
