/*
 * Provides the drawer entry and the list screen for music folders of cloud type 5, driven by a
 * bound cloud-storage service. initContent builds the drawer element that swaps this fragment in.
 * onCreateView shows the folders already in the provider and calls refresh, which records a
 * pending command and binds the service. When the service reports that it is bound (message 109),
 * ClientHandler sends the pending command, and successful replies are forwarded as codes to
 * mMainHandler, whose handleMessage rebuilds the adapter on the main thread and hides the progress
 * bar. onResume re-registers a content observer and switches to the album browser if the account
 * is no longer logged in.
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
import android.widget.RelativeLayout;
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

/**
 * Serves both as the Handler.Callback of mMainHandler and as the fragment shown in the content
 * frame.
 */
public class AWSFragment extends BaseFragment implements Handler.Callback,
        CfsUtils.CloudTypes, MusicUtils.Defs {
    /**
     * Account and token types passed to the CfsUtils command calls and to the logged-in account
     * check in onResume.
     */
    private static String mAccountType = "com.teltario.account.asusservice";
    private static String mAuthTokenType = "com.teltario.asusservice.aws";

    private static String mToken = null;
    private ListView contentLV = null;
    private Activity mActivity;
    /**
     * Set from the tapped folder just before that folder's detail screen opens.
     */
    private int mCurrentFolderId = -1;
    CloudContentAdapter mCloudContentAdapter;
    private Messenger mClientMessenger;
    DataContentObserver mObserver;
    private Handler mMainHandler;
    private boolean mIsLogedIn = false;
    public String mAccountName = "";
    private View mEmptyView;
    private RelativeLayout mProgressDialog;
    /**
     * The command to send once the service reports it is bound; refresh sets it to 10003, and a
     * successful reply resets it to -1.
     */
    private int mCFSCommand = -1;
    ArrayList<Integer> mSelectedListFileId;
    private ResponseModel mResponseModel;

    /**
     * Can run before the fragment is attached, so it stores the activity and casts it to the
     * Communicator itself; a null account keeps the previous account name.
     */
    public ArrayList<ListElement> initContent(Activity activity, String account) {
        if (account != null) {
            mAccountName = account;
        }
        mActivity = activity;
        mCommunicator = (BaseFragment.Communicator) activity;
        String stAWS = activity.getResources().getString(R.string.aws);
        ArrayList<ListElement> elements = new ArrayList<ListElement>();
        final ContentListElement element = new ContentListElement();
        element.setSubTitle(MusicUtils.getCloudAccountStr(mAccountName));
        element.setTitle(stAWS);
        element.setIconResource(R.drawable.asus_music_drawer_cloud_asusstorage);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless checkStreamAbility allows streaming.
                if (MusicUtils.checkStreamAbility(mActivity)) {
                    mActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, AWSFragment.this, "AWS_MUSIC")
                            .commitAllowingStateLoss();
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps an activity that initContent already set.
        if (mActivity == null) {
            mActivity = activity;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("Morgan", "AWS onCreate");
        // mMainHandler delivers UI work to handleMessage below on this thread; the messenger wraps
        // a ClientHandler that receives the service's replies.
        mMainHandler = new Handler(this);
        mClientMessenger = new Messenger(new ClientHandler());
    }

    private void registerContentObservers() {
        // Removing any previous observer first keeps repeated onResume calls from stacking
        // registrations.
        unRegisterContentObservers();
        mObserver = new DataContentObserver(mMainHandler);
        // Watches the file-list URI and its descendants; the observer is given mMainHandler.
        mActivity.getContentResolver().registerContentObserver(
                DataProviderConstants.ContentUri.FILE_LIST, true, mObserver);
    }

    private void unRegisterContentObservers() {
        if (mObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.media_picker_fragment, container, false);
        mEmptyView = v.findViewById(R.id.empty_notifycation);
        v.setVisibility(View.VISIBLE);
        contentLV = (ListView) v.findViewById(android.R.id.list);
        mProgressDialog = (RelativeLayout) v.findViewById(R.id.cloud_progressroot);

        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Taps act only when the adapter lists folders and streaming is allowed; they open
                // the tapped folder's detail screen.
                if (mCloudContentAdapter.isFolder()) {
                    if (MusicUtils.checkStreamAbility(mActivity)) {
                        FolderItem item = (FolderItem) mCloudContentAdapter
                                .getItem(pos);
                        mCurrentFolderId = item.getID();
                        showDetails(mCurrentFolderId, item.getName());
                    }
                }
            }
        });

        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        // Makes this account the one CfsUtils works with and marks the fragment as logged in
        // before loading.
        CfsUtils.setSelectedAccount(mAccountName);
        mIsLogedIn = true;

        // Shows the folders already stored in the provider at once; refresh then asks the service
        // for a fresh list.
        mCloudContentAdapter = new CloudContentAdapter(mActivity,
                CfsUtils.getAllFolders(mActivity, 5), true, false);
        contentLV.setDividerHeight(0);
        contentLV.setAdapter(mCloudContentAdapter);
        refresh();
        return v;
    }

    private void showDetails(int folderId, String folder_name) {
        if (mActivity != null) {
            // Opens the folder in a pick-action screen with request code 20, passing its ID, its
            // name, cloud type 5 and the pick-mode flag.
            Intent intent = new Intent(mActivity, CloudContentActivity.class);
            intent.setAction(Intent.ACTION_PICK);
            Bundle bundle = new Bundle();
            bundle.putInt("folder_Id", folderId);
            bundle.putString("folder_name", folder_name);
            bundle.putInt("cloud_type", 5);
            bundle.putBoolean("isPickMode", isPickMode);
            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent, 20);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterContentObservers();

        // Closes and detaches the current cursor before unbinding, so the adapter holds no open
        // cursor once the fragment is gone.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        registerContentObservers();
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        // If the account is missing from the logged-in list, the drawer list is emptied and the
        // album browser replaces this fragment, with the device entry selected.
        List<String> LogedList = CfsUtils.getLogedInAccount(mActivity, mAccountType);
        if (LogedList.size() == 0 || !LogedList.contains(mAccountName)) {
            List<ListElement> list = new ArrayList<ListElement>();
            mCommunicator.upDateDrawerList(list);
            mActivity.getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new AlbumBrowserFragment(), "AlbumBrowserFragment")
                    .commitAllowingStateLoss();
            mCommunicator.setDrawerViewSelected(mActivity.getString(R.string.my_device));
        }
    }

    @SuppressLint("HandlerLeak")
    public class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Parsed for every message, so mResponseModel always holds the latest reply's model,
            // which may be null.
            mResponseModel = getResponseModel(msg);
            Log.d("Morgan", "ClientHandler recv msg = " + msg.what);
            // 109: the cloud service is bound, send the pending command
            if (msg.what == 109) {
                // Only the pending command is sent; when mCFSCommand is -1, a bind notice does
                // nothing.
                if (mCFSCommand == 10003) {
                    CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
                            10003);
                } else if (mCFSCommand == 10014) {
                    CfsUtils.getSourceUriById(mAccountType, mAuthTokenType, mClientMessenger,
                            10014, mSelectedListFileId);
                }
            } else if (mResponseModel != null) {

                // Result codes 1 and 5 count as success; any other code hides the progress bar and
                // logs the error text.
                if (mResponseModel.resultCode == 1 || mResponseModel.resultCode == 5) {
                    Bundle data = msg.getData();
                    // Each reply is mapped to a main-handler code: 20003 to 103 (reload the list),
                    // 20001 to 100, 20002 to 102, and 20005 to 104, which carries the login flag.
                    switch (msg.what) {
                        case 20003: {
                            Log.d("Morgan", "MSG_CFS_PROVIDER_RESPONE_MUSIC");
                            mMainHandler.sendEmptyMessage(103);
                            break;
                        }
                        case 20001: {
                            mMainHandler.sendEmptyMessage(100);
                            break;
                        }
                        case 20002: {
                            mMainHandler.sendEmptyMessage(102);
                            break;
                        }
                        case 20005: {
                            boolean tag = data
                                    .getBoolean("accountIsLoginKey");
                            Message loginmsg = mMainHandler.obtainMessage(104);
                            loginmsg.obj = tag;
                            loginmsg.sendToTarget();
                            break;
                        }
                        default: {
                            super.handleMessage(msg);
                        }
                    }
                    // After a successful reply, the pending command is cleared and the service
                    // unbound, so the next refresh binds again.
                    mCFSCommand = -1;
                    CfsUtils.doUnBindService(mActivity);
                } else {
                    hideProgressDialog();
                    Log.v("CloudMusic", "error code : " + mResponseModel.resultText + " " + mResponseModel.ErrMsg);
                }
            }
        }
    }

    /**
     * The bundle needs the ResponseModel class loader before the parcelable under responsemodel
     * can be read; a missing entry gives null.
     */
    private ResponseModel getResponseModel(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel model = data.getParcelable("responsemodel");
        return model;
    }

    /**
     * Returns false for every code, so the Handler's own handleMessage runs as well; for a plain
     * Handler that does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                Toast.makeText(mActivity, String.valueOf(msg.obj),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 103: {
                Log.d("Morgan", "MSG_FINISH_LOAD_AUDIO");
                // Detaches the old adapter's cursor before a new adapter is built from the
                // refreshed provider data.
                if (mCloudContentAdapter != null) {
                    mCloudContentAdapter.changeCursor(null);
                }
                mCloudContentAdapter = new CloudContentAdapter(mActivity,
                        CfsUtils.getAllFolders(mActivity, 5), true,
                        false);
                contentLV.setAdapter(mCloudContentAdapter);

                // The load has finished: hide the progress bar and let the empty view appear if no
                // folders came back.
                hideProgressDialog();
                break;
            }
            case 104: {
                boolean isLogIn = (Boolean) msg.obj;
                new AlertDialog.Builder(mActivity)
                        .setTitle("Is login?")
                        .setMessage(" " + isLogIn).create().show();
                break;
            }
            // The same rebuild as 103 but without touching the progress bar; any failure is
            // ignored.
            case 1001: {
                Log.v("Quinn", "DATABASE_CHANGED");
                try {
                    if (mCloudContentAdapter != null) {
                        mCloudContentAdapter.changeCursor(null);
                    }
                    mCloudContentAdapter = new CloudContentAdapter(mActivity,
                            CfsUtils.getAllFolders(mActivity, 5), true,
                            false);
                    contentLV.setAdapter(mCloudContentAdapter);
                } catch (Exception e) {
                }
                break;
            }
        }
        return false;
    }

    private void showProgressDialog() {
        mCommunicator.setProgressBar(true);
    }

    /**
     * The empty view is attached only here, so an empty list shows its notice only after a load
     * ends or fails, not while it is still running.
     */
    private void hideProgressDialog() {
        mCommunicator.setProgressBar(false);
        contentLV.setEmptyView(mEmptyView);
    }

    public void refresh() {
        // Records the command first; ClientHandler sends it when message 109 arrives after
        // binding.
        mCFSCommand = 10003;
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        CfsUtils.doBindService(mActivity, mClientMessenger);
        showProgressDialog();
    }

    /**
     * Keeps nothing across configuration changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return null;
    }
}
