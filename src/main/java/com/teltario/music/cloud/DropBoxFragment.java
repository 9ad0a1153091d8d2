/*
 * Shows the folders of one Dropbox account as a list and asks a cloud storage service to rescan
 * them. initContent builds the drawer entry that puts this fragment in the content frame.
 * onCreateView loads the locally stored folders for cloud type 3 and calls refresh, which records
 * command 10003 and binds the service with mClientMessenger. ClientHandler resends the pending
 * command after a token failure, or turns an accepted reply into a code for mMainHandler (or, for
 * 20014, opens a folder directly), then clears the command and unbinds. onResume re-registers a
 * file-list observer and returns to the album browser when the account is no longer logged in.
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

/**
 * Serves as the callback of mMainHandler, so every message sent through that handler is processed
 * by handleMessage(Message) below on the thread that ran onCreate.
 */
public class DropBoxFragment extends BaseFragment implements Handler.Callback,
        CfsUtils.CloudTypes, MusicUtils.Defs {

    /**
     * Log tag used when the service reports an error result.
     */
    private String TAG = "DropBoxFragment";

    private ListView contentLV = null;
    private Activity mActivity;
    private Handler mMainHandler;
    private Messenger mClientMessenger;

    /**
     * -1 until a folder row is clicked or showDetails runs; it holds the clicked folder's ID only
     * in between.
     */
    private int mCurrentFolderId = -1;
    private String mCurrentFolderName;
    private boolean mIsLogedIn = false;

    /**
     * Starts as the empty string and changes only when initContent receives a non-null account; it
     * selects the account for CfsUtils and is checked against the logged-in list in onResume.
     */
    public String mAccountName = "";
    private ResponseModel mResponseModel;
    private static final String mAccountType = "com.dropbox.android.account";
    private static final String mAuthTokenType = "com.teltario.service.authentication.dbx";
    /**
     * -1 when no command is pending; refresh sets 10003 and an accepted reply sets it back to -1,
     * and a 109 reply resends whatever it holds.
     */
    private int mCFSCommand = -1;
    private static String mToken = null;
    ArrayList<Integer> mSelectedListFileId;
    CloudContentAdapter mCloudContentAdapter;
    DataContentObserver mObserver;
    private View mEmptyView;

    /**
     * Sets mActivity and mCommunicator before the fragment is shown, which the click listener,
     * onResume and the progress helpers depend on; the cast fails with ClassCastException for an
     * activity that is not a Communicator. Returns one drawer entry whose subtitle comes from the
     * account name.
     */
    public ArrayList<ListElement> initContent(Activity a, String accountForReceiver) {
        if(accountForReceiver != null){
            mAccountName = accountForReceiver;
        }
        mActivity = a;
        mCommunicator = (Communicator) a;
        final String stDropBox = a.getResources().getString(
                R.string.drop_box);
        ArrayList<ListElement> elements = new ArrayList<ListElement>();
        final ContentListElement element = new ContentListElement();
        element.setSubTitle(MusicUtils.getCloudAccountStr(mAccountName));
        element.setTitle(stDropBox);
        element.setIconResource(R.drawable.asus_music_drawer_cloud_dropbox);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without streaming ability the click is ignored, leaving the drawer open and the
                // content unchanged.
                if (MusicUtils.checkStreamAbility(mActivity)) {
                    mActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, DropBoxFragment.this, "DropBox_MUSIC")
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
        // An activity given earlier through initContent takes precedence over the attaching one.
        if (mActivity == null) {
            mActivity = activity;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mMainHandler = new Handler(this);
        // Handed to the service during refresh so its replies reach ClientHandler.
        mClientMessenger = new Messenger(new ClientHandler());
    }

    private void registerContentObservers() {
        // Removing the previous observer first keeps each onResume from adding another
        // registration.
        unRegisterContentObservers();
        mObserver = new DataContentObserver(mMainHandler);
        // With notifyForDescendants true, changes under child URIs of FILE_LIST are reported as
        // well.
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

        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Only folder-mode rows open, and only when streaming is possible; other clicks do
                // nothing.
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
        // cloud type 3: Dropbox
        mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 3), true, false);
        // Stored folders are shown at once; refresh then requests a rescan whose 103 reply
        // replaces this adapter.
        contentLV.setAdapter(mCloudContentAdapter);
        contentLV.setDividerHeight(0);
        refresh();
        return v;
    }

    /**
     * Example: clicking a row with ID 42 sets mCurrentFolderId to 42 and calls this with 42; the
     * field is reset to -1 here, but the intent still carries 42 from the parameter.
     */
    private void showDetails(int folderId, String folderName) {
        Log.d("Dana", "showDetails mActivity");
        if(mActivity!=null){
            mCurrentFolderId = -1;
            Intent intent = new Intent(mActivity,
                    CloudContentActivity.class);
            intent.setAction("android.intent.action.PICK");
            intent.putExtra("folder_Id", folderId);
            intent.putExtra("folder_name", folderName);
            // Cloud type 3 and the pick-mode flag travel with the folder; the host activity
            // receives any result under request code 20.
            intent.putExtra("cloud_type", 3);
            intent.putExtra("isPickMode", isPickMode);
            mActivity.startActivityForResult(intent,20);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown stops observing the provider, closes and detaches the adapter's cursor, unbinds
        // the service and finally detaches the adapter from the list.
        unRegisterContentObservers();
        if( mCloudContentAdapter!=null){
            if(mCloudContentAdapter.getCursor()!=null){
                mCloudContentAdapter.getCursor().close();
            }
            mCloudContentAdapter.changeCursor(null);
            mCloudContentAdapter.swapCursor(null);
        }
        CfsUtils.doUnBindService(mActivity);
        mCloudContentAdapter.swapCursor(null);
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
        // Leaves this screen when no account of this type is logged in or when this fragment's
        // account is not among them.
        if (LogedList.size() == 0
                || LogedList.contains(mAccountName) == false) {
            // The drawer is cleared, the on-device album browser replaces this fragment, and the
            // my-device entry is selected.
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
            // Parsed even for 109; the other branches below test the stored model.
            mResponseModel = getResponseModel(msg);
            Log.d("Dana", "msg.what = " + msg.what);
            // 109: token request failed, resend the pending command
            if (msg.what == 109) {
                Log.d("Dana", "mCFSCommand = " + mCFSCommand);
                // Example: after refresh, a 109 resends the 10003 rescan; after an accepted reply
                // has reset the field to -1, a 109 resends nothing.
                if (mCFSCommand == 10003) {
                    CfsUtils.sendCommand(mAccountType, mAuthTokenType, mClientMessenger,
                            10003);
                } else if (mCFSCommand == 10014) {
                    CfsUtils.getSourceUriById(mAccountType, mAuthTokenType, mClientMessenger,
                            10014, mSelectedListFileId);
                }
            } else if(mResponseModel == null) {
                Log.d("Dana","response model = null");
            } else if (mResponseModel.resultCode != 1
                    && mResponseModel.resultCode != 5) {
                hideProgressDialog();
                Log.v(TAG, "error code : "+mResponseModel.resultText+" "+mResponseModel.ErrMsg);
            } else {
                Bundle data = msg.getData();
                // Example: reply 20003 with result code 1 posts 103, so mMainHandler rebuilds the
                // folder list and hides the progress bar; this handler then clears the command and
                // unbinds.
                switch (msg.what) {
                    case 20001:
                        mMainHandler.sendEmptyMessage(100);
                        break;
                    case 20002:
                        mMainHandler.sendEmptyMessage(102);
                        break;
                    case 20003:
                        Log.d("Dana", "MSG_CFS_PROVIDER_RESPONE_MUSIC");
                        mMainHandler.sendEmptyMessage(103);
                        break;

                    case 20005:
                        boolean tag = data.getBoolean("accountIsLoginKey");
                        Message loginmsg = mMainHandler.obtainMessage(104);
                        loginmsg.obj = tag;
                        loginmsg.sendToTarget();
                        break;
                    case 20014:
                        Log.d("Dana", "MSG_CFS_PROVIDER_RESPONE_URI");
                        hideProgressDialog();
                        // Opens the detail screen with the folder ID and name the fields hold when
                        // this reply arrives.
                        showDetails(mCurrentFolderId, mCurrentFolderName);
                        break;
                    default:
                        super.handleMessage(msg);
                }
                // Reached after every accepted reply, including ones handled by the default case.
                mCFSCommand = -1;
                CfsUtils.doUnBindService(mActivity);
            }
        }
    }

    private ResponseModel getResponseModel(Message msg) {
        Bundle data = msg.getData();
        // The app's class loader must be set so the bundle can unparcel ResponseModel, which the
        // default loader of a cross-process bundle may not find.
        data.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel model = (ResponseModel) (data
                .getParcelable("responsemodel"));
        return model;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false passes the message on to the plain Handler's own handleMessage, which
        // does nothing here.
        switch (msg.what) {
            case 101:
                Toast.makeText(mActivity, String.valueOf(msg.obj),
                        Toast.LENGTH_LONG).show();
                break;
            case 103:
                // The current adapter loses its cursor first, then the new adapter is built and
                // set on the list.
                closeAdapterCursor();
                mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 3), true, false);
                contentLV.setAdapter(mCloudContentAdapter);
                hideProgressDialog();
                break;
            case 1001:
                Log.v("Eli", "DATABASE_CHANGED");
                try{
                    // Rebuilds like 103 without touching the progress bar; an exception from the
                    // folder query or adapter constructor is swallowed.
                    closeAdapterCursor();
                    mCloudContentAdapter = new CloudContentAdapter(mActivity, CfsUtils.getAllFolders(mActivity, 3), true, false);
                    contentLV.setAdapter(mCloudContentAdapter);
                } catch(Exception e){
                    // refresh is best effort
                }
                break;
            case 104:
                // The boxed boolean comes from the 20005 reply in ClientHandler.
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

    private void closeAdapterCursor() {
        // Does nothing when no adapter exists yet; otherwise changeCursor(null) releases its
        // cursor.
        if (mCloudContentAdapter != null) {
            mCloudContentAdapter.changeCursor(null);
        }
    }

    private void hideProgressDialog() {
        mCommunicator.setProgressBar(false);
        // The empty notice is attached only once progress ends, so it cannot show during the first
        // scan.
        contentLV.setEmptyView(mEmptyView);
    }

    public void refresh() {
        // 10003: rescan music
        mCFSCommand = 10003;
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
        }
        // Binding gives mClientMessenger to the service; an accepted reply unbinds it again.
        CfsUtils.doBindService(mActivity, mClientMessenger);
        showProgressDialog();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns null, so no object is kept for this fragment.
        return null;
    }
}
