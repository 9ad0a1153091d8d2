/*
 * Shows the folders of one Baidu cloud account as a list and asks a cloud storage service to
 * rescan them. initContent builds the drawer entry that swaps this fragment into the content
 * frame. onCreateView fills the list from the locally stored folders for cloud type 7, then calls
 * refresh, which records command 10003 and binds the service with mClientMessenger. ClientHandler
 * takes the service replies: it resends the pending command after a token failure, or forwards an
 * accepted reply as a code to mMainHandler, then clears the command and unbinds. onResume
 * re-registers a file-list observer and falls back to the album browser once the account is no
 * longer logged in.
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
 * Acts as its own Handler.Callback: mMainHandler is built on this instance, so every message sent
 * through mMainHandler ends up in handleMessage(Message) below, on the thread that ran onCreate.
 */
public class BaiduFragment extends BaseFragment implements Handler.Callback,
        CfsUtils.CloudTypes, MusicUtils.Defs {

    private ListView contentLV = null;
    private Activity mActivity;
    private Handler mMainHandler;
    private Messenger mClientMessenger;

    private static String mToken = null;
    /**
     * Stays -1 until a folder row is clicked, then holds that folder's ID.
     */
    private int mCurrentFolderId = -1;
    private boolean mIsLogedIn = false;

    /**
     * Defaults to the empty string and is replaced by initContent only when a non-null account is
     * passed; onCreateView hands it to CfsUtils.setSelectedAccount and onResume looks for it among
     * the logged-in accounts.
     */
    public String mAccountName = "";
    private RelativeLayout mProgressDialog;
    private ResponseModel mResponseModel;
    private static final String mAccountType = "com.teltario.account.baidupcs";
    private static final String mAuthTokenType = "com.teltario.service.authentication.bd";
    /**
     * Pending service command: -1 means none, refresh sets 10003, and an accepted reply resets it
     * to -1; ClientHandler reads it to decide what to resend on message 109.
     */
    private int mCFSCommand = -1;
    ArrayList<Integer> mSelectedListFileId;
    CloudContentAdapter mCloudContentAdapter;
    DataContentObserver mObserver;
    private View mEmptyView;

    /**
     * Must run before the fragment is shown: it sets mActivity and mCommunicator, which the click
     * listener, onResume and the progress helpers use, and the cast throws ClassCastException if
     * the activity is not a Communicator. Returns a list with a single drawer entry whose subtitle
     * is built from the account name.
     */
    public ArrayList<ListElement> initContent(Activity a, String accountForReceiver) {
        if(accountForReceiver != null){
            mAccountName = accountForReceiver;
        }
        mActivity = a;
        mCommunicator = (Communicator) a;
        final String stBaidu = a.getResources().getString(
                R.string.baidu);
        ArrayList<ListElement> elements = new ArrayList<ListElement>();
        final ContentListElement element = new ContentListElement();
        element.setSubTitle(MusicUtils.getCloudAccountStr(mAccountName));
        element.setTitle(stBaidu);
        element.setIconResource(R.drawable.asus_music_drawer_cloud_baidu);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When streaming is not possible the click does nothing, so the drawer stays open
                // and the current content stays.
                if (MusicUtils.checkStreamAbility(mActivity)) {
                    mActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, BaiduFragment.this, "Baidu_MUSIC")
                            .commitAllowingStateLoss();
                    mCommunicator.closeDrawer();
                    mCommunicator.upDateTitle(element.getTitle());
                    mCommunicator.setDrawerViewSelected(element
                            .getId());
                    // cloud mode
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
        // Keeps an activity already supplied by initContent and only falls back to the attaching
        // one.
        if (mActivity == null) {
            mActivity = activity;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mMainHandler = new Handler(this);
        // The service sends its replies to this messenger once refresh has handed it over while
        // binding.
        mClientMessenger = new Messenger(new ClientHandler());
    }

    private void registerContentObservers() {
        // Unregistering first stops repeated onResume calls from leaving several observers
        // registered at once.
        unRegisterContentObservers();
        mObserver = new DataContentObserver(mMainHandler);
        // Passing true also reports changes to URIs below FILE_LIST, not only to FILE_LIST itself.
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
            Bundle savedInstanceState)

    {
        View v = inflater.inflate(R.layout.media_picker_fragment,
                container, false);
        mEmptyView = v.findViewById(R.id.empty_notifycation);
        v.setVisibility(View.VISIBLE);
        contentLV = (ListView) v.findViewById(android.R.id.list);
        mProgressDialog = (RelativeLayout) v.findViewById(R.id.cloud_progressroot);

        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // A row opens only when the adapter is in folder mode and streaming is possible;
                // otherwise the click is ignored.
                if(mCloudContentAdapter.isFolder() && MusicUtils.checkStreamAbility(mActivity)){
                    FolderItem item = (FolderItem)mCloudContentAdapter.getItem(pos);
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
        // cloud type 7: Baidu
        mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 7), true, false);
        // The list first shows the folders already stored locally; refresh then asks the service
        // to rescan, and its 103 reply rebuilds the adapter.
        contentLV.setAdapter(mCloudContentAdapter);
        contentLV.setDividerHeight(0);
        refresh();
        return v;
    }

    private void showDetails(int folderId, String folderName) {
        if(mActivity!=null){
            Intent intent = new Intent(mActivity,
                    CloudContentActivity.class);
            // The extras carry the folder, cloud type 7 and the pick-mode flag; any result goes to
            // the host activity under request code 20, not to this fragment.
            intent.setAction("android.intent.action.PICK");
            intent.putExtra("folder_Id", folderId);
            intent.putExtra("folder_name", folderName);
            intent.putExtra("cloud_type", 7);
            intent.putExtra("isPickMode", isPickMode);
            mActivity.startActivityForResult(intent,20);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop observing the provider, close and detach the adapter's cursor,
        // unbind the service, then detach the adapter from the list.
        unRegisterContentObservers();
        if( mCloudContentAdapter!=null){
            if(mCloudContentAdapter.getCursor()!=null){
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

        List<String> LogedList = CfsUtils.getLogedInAccount(mActivity, mAccountType);
        // Either test sends the user away: no account of this type is logged in, or this
        // fragment's account is not among those that are.
        if (LogedList.size() == 0
                || LogedList.contains(mAccountName) == false) {
            // An empty list clears the cloud drawer entries; the on-device album browser then
            // replaces this fragment and the my-device entry is selected.
            mCommunicator.upDateDrawerList(new ArrayList<ListElement>());
            mActivity
                    .getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, new AlbumBrowserFragment(),
                            "AlbumBrowserFragment").commitAllowingStateLoss();
            mCommunicator.setDrawerViewSelected(mActivity
                    .getString(R.string.my_device));
        }
    }

    @SuppressLint("HandlerLeak")
    public class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Parsed for every message, 109 included; a null model on any other code leads to no
            // action at all.
            mResponseModel = getResponseModel(msg);

            // 109: token request failed, resend the pending command
            if (msg.what == 109) {
                // Example: refresh set 10003, so a 109 resends the rescan; once an accepted reply
                // has reset the field to -1, a late 109 resends nothing.
                if (mCFSCommand == 10003) {
                    CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
                            10003);
                } else if (mCFSCommand == 10014) {
                    CfsUtils.getSourceUriById(mAccountType, mAuthTokenType, mClientMessenger,
                            10014, mSelectedListFileId);
                }
            } else if(mResponseModel != null) {
                // Any result code other than 1 or 5 counts as failure: the progress bar is hidden,
                // but mCFSCommand keeps its value and the service stays bound.
                if (mResponseModel.resultCode != 1
                        && mResponseModel.resultCode != 5) {
                    hideProgressDialog();
                    Log.v("CloudMusic", "error code : "+mResponseModel.resultText+" "+mResponseModel.ErrMsg);
                } else {
                    Bundle data = msg.getData();
                    // Example: reply 20003 with result code 1 posts 103 to mMainHandler, which
                    // rebuilds the folder list and hides the progress bar, while this handler
                    // clears the pending command and unbinds.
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
                            Message loginmsg = mMainHandler.obtainMessage(104);
                            loginmsg.obj = tag;
                            loginmsg.sendToTarget();
                            break;
                        default:
                            super.handleMessage(msg);
                    }
                    // Runs after every accepted reply, including one that falls to the default
                    // case.
                    mCFSCommand = -1;
                    CfsUtils.doUnBindService(mActivity);
                }
            }
        }
    }

    private ResponseModel getResponseModel(Message msg) {
        Bundle data = msg.getData();
        // A bundle from another process is unparceled with a class loader that may not know
        // ResponseModel, so the app's loader is set before getParcelable.
        data.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel model = (ResponseModel) (data
                .getParcelable("responsemodel"));
        return model;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the plain Handler run its own handleMessage, which does nothing, so
        // the switch below is the whole handling.
        switch (msg.what) {
            case 101:
                Toast.makeText(mActivity, String.valueOf(msg.obj),
                        Toast.LENGTH_LONG).show();
                break;
            case 103:
                // The new adapter is set on the list before the old one's cursor is dropped, so
                // the list is never left holding an adapter without data.
                CloudContentAdapter oldAdapter = mCloudContentAdapter;
                mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 7), true, false);
                contentLV.setAdapter(mCloudContentAdapter);
                if (oldAdapter != null) {
                    oldAdapter.changeCursor(null);
                }
                hideProgressDialog();
                break;
            case 1001:
                Log.v("Eli", "DATABASE_CHANGED");
                // Same rebuild as 103 but the progress bar is left as it is; if the folder query
                // or the adapter constructor throws, the previous adapter stays in place.
                try{
                    CloudContentAdapter previousAdapter = mCloudContentAdapter;
                    mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 7), true, false);
                    contentLV.setAdapter(mCloudContentAdapter);
                    if (previousAdapter != null) {
                        previousAdapter.changeCursor(null);
                    }
                } catch(Exception e){
                    // refresh is best effort
                }
                break;
            case 104:
                // ClientHandler posts 104 with a boxed boolean taken from the 20005 reply's
                // bundle.
                boolean isLogIn = (Boolean) msg.obj;
                new AlertDialog.Builder(mActivity)
                        .setTitle("Is login?")
                        .setMessage(" " + isLogIn)
                        .create().show();
                break;
        }
        return false;
    }

    private void showProgressDialog() {
        mCommunicator.setProgressBar(true);
    }

    private void hideProgressDialog() {
        mCommunicator.setProgressBar(false);
        // The empty notice is attached only here, so it cannot appear while the first scan is
        // still running.
        contentLV.setEmptyView(mEmptyView);
    }

    public void refresh() {
        // 10003: rescan music
        mCFSCommand = 10003;
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        // Binding hands mClientMessenger to the service; ClientHandler unbinds again after an
        // accepted reply.
        CfsUtils.doBindService(mActivity, mClientMessenger);
        showProgressDialog();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns null, so no object is kept for this fragment.
        return null;
    }
}
