/*
 * Builds and starts transfers with the cloud storage service (CFS) over Android Messenger IPC, and
 * lists the configured cloud accounts for settings, the drawer menu and account pickers. A
 * transfer starts with a bundle from createDownloadBundle and goes through startCloudTransfer or
 * downloadTrack, which may wait on a token check, then registerTransfer and bindCloudService. Once
 * bound, sendCommand wraps the bundle in a RequestModel and posts it with the transfer's messenger
 * as replyTo. Whether serviceMessenger is set decides if a command is sent at once or held on the
 * connection until onServiceConnected; unbindCloudService resets that state.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.drawer.AddCloudMenuItem;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.music.view.drawer.CloudMenuListener;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static entry points for cloud transfers through the cloud storage service (CFS). All state is
 * static, so one binding and its pending commands are shared by every caller in the process.
 */
public final class CloudHelper {

    /**
     * Log tag, also used by DownloadCallback's messages.
     */
    static final String TAG = "AsusCloud";

    /**
     * The one connection used by every bind. Its replyTo, command and extras hold the command to
     * send once the service connects, and its queue the ones asked for after it.
     */
    private static CloudHelperServiceConnection serviceConnection = new CloudHelperServiceConnection();
    /**
     * Set by CloudHelperServiceConnection.onServiceConnected and cleared by unbindCloudService.
     * While it is null, bindCloudService holds commands and sendCommand drops them with a log
     * line.
     */
    static Messenger serviceMessenger;
    /**
     * Transfers keyed by hashCode. registerTransfer fills it and notifySendFailed scans it to find
     * the handler behind a reply messenger; a second handler with an equal hash code replaces the
     * first.
     */
    static HashMap<Integer, Handler> transferHandlers = new HashMap<Integer, Handler>();

    /**
     * Cloud ids whose download is in progress.
     * Added before the download starts, removed when the download fails.
     */
    public static Set<String> downloadingIds = new HashSet<String>();

    // ////////////////////////
    // Public methods
    // ////////////////////////

    /**
     * Create an input bundle (arguments) that will be passed into CloudHandler
     *
     * @param account
     *            CloudAccount name.
     * @param cloudType
     *            CloudType string.
     * @param cloudId
     *            CloudId string.
     * @param fileId
     *            Cloud file id.
     * @param fileName 
     *            Filename of the file.
     * @param packageName
     *            Package that sends the request.
     * @return A bundle with the input arguments.
     */
    public static Bundle createDownloadBundle(String account,
            String cloudType, String cloudId, int fileId, String fileName,
            String packageName) {

        // The service takes a list of file ids, so the single id is wrapped in a one-element list.
        ArrayList<Integer> fileIdList = new ArrayList<Integer>();
        fileIdList.add(fileId);

        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("cloud_id", cloudId);
        bundle.putString("cloud_type", cloudType);
        bundle.putIntegerArrayList("cloud_file_ids", fileIdList);
        bundle.putString("file_name", fileName);
        bundle.putString("package_name", packageName);
        // The download folder is derived from the cloud type here; device_id is not set, and
        // downloadTrack adds it afterwards.
        bundle.putString("download_path", getDownloadDir(cloudType));
        return bundle;
    }

    /**
     * Start a cloud transfer with the given arguments. Google Drive checks
     * the access token before binding CFS.
     *
     * @param context
     *            Context used to bind CFS.
     * @param bundle
     *            The input parameter (arguments).
     * @param callback
     *            Callback of the transfer.
     * @return The handler of the transfer.
     */
    public static CloudHandler startCloudTransfer(Context context, Bundle bundle, CloudCallback callback) {
        // cloud_type must be present, since equals is called on it below. It is compared as text,
        // so "2" matches the first branch but "02" falls to the last one.
        String cloudType = bundle.getString("cloud_type");
        String cloudAccount = bundle.getString("account");
        // The handler receives the service's replies, and wrapping it in a Messenger gives the
        // replyTo that every command of this transfer carries.
        CloudHandler transfer = new CloudHandler(context, bundle);
        transfer.setCallback(callback);
        Messenger messenger = new Messenger(transfer);

        if (cloudType.equals("2")) { // Google Drive
            // Here registering and binding wait until the token check calls back, so the handler
            // returned below is not yet in transferHandlers when this method returns.
            CloudBindCallback cBindCallback = new CloudBindCallback(transfer, context, messenger, bundle);
            CloudHelper.fetchAccessToken(context, cloudAccount, cBindCallback);
        } else if (cloudType.equals("6")) { // Home Cloud
            // Cloud type 6 binds with command 10007, while every other type except 2 binds with
            // 10014.
            registerTransfer(transfer);
            bindCloudService(context, messenger,
                    10007, bundle);
        } else { // Other Cloud:Drop Box, Baidu
            registerTransfer(transfer);
            bindCloudService(context, messenger,
                    10014, bundle);
        }
        return transfer;
    }

    public static ResponseModel getResponseModel(Message msg) {
        ResponseModel model = null;
        Bundle bundle = msg.getData();
        // The parcel comes from the service process, so the app's class loader is needed to
        // unmarshal ResponseModel. getParcelable returns null when the key is absent, so callers
        // must handle a null model.
        bundle.setClassLoader(ResponseModel.class.getClassLoader());
        model = bundle.getParcelable("responsemodel");
        return model;
    }

    // ////////////////////////
    // Cloud Storage Framework
    // ////////////////////////

    public static void bindCloudService(Context context, Messenger messenger,
            int command, Bundle bundle) {

        // When not yet bound, the command is parked on the shared connection and sent from
        // onServiceConnected. A call before the connection arrives while one is parked is queued
        // behind it.
        if (CloudHelper.serviceMessenger == null) {
            // A command counts as parked when extras is non-null and command is positive.
            // unbindCloudService resets command to -1 and onServiceDisconnected clears extras, so
            // either one frees the slot.
            if (CloudHelper.serviceConnection.extras != null && CloudHelper.serviceConnection.command > 0) {
                // The queued Message only carries the command, the reply messenger and the bundle;
                // onServiceConnected later unpacks them back into sendCommand.
                Message pending = Message.obtain(null, command);
                pending.replyTo = messenger;
                pending.setData(bundle);
                CloudHelper.serviceConnection.queued.add(pending);
            } else {
            CloudHelper.serviceConnection.replyTo = messenger;
            CloudHelper.serviceConnection.command = command;
            CloudHelper.serviceConnection.extras = bundle;
            }

            // Each call made while unbound issues bindService again with the same connection
            // object. Values 1 and 2 bind the service in one package and 5 binds the one in
            // another. Any other value binds nothing, so the parked or queued command waits until
            // a later bind succeeds or unbindCloudService discards it.
            int azcsSupported = CloudUtils.checkAzcsVersion(context);
            if (azcsSupported == 2
                    || azcsSupported == 1) {
                Intent intent = new Intent();
                intent.setClassName("com.teltario.server.azs",
                        "com.teltario.service.cloudstorage.CloudStorageService");
                // Binding through the application context ties the connection to the process
                // rather than to the calling component, in line with the single static connection
                // shared by all callers.
                context.getApplicationContext().bindService(intent,
                        CloudHelper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else if (azcsSupported == 5) {
                Intent intent = new Intent();
                intent.setClassName("com.teltario.service.cloudstorage",
                        "com.teltario.service.cloudstorage.CloudStorageService");
                context.getApplicationContext().bindService(intent,
                        CloudHelper.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else if (bundle != null) {
            // When already bound, a null bundle sends nothing at all, since sendCommand reads
            // every argument from the bundle.
            sendCommand(messenger, command, bundle); // Already bind CFS
        }
    }

    /**
     * Adds one checkbox per syncable cloud, then an add-cloud entry when more clouds can be added.
     * Each checkbox key is the sync flag that addCloudPreferences' callers, addCloudMenuItems and
     * getCloudAccounts later read. Example: two Google accounts with Drive available, plus a
     * Dropbox authenticator with no Dropbox account, yields two Drive checkboxes and an add-cloud
     * entry without the empty summary.
     */
    public static void addCloudPreferences(Context context,
            PreferenceGroup preferenceCategory, Preference.OnPreferenceClickListener 
            listener) {

        // Stays true only if no checkbox is added, and that decides whether the add entry shows
        // the no-cloud summary.
        boolean isEmpty = true;
        // Set when a cloud can still be added
        boolean showAddCloud = false;
        // Google Drive
        boolean cfsDriveHasAccount = CloudUtils.isCloudAvailable(context,
                "oauth2: https://www.googleapis.com/auth/drive");
        List<String> googleAccounts = CloudUtils.getAccountNames(context, "com.google");
        // Drive checkboxes need both a Google account and the Drive authenticator; if either is
        // missing, no Drive entry is added.
        if (googleAccounts.size() > 0 && cfsDriveHasAccount) {
            // for each registered Google account
            for (int i = 0; i < googleAccounts.size(); ++i) {
                CheckBoxPreference findGoogleDrive = new CheckBoxPreference(
                        context);
                // save account as key for re-checking
                findGoogleDrive.setKey("syncGoogledrive_" + googleAccounts.get(i)); 
                findGoogleDrive.setDefaultValue(false);
                findGoogleDrive.setTitle(R.string.google_drive);
                findGoogleDrive.setSummary(googleAccounts.get(i));
                findGoogleDrive.setIcon(R.drawable.ic_settings_googledrive);
                preferenceCategory.addPreference(findGoogleDrive);
                isEmpty = false;
            }
        }

        // Drive availability alone sets showAddCloud, whether or not any Drive checkbox was added.
        if (CloudUtils.isCloudAvailable(context, "oauth2: https://www.googleapis.com/auth/drive")) {
            showAddCloud = true;
        }
        
        // Baidu
        boolean cfsBaiduHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.bd");
        List<String> baiduAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.baidupcs");
        // Only the first account of each non-Drive cloud gets a checkbox, and its key has no
        // account name, so a second account of that type has no sync flag of its own.
        if (baiduAccounts.size() > 0 && cfsBaiduHasAccount) {
            final CheckBoxPreference findBaidu = new CheckBoxPreference(context);
            findBaidu.setKey("syncBaidu");
            findBaidu.setDefaultValue(false);
            findBaidu.setTitle(R.string.baidu);
            findBaidu.setSummary(baiduAccounts.get(0));
            findBaidu.setIcon(R.drawable.ic_settings_baidupcs);
            preferenceCategory.addPreference(findBaidu);
            isEmpty = false;
        } else if (cfsBaiduHasAccount) {
            // The add entry is offered for a cloud whose authenticator exists but has no account
            // yet; a cloud with neither adds nothing.
            showAddCloud = true;
        }

        // AWS
        boolean cfsAwsHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.asusservice.aws");
        List<String> awsAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.asusservice");
        if (awsAccounts.size() > 0 && cfsAwsHasAccount) {
            final CheckBoxPreference findAWS = new CheckBoxPreference(context);
            findAWS.setKey("syncAWS");
            findAWS.setDefaultValue(false);
            findAWS.setTitle(R.string.asus_webstorage);
            findAWS.setSummary(awsAccounts.get(0));
            findAWS.setIcon(R.drawable.ic_settings_asuswebstorage);
            preferenceCategory.addPreference(findAWS);
            isEmpty = false;
        } else if (cfsAwsHasAccount) {
            showAddCloud = true;
        }

        // Dropbox
        boolean cfsDropboxHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.dbx");
        List<String> dropboxAccounts = CloudUtils.getAccountNames(context, "com.dropbox.android.account");
        if (dropboxAccounts.size() > 0 && cfsDropboxHasAccount) {
            final CheckBoxPreference findDropBox = new CheckBoxPreference(
                    context);
            findDropBox.setKey("syncDropbox");
            findDropBox.setDefaultValue(false);
            findDropBox.setTitle(R.string.drop_box);
            findDropBox.setSummary(dropboxAccounts.get(0));
            findDropBox.setIcon(R.drawable.ic_settings_dropbox);
            preferenceCategory.addPreference(findDropBox);
            isEmpty = false;
        } else if (cfsDropboxHasAccount) {
            showAddCloud = true;
        }

        // Skydrive
        boolean cfsSkydriveHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.sd");
        List<String> skydriveAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.skydriver");
        if (skydriveAccounts.size() > 0 && cfsSkydriveHasAccount) {
            final CheckBoxPreference findSkydrive = new CheckBoxPreference(
                    context);
            findSkydrive.setKey("syncSkydrive");
            findSkydrive.setDefaultValue(false);
            findSkydrive.setTitle(R.string.skydrive);
            findSkydrive.setSummary(skydriveAccounts.get(0));
            findSkydrive.setIcon(R.drawable.ic_settings_skydrive);
            preferenceCategory.addPreference(findSkydrive);
            isEmpty = false;
        } else if (cfsSkydriveHasAccount) {
            showAddCloud = true;
        }

        // add Cloud
        Uri cloudAvailableUri = Uri.parse("content://com.teltario.service.account.clouds/available");
        // A null cursor, or an empty one, from this provider also shows the add entry, regardless
        // of showAddCloud.
        Cursor cursor = context.getContentResolver().query(cloudAvailableUri, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0 || showAddCloud) { 
            Preference addMore = new Preference(context);
            addMore.setLayoutResource(R.layout.preference_layout);
            addMore.setKey("add_cloud");
            addMore.setTitle(R.string.add_cloud);
            if (isEmpty) {
                addMore.setSummary(R.string.no_cloud_added);
            }
            addMore.setIcon(R.drawable.ic_settings_adding);
            ThemeUtils.applyDrawableTint(addMore.getIcon());
            preferenceCategory.addPreference(addMore);
            addMore.setOnPreferenceClickListener(listener);
        }    

        // Closed whether or not the add entry was shown, and only after its count has been read.
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * Runs TokenCheckTask with the token last stored for this account. Both listeners in this
     * package register and bind inside onTokenChecked, so nothing is bound until the check
     * reports.
     */
    private static void fetchAccessToken(Context context, String account,
            TokenCheckListener listener) {

        String oldToken = PreferenceStore.getInstance(context).getGoogleToken(
                account);

        TokenCheckTask task = new TokenCheckTask(listener);
        task.execute(oldToken);
    }
    
    /**
     * Appends drawer items for clouds whose sync flag is set, then an add-cloud item when more can
     * be added. Unlike the settings list, a cloud that has accounts but its flag off also sets
     * showAddCloud, because the else branch is taken whenever the combined condition fails.
     */
    public static void addCloudMenuItems(Context context, ArrayList<CloudMenuItem> actions,
            CloudMenuListener listener){
        // Google Drive
        List<String> googleAccounts = CloudUtils.getAccountNames(context, "com.google");
        if (googleAccounts.size() > 0 && CloudUtils.isCloudAvailable(context,
                "oauth2: https://www.googleapis.com/auth/drive")) {
            // for each registered Google account
            List<CloudMenuItem> googleMenuItems = new ArrayList<CloudMenuItem>(); 
            for (int i = 0; i < googleAccounts.size(); ++i) {
                // Reads the flag under the same key addCloudPreferences gives each Drive checkbox,
                // so an account whose box is unchecked stays out of the menu.
                if (PreferenceStore.getInstance(context).getFlag("syncGoogledrive_" + googleAccounts.get(i))){
                    CloudMenuItem item = CloudMenuItem.create(450, context.getString(R.string.google_drive),
                            R.drawable.ic_mymusic_overflow_googledrive, listener);
                    item.setAccount(googleAccounts.get(i));
                    googleMenuItems.add(item);
                }
            }
            
            // The account is shown only when two or more Drive items share the same title; a
            // single item stays without it.
            if (googleMenuItems.size() > 1) {
                for (CloudMenuItem item : googleMenuItems) {
                    item.setShowAccount();
                }
            }
            actions.addAll(googleMenuItems);
        }
        
        // Set when a cloud can still be added
        boolean showAddCloud = CloudUtils.isCloudAvailable(context, "oauth2: https://www.googleapis.com/auth/drive");
        // Baidu
        boolean cfsBaiduHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.bd");
        List<String> baiduAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.baidupcs");
        if (baiduAccounts.size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncBaidu") && cfsBaiduHasAccount) {
            CloudMenuItem item = CloudMenuItem.create(410, context.getString(R.string.baidu),
                    R.drawable.ic_mymusic_overflow_baidupcs, listener);
            item.setAccount(CloudUtils.getAccountNames(context, "com.teltario.account.baidupcs").get(0));
            actions.add(item);
        } else if (cfsBaiduHasAccount) {
            showAddCloud = true;
        }

        // AWS
        boolean cfsAwsHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.asusservice.aws");
        List<String> awsAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.asusservice");
        if (awsAccounts.size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncAWS") && cfsAwsHasAccount) {
            CloudMenuItem item = CloudMenuItem.create(401, context.getString(R.string.asus_webstorage),
                    R.drawable.ic_mymusic_overflow_asuswebstorage, listener);
            item.setAccount(CloudUtils.getAccountNames(context, "com.teltario.account.asusservice").get(0));
            actions.add(item);
        } else if (cfsAwsHasAccount) {
            showAddCloud = true;
        }

        // Dropbox
        boolean cfsDropboxHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.dbx");
        List<String> dropboxAccounts = CloudUtils.getAccountNames(context, "com.dropbox.android.account"); 
        if (dropboxAccounts.size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncDropbox") && cfsDropboxHasAccount) {
            CloudMenuItem item = CloudMenuItem.create(402, context.getString(R.string.drop_box),
                    R.drawable.ic_mymusic_overflow_dropbox, listener);
            item.setAccount(CloudUtils.getAccountNames(context, "com.dropbox.android.account").get(0));
            actions.add(item);
        } else if (cfsDropboxHasAccount) {
            showAddCloud = true;
        }

        // Skydrive
        boolean cfsSkydriveHasAccount = CloudUtils.isCloudAvailable(context,
                "com.teltario.service.authentication.sd");
        List<String> skydriveAccounts = CloudUtils.getAccountNames(context, "com.teltario.account.skydriver");
        if (skydriveAccounts.size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncSkydrive") && cfsSkydriveHasAccount) {
            CloudMenuItem item = CloudMenuItem.create(403, context.getString(R.string.skydrive),
                    R.drawable.ic_mymusic_overflow_skydrive, listener);
            item.setAccount(CloudUtils.getAccountNames(context, "com.teltario.account.skydriver").get(0));
            actions.add(item);
        } else if (cfsSkydriveHasAccount) {
            showAddCloud = true;
        }

        // add Cloud
        Uri cloudAvailableUri = Uri.parse("content://com.teltario.service.account.clouds/available");
        Cursor cursor = context.getContentResolver().query(cloudAvailableUri, null, null, null, null);
        // A null or empty provider cursor also forces the add item, on top of the per-cloud checks
        // above.
        if ((cursor == null || cursor.getCount() == 0) ) { 
            showAddCloud = true;
        }    

        if (cursor != null) {
            cursor.close();
        }
        
        if (showAddCloud) { 
            // Tapping the add item opens settings limited to cloud options.
            CloudSettingsClickListener clickListener = new CloudSettingsClickListener(context);
            AddCloudMenuItem addItem = new AddCloudMenuItem();
            addItem.setId(499);
            addItem.setTitle(context.getString(R.string.add_cloud));
            addItem.setIcon(R.drawable.ic_add_cloud);
            addItem.setParent(listener);
            addItem.setOnClickListener(clickListener);
            actions.add(addItem);
        }
    }

    /**
     * Send a command to CFS
     *
     * @param messenger
     *            Set Handler messenger for transfer result callback
     * @param command
     *            CFS Command ID
     * @param bundle
     *            Bundle of arguments
     */

    public static void sendCommand(Messenger messenger, int command, Bundle bundle) {

        // bundle must be non-null and must carry a cloud_type that parses as an int. parseInt
        // below throws NumberFormatException, which is not caught here; only RemoteException is.
        final String cloudAccount = bundle.getString("account");
        final String cloudType = bundle.getString("cloud_type");
        final String cloudId = bundle.getString("cloud_id");
        ArrayList<Integer> fileIdList = bundle.getIntegerArrayList("cloud_file_ids");
        final String fileNameList = bundle.getString("file_name");
        final String deviceId = bundle.getString("device_id");
        final String packageName = bundle.getString("package_name");
        final String downloadPath = bundle.getString("download_path");
        // Command 10015 is the only one whose request also carries the package name and download
        // path; every other command sends the account, device and file ids only.
        if (command == 10015) {
            // Unlike bindCloudService, nothing is parked here: a call made while unbound is logged
            // and dropped, and the transfer's callback is not told.
            if (serviceMessenger == null) {
                Log.e(TAG, "Called sendCommand before bind to CFS");
            } else {
                Message msg = Message.obtain(null,
                        10015);
                try {
                    Bundle data = new Bundle();
                    // Both the account type and the token type are looked up from the numeric
                    // cloud type.
                    String accountType = CloudUtils.getAccountType(Integer.parseInt(cloudType));
                    String authTokenType = CloudUtils.getAuthenticator(Integer.parseInt(cloudType));
                    RequestModel model = new RequestModel();
                    model.accountType = accountType;
                    model.authTokenType = authTokenType;
                    model.deviceId = deviceId;
                    model.accountName = cloudAccount;
                    model.fileIdList = fileIdList;
                    model.packageName = packageName;
                    model.downloadPath = downloadPath;
                    data.putParcelable("requestdmodel", model);

                    // replyTo routes the service's replies back to the transfer's CloudHandler.
                    msg.replyTo = messenger;
                    msg.setData(data);
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    notifySendFailed(messenger);
                }
            }
        } else {
            if (serviceMessenger == null) {
                Log.e(TAG, "Called sendCommand before bind to CFS");
            } else {
                Message msg = Message.obtain(null, command);
                try {
                    Bundle data = new Bundle();
                    String accountType = CloudUtils.getAccountType(Integer.parseInt(cloudType));
                    String authTokenType = CloudUtils.getAuthenticator(Integer.parseInt(cloudType));
                    RequestModel model = new RequestModel();
                    model.accountType = accountType;
                    model.authTokenType = authTokenType;
                    model.deviceId = deviceId;
                    model.accountName = cloudAccount;
                    model.fileIdList = fileIdList;
                    data.putParcelable("requestdmodel", model);

                    msg.replyTo = messenger;
                    msg.setData(data);
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    notifySendFailed(messenger);
                }
            }
        }
        // Logged in every case, even when the command was dropped for lack of a binding.
        Log.v(TAG, "Cloud service(" + cloudType + ") send command: " + command);
    }

    /**
     * Ends the transfer that owns the messenger with an error, so its callback hears of a send
     * that failed.
     */
    private static void notifySendFailed(Messenger messenger) {
        // Iterates over a copy so the map can change while transfers are finished. Messenger
        // equality compares the underlying binder, and a Messenger built over the same handler
        // shares that binder, so this finds the handler behind the reply messenger.
        for (Handler handler : new ArrayList<Handler>(transferHandlers.values())) {
            if (handler instanceof CloudHandler && new Messenger(handler).equals(messenger)) {
                CloudHandler transfer = (CloudHandler) handler;
                // onError gets a null result and the code -1; finish runs even when no callback is
                // set.
                if (transfer.callback != null) transfer.callback.onError(null, -1);
                transfer.finish();
            }
        }
    }

    public static void registerTransfer(CloudHandler handler) {
        transferHandlers.put(handler.hashCode(), handler);
    }

    public static boolean isDlnaSource(String cloudType) {
        // Type "100" is the DLNA source. A non-numeric string throws NumberFormatException rather
        // than returning false.
        return (cloudType != null) && (Integer.parseInt(cloudType) == 100);
    }

    /**
     * Prefixes the subdirectory with the external storage root; for example, cloud type "100"
     * gives the root path followed by the DLNA folder.
     */
    public static String getDownloadDir(String cloudType) {
        String downloadPath = getDownloadSubdir(cloudType);
        downloadPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + downloadPath;
        return downloadPath;
    }

    /**
     * Get the dirname under external storage, such as /AsusMusic/DropBox.
     *
     * @param cloudType
     *            CloudType string.
     * @return The dirname, or null if cloudType is empty.
     */
    public static String getDownloadSubdir(String cloudType) {
        String downloadPath = null;
        if (TextUtils.isEmpty(cloudType)) {
            downloadPath = null;
        } else {
            // A non-numeric type throws NumberFormatException. A numeric type with no case of its
            // own, say "1", falls to the default parent folder.
            switch (Integer.parseInt(cloudType)) {
                case 2: // Google Drive
                    downloadPath = "/AsusMusic/GoogleDrive";
                    break;
                case 3: // Dropbox
                    downloadPath = "/AsusMusic/DropBox";
                    break;
                case 4: // Skydrive
                    downloadPath = "/AsusMusic/OneDrive";
                    break;
                case 5: // AWS
                    downloadPath = "/AsusMusic/AWS";
                    break;
                case 6: // Home Cloud
                    downloadPath = "/AsusMusic/HomeCloud";
                    break;
                case 7: // Baidu
                    downloadPath = "/AsusMusic/Baidu";
                    break;
                case 100: // DLNA
                    downloadPath = "/AsusMusic/DLNA";
                    break;
                default:
                    downloadPath = "/AsusMusic";
                    break;
            }
        }

        return downloadPath;
    }
    
    /**
     * Get the downloaded file path.
     *
     * @param cloudId
     *            CloudId string.
     * @param cloudType
     *            CloudType string.
     * @param filename
     *            Filename of the file.
     * @return The absolute path, or null if the file does not exist.
     */

    public static String findDownloadedFile(String cloudId, String cloudType,
            String filename) {
        // cloudId must be non-empty but takes no part in the path. The file is looked up by name
        // in the cloud type's folder, so two files with the same name from one cloud type resolve
        // to the same path.
        if (!TextUtils.isEmpty(cloudId) && !TextUtils.isEmpty(filename)) {
            final String dirName = getDownloadDir(cloudType);
            File file = new File(dirName, filename);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Starts a download of one cloud track unless its cloud id is already in downloadingIds, in
     * which case it shows a toast. The track is written to the database first, whether or not the
     * download starts. Type "2" waits on a token check, while every other type binds at once with
     * command 10014; cloud type 6 is included here, unlike in startCloudTransfer.
     */
    public static void downloadTrack(Context context, TrackSource track) {
        final Bundle bundle = createDownloadBundle(track.account,
                track.cloudType, track.cloudId, track.cloudFileId,
                track.displayName, context.getString(R.string.app_name));
        // The device id is looked up per account and added to the bundle for all cloud types, not
        // only type 6.
        String homecloudId = PreferenceStore.getInstance(context)
                .getHomecloudDeviceId(track.account);
        Log.i(TAG, "Download Cloud file [" + track.displayName
                + "], deviceId = " + homecloudId);
        bundle.putString("device_id", homecloudId);
        
        // Store the track being downloaded
        ArrayList<TrackSource> tList = new ArrayList<TrackSource>();
        tList.add(track);
        MusicDatabase.getInstance(context).addTracks(tList);
        
        final String cloudId = bundle.getString("cloud_id");
        // Duplicates are judged by cloud_id alone. The id is added before the token check or the
        // bind, so a second request made during that wait is also caught.
        if (CloudHelper.downloadingIds.contains(cloudId)) {
            Log.w(TAG, "The Cloud source is downloading...");
            Toast.makeText(context, R.string.cloud_already_download,
                    Toast.LENGTH_SHORT).show();
        } else {
            CloudHelper.downloadingIds.add(cloudId);

            bundle.putBoolean("is_download", true);

            // Prepare CloudHandler
            CloudHandler mCloudHandler = new CloudHandler(context, bundle);
            Messenger mCloudMessenger = new Messenger(mCloudHandler);
            CloudCallback mCallback = new DownloadCallback(
                    bundle, cloudId);
            mCloudHandler.setCallback(mCallback);

            // --- Cloud - download ---
            String cloudType = bundle.getString("cloud_type");
            String cloudAccount = bundle.getString("account");
            if (cloudType.equals("2")) { // Google Drive
                CloudDownloadBindCallback cBindCallback = new CloudDownloadBindCallback(
                        mCloudHandler, context, mCloudMessenger, bundle);
                CloudHelper.fetchAccessToken(context, cloudAccount,
                        cBindCallback);
            } else { // Other Cloud:Drop Box, Baidu
                CloudHelper.registerTransfer(mCloudHandler);
                CloudHelper.bindCloudService(context, mCloudMessenger,
                        10014, bundle);
            }
        }
    }
    
    public static boolean hasLocalFile(TrackSource track) {
        return getLocalPath(track) != null;
    }
    
    /**
     * Get local file path.
     *
     * @param track
     *            The track to look up.
     * @return The local file path, or null if the file is not found.
     */
    public static String getLocalPath(TrackSource track) {
        String filePath = null;
        
        // A null track, or a track without a cloud type, yields null without touching the file
        // system.
        if (track != null && track.cloudType != null) {

            final String cloudId = track.cloudId;
            final String cloudType = track.cloudType;

            final String fileName = track.displayName;

            // Check if the file has been downloaded
            final String path = CloudHelper.isDlnaSource(cloudType) ? track.displayName
                    : fileName;
            filePath = CloudHelper.findDownloadedFile(cloudId, cloudType, path);
        }

        return filePath;
    }
    
    /**
     * Lists the usable clouds as maps with the keys cloud_type, cloud_name, account and
     * account_name, in cloud_type order 2, 6, 7, 5, 3, 4. Type 2 yields one map per Google account
     * whose sync flag is set; every other type yields at most one, built from its first account.
     * Type 6 needs no sync flag, only an account of the same account type that type 5 uses plus
     * its own authenticator, so one such account can produce both entries.
     */
    public static  List<HashMap<String, String>> getCloudAccounts(Context context){
        List<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
        //google
        if (CloudUtils.getAccountNames(context, "com.google").size() > 0 && CloudUtils
                .isCloudAvailable(context, "oauth2: https://www.googleapis.com/auth/drive") ) {
            // for each registered Google account
            for (int i = 0; i < CloudUtils.getAccountNames(context, "com.google").size(); ++i) {
                HashMap<String, String> map = new HashMap<String, String>();
                String googleId = CloudUtils.getAccountNames(context, "com.google").get(i);
                String accountName = MusicStringUtils.getParenthesizedName(googleId);
                map.put("cloud_type", "2");
                map.put("cloud_name", context.getResources().getString(R.string.google_drive));
                map.put("account",googleId);
                map.put("account_name", accountName);
                // The map is built for every Google account but added only when that account's
                // sync flag is set.
                if (PreferenceStore.getInstance(context).getFlag("syncGoogledrive_" + googleId)) {
                    items.add(map);
                }
            }
        } 
        
        // Home Cloud
        if (CloudUtils.getAccountNames(context, "com.teltario.account.asusservice").size() > 0 && CloudUtils
                .isCloudAvailable(context, "com.teltario.asusservice.aae")) {
            HashMap<String, String> map = new HashMap<String, String>();
            String chaosId = CloudUtils.getAccountNames(context, "com.teltario.account.asusservice").get(0);
            String chaosAccountName = MusicStringUtils.getParenthesizedName(chaosId);
            map.put("cloud_type", "6");
            map.put("cloud_name", context.getResources().getString(R.string.home_cloud));
            map.put("account",chaosId);
            map.put("account_name", chaosAccountName);
            items.add(map);
        }
        // baidu
        if (CloudUtils.getAccountNames(context, "com.teltario.account.baidupcs").size() > 0 
                && PreferenceStore.getInstance(context).getFlag("syncBaidu") 
                && CloudUtils.isCloudAvailable(context, "com.teltario.service.authentication.bd") ) {
            HashMap<String, String> map = new HashMap<String, String>();
            String baiduId = CloudUtils.getAccountNames(context, "com.teltario.account.baidupcs").get(0);
            String baiduAccountName = MusicStringUtils.getParenthesizedName(baiduId);
            map.put("cloud_type", "7");
            map.put("cloud_name", context.getResources().getString(R.string.baidu));
            map.put("account",baiduId);
            map.put("account_name", baiduAccountName);
            items.add(map);
        }
        // aws
        if (CloudUtils.getAccountNames(context, "com.teltario.account.asusservice").size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncAWS") && CloudUtils.isCloudAvailable(context, "com.teltario.asusservice.aws") ) {
            HashMap<String, String> map = new HashMap<String, String>();
            String awsId = CloudUtils.getAccountNames(context, "com.teltario.account.asusservice").get(0);
            String awsAccountName = MusicStringUtils.getParenthesizedName(awsId);
            map.put("cloud_type", "5");
            map.put("cloud_name", context.getResources().getString(R.string.asus_webstorage));
            map.put("account",awsId);
            map.put("account_name", awsAccountName);
            items.add(map);
        }
        // dropbox
        if (CloudUtils.getAccountNames(context, "com.dropbox.android.account").size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncDropbox") && CloudUtils.isCloudAvailable(context, "com.teltario.service.authentication.dbx") ) {
            HashMap<String, String> map = new HashMap<String, String>();
            String dpbxId = CloudUtils.getAccountNames(context, "com.dropbox.android.account").get(0);
            String dpbxAccountName = MusicStringUtils.getParenthesizedName(dpbxId);
            map.put("cloud_type", "3");
            map.put("cloud_name", context.getResources().getString(R.string.drop_box));
            map.put("account",dpbxId);
            map.put("account_name", dpbxAccountName);
            items.add(map);
        } 
        // skydriver
        if (CloudUtils.getAccountNames(context, "com.teltario.account.skydriver").size() > 0 && PreferenceStore
                .getInstance(context).getFlag("syncSkydrive") && CloudUtils.isCloudAvailable(context, "com.teltario.service.authentication.sd") ) {
            HashMap<String, String> map = new HashMap<String, String>();
            String skydriverId = CloudUtils.getAccountNames(context, "com.teltario.account.skydriver").get(0);
            String skydriverAccountName = MusicStringUtils.getParenthesizedName(skydriverId);
            map.put("cloud_type", "4");
            map.put("cloud_name", context.getResources().getString(R.string.skydrive));
            map.put("account",skydriverId);
            map.put("account_name", skydriverAccountName);
            items.add(map);
        } 
        return items;
    }
    
    /**
     * Unbinds only when a binding exists, then clears the parked command and the queue in any
     * case, so queued requests are dropped without their callbacks hearing. The catch covers
     * unbindService rejecting a connection that is no longer registered.
     */
    public static void unbindCloudService(Context context){
        
        try{
            if(CloudHelper.serviceMessenger != null && context!=null){
                context.getApplicationContext().unbindService(CloudHelper.serviceConnection);
            }

            CloudHelper.serviceMessenger = null;
            CloudHelper.serviceConnection.replyTo = null;
            CloudHelper.serviceConnection.command = -1;
            CloudHelper.serviceConnection.extras = null;
            CloudHelper.serviceConnection.queued.clear();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
