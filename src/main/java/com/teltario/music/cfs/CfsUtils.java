/*
 * Connects the music app to an external cloud storage service and reads its content provider. The
 * deprecated half binds to that service, keeps the bound Messenger and the selected account and
 * device in static fields, and sends requests as Messages. Each request carries a RequestModel
 * parcelable, and replies go to the Messenger the caller supplies. The query helpers return
 * cursors over file and folder rows, and the caller must close them. The lookup helpers map cloud
 * ids to account and auth token types and check whether a cloud is available. Call order matters:
 * doBindService first, then setSelectedAccount and setSelectedDevice, then the senders, which do
 * nothing until the connection callback sets mCloudService.
 */
package com.teltario.music.cfs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.azs.version.checker.VersionChecker;
import com.teltario.music.R;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;
import com.teltario.service.cloudstorage.dataprovider.database.DataBaseConstants;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every field and method is static, so the binding, the selected account and device, and the
 * cached cloud set are shared by all callers in the process.
 */
public class CfsUtils {
    public static final String      TAG                     = "CfsUtils";

    /**
     * Package of the service that doBindService binds for version codes 1 and 2, and whose enabled
     * flag checkAZCSVersion tests.
     */
    public static final String      ACS_PACKAGE_NAME        = "com.teltario.server.azs";

    public static final String      EXTRA_TOKENPAIR         = "extra_token_pair";

    public static final String      EXTRA_MESSENGER         = "messenger_callback";

    /**
     * What codes for Messages exchanged with client handlers; of these, this class sends only
     * CFS_SERVICE_CONNECTED itself.
     */
    public static final int         MSG_FINISH_LOAD_IMG     = 100;

    public static final int         MSG_SHOW_TEXT           = 101;

    public static final int         MSG_FINISH_LOAD_VIDEO   = 102;

    public static final int         MSG_FINISH_LOAD_AUDIO   = 103;

    public static final int         MSG_FINISH_IS_LOGIN     = 104;

    public static final int         MSG_FINISH_GET_DEVICE   = 105;

    public static final int         MSG_FINISH_LOAD_IMG_BY_FILEID  = 106;
    
    public static final int         MSG_FINISH_LOAD_IMG_BY_FOLDER  = 107;
    
    public static final int         MSG_FINISH_GET_URI  = 108;

    /**
     * Sent to the client messenger by both doBindService overloads and by onServiceConnected to
     * signal that mCloudService can be used.
     */
    public static final int         CFS_SERVICE_CONNECTED   = 109;

    public static final int         TOTAL_CLOUD_TYPES = 4;

    /**
     * Numeric cloud ids; getAccountTypeById and getAuthTokenTypeById switch only on values 2
     * through 7, so CLOUDTYPE_WIFIDIRECT_STORAGE and CLOUDTYPE_DLNA give empty strings there.
     */
    public interface CloudTypes {
        public final String TAG = "CloudMusic";

        // define APP special cloudType
        public static final int CLOUDTYPE_WIFIDIRECT_STORAGE = 1;

        // define general cloud type
        public static final int CLOUDTYPE_DLNA = 100;

        public static final int CLOUDTYP_GOOGLE_DRIVE_STORAGE = 2;

        public static final int CLOUDTYP_DROPBOX_STORAGE = 3;

        public static final int CLOUDTYP_SKYDRIVE_STORAGE = 4;

        public static final int CLOUDTYP_ASUSWEBSTORAGE_STORAGE = 5;

        public static final int CLOUDTYP_HOMECLOUD_STORAGE = 6;
        public static final int CLOUDTYP_BAIDU_STORAGE = 7;

    }
    /**
     * Account and auth token type strings returned by the id lookups below;
     * AUTHTOKEN_TYPE_SKYDRIVE is also matched in getSupportedCloud.
     */
    private static final String   ACCOUNT_TYPE_SKYDRIVE = "com.teltario.account.skydriver";

    private static final String   AUTHTOKEN_TYPE_SKYDRIVE = "com.teltario.service.authentication.sd";

    private static final String  ACCOUNT_TYPE_DROPBOX = "com.teltario.account.dropbox";

    private static final String  AUTHTOKEN_TYPE_DROPBOX = "com.teltario.service.authentication.dbx";

    private static final String  ACCOUNT_TYPE_AWS = "com.teltario.account.asusservice";

    private static final String  AUTHTOKEN_TYPE_AWS = "com.teltario.asusservice.aws";

    /**
     * Request details saved by the longer doBindService overload, so that onServiceConnected can
     * pass them back to the client once the binding completes.
     */
    private static String mCloud_uid = null;
    private static String mCloud_id = null;
    private static String mfilename = null;
    private static boolean mIsNextTrack = false;
    private static boolean mIsDownload = false;
    /**
     * Client handler to notify on connection; each doBindService call replaces it, and a service
     * disconnect clears it.
     */
    private static Messenger        mClientMessenger        = null;
    /**
     * Messenger for the bound service; null until onServiceConnected runs, and null again after a
     * disconnect or doUnBindService. Every sender checks it and does nothing while it is null.
     */
    public static Messenger mCloudService = null;

    /**
     * Lazily filled cache of available cloud keys; getSupportedCloud builds it on its first call
     * and reuses it afterwards.
     */
    public static Set<String> mSupportedCloud;
    
    /**
     * Copied into the RequestModel built by getSourceUriById, sendCommand and
     * sendUriUpdateCommand; set through setSelectedAccount and setSelectedDevice.
     */
    public static String mAccountName = "";

    public static String mSelectedDevice = "";
    /**
     * Holds the last request built; each of those senders replaces it with a new instance.
     */
    private static RequestModel mRequestModel = null;
    private static ResponseModel mResponseModel = null;

    /**
     * A single connection object is passed to both bindService and unbindService, because the
     * platform matches a binding by this instance.
     */
    @Deprecated
    private static ServiceConnection mRemoteConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder so requests can be sent as Messages; replies come back on each
            // request's replyTo messenger.
            mCloudService = new Messenger(service);
            if(mCloudService!=null){
                // The bundle repeats the fields saved by the longer doBindService overload; after
                // the shorter overload they still hold whatever an earlier call left, or null.
                Bundle data = new Bundle();
                data.putString("cloud_uid", mCloud_uid);
                data.putString("cloud_id", mCloud_id);
                data.putString("filename", mfilename);
                data.putBoolean("isNextTrack", mIsNextTrack);
                data.putBoolean("isDownload", mIsDownload);
                Message msg = new Message();
                msg.what = CFS_SERVICE_CONNECTED;
                msg.setData(data);
                try {
                    // With no client registered the connection still completes quietly, and later
                    // senders use mCloudService.
                    if(mClientMessenger != null)
                        mClientMessenger.send(msg);
                } catch (Exception e) {
                    Log.v("Riley", "e : "+e.toString());
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes the next doBindService take the binding path again
            // instead of the early return.
            mClientMessenger = null;
            mCloudService = null;
        }
    };

    /**
     * Binds once and tells the client when it is ready. If a service is already bound and a
     * messenger is given, it sends CFS_SERVICE_CONNECTED at once with no data bundle and returns.
     * Otherwise the version check picks which package to bind, and the notice arrives later from
     * mRemoteConn.
     */
    @Deprecated
    public static void doBindService(Context ctx, Messenger msgr) {
        int code;
        mClientMessenger = msgr;
        if(mCloudService!= null && mClientMessenger != null){
            Message msg = new Message();
            msg.what = CFS_SERVICE_CONNECTED;
            try {
                mClientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } 
            return;
        }
        // Codes 1 and 2 bind the service in ACS_PACKAGE_NAME, and code 5 binds the same service
        // class in another package. Any other value, such as 0, 3, 4 or the 404 for a disabled
        // package, binds nothing, so the client never receives CFS_SERVICE_CONNECTED.
        code = checkAZCSVersion(ctx);
        if(code==2){
            //ACS COMPATABLE
            Log.d(TAG, "ACS COMPATABLE");
            Intent intent = new Intent();
            intent.setClassName(ACS_PACKAGE_NAME,
                    "com.teltario.service.cloudstorage.CloudStorageService");
            // Binding through the application context keeps the binding apart from the caller's
            // lifetime and lets doUnBindService unbind through the same context.
            ctx.getApplicationContext().bindService(intent, mRemoteConn, Context.BIND_AUTO_CREATE);
        }else if(code==1){
            //ACS MATCH
            Log.d(TAG, "ACS MATCH");
            Intent intent = new Intent();
            intent.setClassName(ACS_PACKAGE_NAME,
                    "com.teltario.service.cloudstorage.CloudStorageService");
            ctx.getApplicationContext().bindService(intent, mRemoteConn, Context.BIND_AUTO_CREATE);
        }else if(code==5){
            //ACS DEVICE_NOT_SUPPORT
            Log.d(TAG, "ACS DEVICE_NOT_SUPPORT");
            Intent intent = new Intent();
            intent.setClassName("com.teltario.service.cloudstorage",
                    "com.teltario.service.cloudstorage.CloudStorageService");
            ctx.getApplicationContext().bindService(intent, mRemoteConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stores the request fields first so the connection callback can return them. When a service
     * and messenger are both present, it replies at once with those fields in the bundle;
     * otherwise it falls through to the plain overload, which binds.
     */
    @Deprecated
    public static void doBindService(Context ctx, Messenger msgr, String cloud_uid,
            String cloud_id, String filename, boolean isNextTrack, boolean isDownload) {
        mClientMessenger = msgr;
        mCloud_uid = cloud_uid;
        mCloud_id = cloud_id;
        mfilename = filename;
        mIsNextTrack= isNextTrack;
        mIsDownload = isDownload;
        if(mCloudService!= null && mClientMessenger != null){
            Bundle data = new Bundle();
            data.putString("cloud_uid", mCloud_uid);
            data.putString("cloud_id", mCloud_id);
            data.putString("filename", mfilename);
            data.putBoolean("isNextTrack", mIsNextTrack);
            data.putBoolean("isDownload", isDownload);
            Message msg = new Message();
            msg.what = CFS_SERVICE_CONNECTED;
            msg.setData(data);
            try {
                mClientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } 
            return;
        }
        doBindService(ctx, msgr);
    }

    /**
     * Sets mCloudService to null before unbinding, because the platform does not call
     * onServiceDisconnected for an explicit unbind. An exception from unbindService, such as for a
     * connection that is not bound, is logged and ignored. mClientMessenger keeps its value.
     */
    @Deprecated
    public static void doUnBindService(Context ctx) {
        if (mCloudService != null)
            try {
                mCloudService = null;
                ctx.getApplicationContext().unbindService(mRemoteConn);
            } catch (Exception e) {
                Log.v("Riley", e.toString());
            }
    }

    /**
     * Returns the VersionChecker code, except 404 when the server package is installed but
     * disabled. The code is also handed to popupVersionResult with a listener: on the positive
     * button, codes 0 and 4 open the server update, and code 3 opens the client update for this
     * app's package. A missing package or any other lookup error is ignored, and the checker's
     * code is returned.
     */
    public static int checkAZCSVersion(final Context ctx) {
        final int code = VersionChecker.checkVersion(ctx);
        Log.d(TAG, "checkAZCSVersion  code = " + code);
        VersionChecker.popupVersionResult(ctx, code,
                new VersionChecker.OnDialogEventListener() {

                    @Override
                    public void onPositiveClick(int which) {
                        if (code == 0) {
                            ctx.startActivity(VersionChecker.getAZSUpdateIntent());
                            Log.d(TAG, "ACS APK_NOT_FOUND");
                        } else if (code == 3) {
                            ctx.startActivity(VersionChecker.getClientUpdateIntent(ctx.getPackageName()));
                            Log.d(TAG, "ACS CLIENT_NOT_SUPPORT");
                        } else if (code == 4) {
                            ctx.startActivity(VersionChecker.getAZSUpdateIntent());
                            Log.d(TAG, "ACS SERVER_NOT_SUPPORT");
                        }
                    }

                    @Override
                    public void onNagativeClick(int which) {

                    }
                });
        PackageManager pm= ctx.getPackageManager();

        try
        {
            // Flag 0 asks for the plain ApplicationInfo; only its enabled field is read.
            ApplicationInfo ai=pm.getApplicationInfo(ACS_PACKAGE_NAME, 0);
            // installed but disabled
            if(!ai.enabled){
                return 404;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        catch (Exception e)
        {
        }

        return code;
    }
    /**
     * Returns the name of each account of the given type from AccountManager, in the order given;
     * the list is empty when there are none.
     */
    public static  List<String> getLogedInAccount(Context context,String accountType){
        List <String> accountName;
        Account[] logedInAccounts=AccountManager.get(context).getAccountsByType(accountType);
        accountName=new ArrayList<String>();
        for(int i=0;i<logedInAccounts.length;i++){
            accountName.add(logedInAccounts[i].name);
        }
        return accountName;
    }

    @Deprecated
    public static String getAccountName() {
        return mAccountName;
    }

    @Deprecated
    public static void setSelectedDevice(String deviceID, String accountName){
        // Stores the device id that later requests copy into deviceID.
        mSelectedDevice=deviceID;
    }

    @Deprecated
    public static void setSelectedAccount(String accountName){
        mAccountName=accountName;
    }

    /**
     * Sends command as msg.what with a RequestModel that carries the type strings, the selected
     * device and account, and the file ids. It also puts the same values under separate bundle
     * keys. Nothing is sent while unbound, and the answer arrives on myMessenger.
     */
    @Deprecated
    public static void getSourceUriById(String accountType,String authTokenType,Messenger myMessenger,
            int command,ArrayList<Integer>fileIdList){
        if(mCloudService!= null){
            Message msg = Message.obtain(null,command);
            mRequestModel = new RequestModel();
            mRequestModel.accountType = accountType;
            mRequestModel.authTokenType = authTokenType;
            mRequestModel.deviceID=mSelectedDevice;
            mRequestModel.accountName=mAccountName;
            Bundle bundle = new Bundle();
            bundle.putString("accountType", accountType);
            bundle.putString("authTokenType", authTokenType);
            bundle.putString("homecloudid", mSelectedDevice);
            bundle.putIntegerArrayList("mediafileids", fileIdList);
            mRequestModel.fileIdList=fileIdList;
            try {
                bundle.putParcelable("requestdmodel", mRequestModel);
                msg.setData(bundle);
                msg.replyTo = myMessenger;
                mCloudService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a request with no file ids, so the command value alone tells the service what to do. A
     * RemoteException is printed and dropped, so the caller gets no error back.
     */
    @Deprecated
    public static void sendCommand(String accountType,String authTokenType,Messenger myMessenger,
            int command) {
        if(mCloudService!= null){
            Message msg = Message.obtain(null, command);
            try {
                Bundle data = new Bundle();
                mRequestModel = new RequestModel();
                mRequestModel.accountType = accountType;
                mRequestModel.authTokenType = authTokenType;
                mRequestModel.deviceID=mSelectedDevice;
                mRequestModel.accountName=mAccountName;
                data.putParcelable("requestdmodel", mRequestModel);
                msg.replyTo = myMessenger;
                msg.setData(data);
                mCloudService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } 
        }
    }

    /**
     * Same as sendCommand, but the RequestModel also carries fileIdList; unlike getSourceUriById,
     * no separate bundle keys are added.
     */
    @Deprecated
    public static void sendUriUpdateCommand(String accountType,String authTokenType,Messenger myMessenger,
            int command,ArrayList<Integer> fileIdList) {
        if(mCloudService!= null){
            Message msg = Message.obtain(null, command);
            try {
                Bundle data = new Bundle();
                mRequestModel = new RequestModel();
                mRequestModel.accountType = accountType;
                mRequestModel.authTokenType = authTokenType;
                mRequestModel.deviceID=mSelectedDevice;
                mRequestModel.accountName=mAccountName;
                mRequestModel.fileIdList=fileIdList;
                data.putParcelable("requestdmodel", mRequestModel);
                msg.replyTo = myMessenger;
                msg.setData(data);
                mCloudService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } 
        }

    }

    
    /**
     * Appends id as a path segment of FILES_UNDER_FOLDER, with no selection or sort order. The
     * caller owns the returned cursor, which may be null, and must close it.
     */
    public static Cursor getOneFolderFileList(Activity context, String id) {
        ContentResolver mResolver = context.getContentResolver();
        Cursor cur = mResolver.query(
                Uri.withAppendedPath(DataProviderConstants.ContentUri.FILES_UNDER_FOLDER, id),
                DataBaseConstants.ViewColumns.ALL_COLUMNS,
                null, null,
                null);
        return cur;
    }

    /**
     * Finds files whose cloud_id equals id, binding id as a selection argument, keeping only
     * mimetype 4 rows and sorting by name. isCloudFileExist relies on it to test existence.
     */
    public static Cursor getOneFile(Context context, String id) {
        StringBuilder builder = new StringBuilder();

        builder.append("cloud_id=?");
        builder.append(" AND mimetype=4");
        ContentResolver mResolver = context.getContentResolver();
        Cursor cur = mResolver.query(
                DataProviderConstants.ContentUri.FILE_LIST, DataBaseConstants.ViewColumns.ALL_COLUMNS,
                builder.toString(), new String[] { id }, "name");
        return cur;
    }
    /**
     * Queries FOLDER_LIST with id appended to the path and returns the general folder columns; the
     * caller closes the cursor.
     */
    public static Cursor getOneFolder(Activity context, String id){
        ContentResolver mResolver = context.getContentResolver();
        Cursor cur=mResolver.query(
                Uri.withAppendedPath(DataProviderConstants.ContentUri.FOLDER_LIST, id),
                DataBaseConstants.FolderColumns.GENERAL_COLUMNS,
                null, null,
                null);
        return cur;
    }
    /**
     * The int id is written into the selection directly; for example, id 12 gives folder_id=12 AND
     * mimetype=4.
     */
    public static Cursor getAllFilesbyID(Context context, int id) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = "folder_id=" + String.valueOf(id);
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FILE_LIST,
                DataBaseConstants.ViewColumns.ALL_COLUMNS,
                selection + " AND mimetype=4",
                null, "name");
        return cur;
    }
    /**
     * Same shape for a cloud type: type 3 gives cloud_type=3 AND mimetype=4, sorted by name.
     */
    public static Cursor getAllFiles(Context context, int type) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = "cloud_type=" + String.valueOf(type);
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FILE_LIST,
                DataBaseConstants.ViewColumns.ALL_COLUMNS,
                selection + " AND mimetype=4",
                null, "name");
        return cur;
    }
    /**
     * Collects the _id of each matching mimetype 4 row in FILES_MUSIC, in name order, and closes
     * the cursor itself. With no rows, moveToFirst leaves the cursor after the last row, so the
     * loop is skipped and an empty list is returned.
     */
    public static List<Integer> UpdateAllFiles(Context context, int type, String userId,String cloudId) {
        StringBuilder builder = new StringBuilder();

        builder.append("cloud_type=?");
        builder.append(" AND user_id=?");
        builder.append(" AND cloud_id=?");
        builder.append(" AND mimetype=4");
        ContentResolver mResolver = context.getContentResolver();
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FILES_MUSIC,
                new String[]{"_id"},
                builder.toString(), new String[] { String.valueOf(type),userId,cloudId },
                "name");
        ArrayList<Integer> updateArrayList = new ArrayList<Integer>();
        if(cur != null){ 
            cur.moveToFirst();
            while(!cur.isAfterLast()){
                updateArrayList.add(cur.getInt(cur.getColumnIndex("_id")));
                cur.moveToNext();
            }
            cur.close();
        }
        return updateArrayList;
    }
    /**
     * Reads only the first row in name order, so the list has zero or one entry. uId and cId are
     * bound as arguments, while type is written into the selection.
     */
    public static List<String> getUpdateFileCloudIdList(Context context, int type,
            String uId, String cId) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = "cloud_type=" + String.valueOf(type);
        String userId=" AND user_id=?";
        String cloudId=" AND cloud_id=?";
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FILES_MUSIC,
                new String[]{"cloud_id"},
                selection + userId + cloudId
                + " AND mimetype=4",
                new String[] { String.valueOf(uId), String.valueOf(cId) }, "name");
        ArrayList<String> updateArrayList = new ArrayList<String>();
        if(cur != null){
            if(cur.getCount()>0){
                cur.moveToFirst();
                updateArrayList.add(cur.getString(cur.getColumnIndex("cloud_id")));
            }
            cur.close();
        }
        return updateArrayList;
    }
    /**
     * Selects files by their rawfile_uri, passed as a bound argument; inside this method the
     * parameter name hides the Uri class.
     */
    @Deprecated
    public static Cursor getAllFiles(Activity context, String Uri) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = "rawfile_uri=?";
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FILE_LIST,
                DataBaseConstants.ViewColumns.ALL_COLUMNS,
                selection + " AND mimetype=4",
                new String[] { String.valueOf(Uri) }, "name");
        return cur;
    }
    /**
     * The selection starts with the hasfile bit test and then appends the cloud type; for example,
     * type 6 gives (hasfile & 4 > 0) AND cloud_type=6. A hasfile of 5 passes the bit test and a
     * hasfile of 3 does not.
     */
    public static Cursor getAllFolders(Context context, int type) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = " AND " + "cloud_type=" + String.valueOf(type);
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FOLDER_LIST,
                DataBaseConstants.FolderColumns.GENERAL_COLUMNS,
                "(hasfile & 4 > 0)" + selection, null,
                "name");
        return cur;
    }
    /**
     * Lists every folder of one cloud type for one user, without the hasfile test that
     * getAllFolders applies.
     */
    public static Cursor getAllFoldersByUser(Context context, int type, String user_id) {
        ContentResolver mResolver = context.getContentResolver();
        String selection ="cloud_type="+type;
        Cursor cur = mResolver.query(DataProviderConstants.ContentUri.FOLDER_LIST,
                DataBaseConstants.FolderColumns.GENERAL_COLUMNS,
                selection+" AND user_id=?", new String[]{user_id},
                "name");
        return cur;
    }
    /**
     * Builds the set on the first call, then maps the auth token type to its key and tests
     * membership. For example, AUTHTOKEN_TYPE_SKYDRIVE maps to its onedrive key and returns true
     * only if the provider listed that key. An unknown cloudType leaves checkString null, and
     * since every cached key is a built string, the result is false. A null cursor leaves the set
     * empty but non-null, so later calls do not query again. cloudType must not be null, since
     * equals is called on it.
     */
    public static boolean getSupportedCloud(Context context, String cloudType) {
        if (mSupportedCloud == null) {
            mSupportedCloud = new HashSet<String>();

            Uri availableServiceUri = Uri.parse("content://com.teltario.service.account.clouds/available");
            Cursor c = context.getContentResolver().query(availableServiceUri, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Each key is the second column, a dot, then the first. For example
                    // "com.teltario.account.asusservice" and "homecloud" give
                    // "com.teltario.account.asusservice.homecloud", the same form as the checkString
                    // values below.
                    String checkingStr = c.getString(1) + "." + c.getString(0);
                    mSupportedCloud.add(checkingStr);
                }
                c.close();
            }
        }

        String checkString = null;
        if (cloudType.equals("com.teltario.asusservice.aae")) { //CLOUDTYP_HOMECLOUD_STORAGE
            checkString = "com.teltario.account.asusservice.homecloud";
        }else if (cloudType.equals("com.teltario.service.authentication.bd")) { //CLOUDTYP_BAIDU_STORAGE
            checkString = "com.teltario.account.baidupcs.baidu";
        } else if (cloudType.equals("com.teltario.asusservice.aws")) { //CLOUDTYP_ASUSWEBSTORAGE_STORAGE
            checkString = "com.teltario.account.asusservice.webstorage";
        } else if (cloudType.equals("oauth2: https://www.googleapis.com/auth/drive")) { //CLOUDTYP_GOOGLE_DRIVE_STORAGE
           checkString = "com.google.googledrive";
        } else if (cloudType.equals("com.teltario.service.authentication.dbx")) { //CLOUDTYP_DROPBOX_STORAGE
            checkString = "com.dropbox.android.account.dropbox";
        } else if (cloudType.equals(AUTHTOKEN_TYPE_SKYDRIVE)) { //CLOUDTYP_SKYDRIVE_STORAGE
            checkString = "com.teltario.account.skydriver.onedrive";
        }

        return mSupportedCloud.contains(checkString);
    }

    /**
     * Maps a CloudTypes id to its account type; ids 5 and 6 both give ACCOUNT_TYPE_AWS, and any id
     * outside 2 to 7 gives an empty string.
     */
    public static String getAccountTypeById(int id){
        String accountType="";
        switch(id){
            case CloudTypes.CLOUDTYP_GOOGLE_DRIVE_STORAGE:
                accountType="com.google";
                break;
            case CloudTypes.CLOUDTYP_DROPBOX_STORAGE:
                accountType="com.dropbox.android.account";
                break;
            case CloudTypes.CLOUDTYP_SKYDRIVE_STORAGE:
                accountType=ACCOUNT_TYPE_SKYDRIVE;
                break;
            case CloudTypes.CLOUDTYP_ASUSWEBSTORAGE_STORAGE:
                accountType=ACCOUNT_TYPE_AWS;
                break;
            case CloudTypes.CLOUDTYP_HOMECLOUD_STORAGE:
                accountType=ACCOUNT_TYPE_AWS;
                break;
            case CloudTypes.CLOUDTYP_BAIDU_STORAGE:
                accountType="com.teltario.account.baidupcs";
                break;
        }

        return accountType;
    }

    /**
     * Counterpart of getAccountTypeById for auth token types. For ids 2 to 7 the results are
     * exactly the cloudType strings that getSupportedCloud recognizes, so the two calls can be
     * chained; for example, id 3 gives AUTHTOKEN_TYPE_DROPBOX, which getSupportedCloud maps to its
     * key.
     */
    public static String getAuthTokenTypeById(int id){
        String authTokenType="";
        switch(id){
            case CloudTypes.CLOUDTYP_GOOGLE_DRIVE_STORAGE:
                authTokenType="oauth2: https://www.googleapis.com/auth/drive";
                break;
            case CloudTypes.CLOUDTYP_DROPBOX_STORAGE:
                authTokenType=AUTHTOKEN_TYPE_DROPBOX;
                break;
            case CloudTypes.CLOUDTYP_SKYDRIVE_STORAGE:
                authTokenType=AUTHTOKEN_TYPE_SKYDRIVE;
                break;
            case CloudTypes.CLOUDTYP_ASUSWEBSTORAGE_STORAGE:
                authTokenType=AUTHTOKEN_TYPE_AWS;
                break;
            case CloudTypes.CLOUDTYP_HOMECLOUD_STORAGE:
                authTokenType="com.teltario.asusservice.aae";
                break;
            case CloudTypes.CLOUDTYP_BAIDU_STORAGE:
                authTokenType="com.teltario.service.authentication.bd";
                break;
        }

        return authTokenType;
    }

    /**
     * Unlike the other senders, it takes the account name and device id as arguments instead of
     * the selected statics, and it sets packageName from the app_name string resource. It builds
     * the message even when unbound but sends it only if mCloudService is set.
     */
    @Deprecated
    public static void sendDownloadFilesCommand(Context ctx, Messenger myMessenger, int command,String accountType,String authTokenType,
            List<Integer> fileIds, String downloadPath,String accountName,String deviceId) {
        Message msg = Message.obtain(null, command);
        try {
            Bundle data = new Bundle();
            RequestModel mRequestmodel = new RequestModel();
            mRequestmodel = new RequestModel();
            mRequestmodel.accountType = accountType;
            mRequestmodel.authTokenType = authTokenType;
            mRequestmodel.accountName = accountName;
            mRequestmodel.deviceID = deviceId;
            mRequestmodel.packageName = ctx.getString(R.string.app_name);
            mRequestmodel.downloadPath = downloadPath;
            mRequestmodel.fileIdList = fileIds;
            data.putParcelable("requestdmodel", mRequestmodel);
            msg.setData(data);
            msg.replyTo = myMessenger;
            if(mCloudService != null)
                mCloudService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
    }
    /**
     * A null cloudId returns false without a query. Otherwise the result is true when getOneFile
     * finds at least one row, and the cursor is closed here.
     */
    public static boolean isCloudFileExist(Context ctx,String cloudId){
        boolean r = false;
        if(cloudId==null)
            return false;
        Cursor c = CfsUtils.getOneFile(ctx, cloudId);
        if (c!=null) {
            if(c.getCount()>0)
                r=true;
            c.close();
        }
        return r;
    }

}
