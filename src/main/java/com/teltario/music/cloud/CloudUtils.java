/*
 * Static helpers for cloud storage: content provider queries for accounts, folders and cloud
 * items, plus lookups that turn a numeric cloud type into an account type or authenticator string.
 * It also checks the storage service version and whether a cloud is available. The strings
 * getAuthenticator returns are the ones isCloudAvailable maps to its keys. Static fields hold the
 * request that CloudServiceConnection sends once the service connects, and a set of available
 * clouds built on first use.
 */
package com.teltario.music.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Messenger;
import android.util.Log;

import com.teltario.versioncheck.VersionChecker;
import com.teltario.music.R;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;
import com.teltario.service.cloudstorage.dataprovider.columns.FileColumns;
import com.teltario.service.cloudstorage.dataprovider.columns.FolderColumns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CloudUtils {
    
    
    
    /**
     * CloudServiceConnection.onServiceConnected copies these fields into the outgoing bundle, so
     * they must be set before the connection completes.
     */
    static String cloudUid;
    static String cloudId;
    static String fileName;
    static boolean nextTrack;
    static boolean download;
    public static Messenger messenger = null;
    static Messenger serviceMessenger;
    public static String cloudType = "";
    public static String cloudName = "";  
    /**
     * Built on the first isCloudAvailable call and then reused; it is not rebuilt while it is
     * non-null.
     */
    public static Set<String> availableClouds;
    
    @Deprecated
    private static ServiceConnection connection = new CloudServiceConnection();

    /**
     * The type is concatenated into the selection, while the user id is a bound argument; rows are
     * sorted by name.
     */
    public static Cursor queryCloudAccounts(Context context, int type, String userId) {
        String selection = "cloud_type=" + type;
        return context.getContentResolver().query(DataProviderUris.folderUri,
                FileColumns.fileBriefColumns, selection + " AND user_id=?",
                new String[] {
                    userId
                }, "name");
    }

    /**
     * Types 2 through 7 map to account type strings, with 5 and 6 sharing one; any other type
     * returns an empty string.
     */
    public static String getAccountType(int type) {
        String accountType = "";
        switch (type) {
            case 2:
                accountType = "com.google";
                break;
            case 3:
                accountType = "com.dropbox.android.account";
                break;
            case 4:
                accountType = "com.teltario.account.skydriver";
                break;
            case 5:
                accountType = "com.teltario.account.asusservice";
                break;
            case 6:
                accountType = "com.teltario.account.asusservice";
                break;
            case 7:
                accountType = "com.teltario.account.baidupcs";
                break;
        }
        return accountType;
    }

    /**
     * Uses the same type numbering as getAccountType, but each of 2 through 7 has its own string,
     * and unknown types give an empty string. The result is what isCloudAvailable expects as
     * accountName.
     */
    public static String getAuthenticator(int type) {
        String authenticator = "";
        switch (type) {
            case 2:
                authenticator = "oauth2: https://www.googleapis.com/auth/drive";
                break;
            case 3:
                authenticator = "com.teltario.service.authentication.dbx";
                break;
            case 4:
                authenticator = "com.teltario.service.authentication.sd";
                break;
            case 5:
                authenticator = "com.teltario.asusservice.aws";
                break;
            case 6:
                authenticator = "com.teltario.asusservice.aae";
                break;
            case 7:
                authenticator = "com.teltario.service.authentication.bd";
                break;
        }
        return authenticator;
    }

    /**
     * Returns file rows in the folder with the given id, filtered to mimetype 4 and sorted by
     * name.
     */
    public static Cursor queryFolderItems(Context context, int queryId) {
        String selection = "folder_id=" + String.valueOf(queryId);
        return context.getContentResolver().query(DataProviderUris.fileUri,
                FolderColumns.folderColumns, selection + " AND mimetype=4", null, "name");
    }

    /**
     * Shows the update dialog for whatever code checkVersion returns. If the service package is
     * installed but disabled, it also shows an alert and returns 404 instead. A missing package or
     * any other exception is ignored, leaving the checker's code.
     */
    public static int checkAzcsVersion(Context context) {
        int code = VersionChecker.checkVersion(context);
        Log.d("CfsUtils", "checkAZCSVersion  code = " + code);
        VersionChecker.showUpdateDialog(context, code, new AzcsStatusListener(code, context));
        PackageManager mPackageManager = context.getPackageManager();
        try {
            ApplicationInfo acsApi =
                    mPackageManager.getApplicationInfo("com.teltario.server.azs", 0);
            if (!acsApi.enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.azcs_force_disable));
                builder.setTitle(context.getString(R.string.azcs_disable))
                        .setPositiveButton(context.getString(R.string.ok), new NoOpClickListener())
                        .show();
                code = 404;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        }

        return code;
    }

    /**
     * Collects each account's name for the given type in the order AccountManager returns them;
     * with no accounts the list is empty.
     */
    public static List<String> getAccountNames(Context context, String accountType) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(accountType);
        List<String> accountNames = new ArrayList<String>();
        for (int index = 0; index < accounts.length; index++) {
            accountNames.add(accounts[index].name);
        }
        return accountNames;
    }

    /**
     * The cloud id is a bound argument rather than part of the selection text; only mimetype 4
     * rows are returned, sorted by name.
     */
    public static Cursor queryCloudItems(Context context, String cloudId) {
        StringBuilder cloudBuilder = new StringBuilder();
        cloudBuilder.append("cloud_id=?").append(" AND mimetype=4");
        return context.getContentResolver().query(DataProviderUris.fileUri,
                FolderColumns.folderColumns, cloudBuilder.toString(),
                new String[] {
                        cloudId
                }, "name");

    }

    public static boolean isCloudAvailable(Context context, String accountName) {
        if(availableClouds == null) {
            availableClouds = new HashSet<String>();
            // The set is filled once from this provider. A null cursor leaves it empty, and later
            // calls still reuse that empty set and return false.
            Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if(c != null) {
                while(c.moveToNext()) {
                    // Each key is column 1, a dot, then column 0 of a row; for example, values "x"
                    // and "y" give "y.x".
                    String str = c.getString(1)+"."+c.getString(0);
                    availableClouds.add(str);
                }
                c.close();
            }
        }
        // Map the authenticator to its key in the available clouds
        String key = null;
        // Unrecognized names leave key null, which the set never holds, so the result is false.
        if (accountName.equals("com.teltario.asusservice.aae"))
            key = "com.teltario.account.asusservice.homecloud";
        else if (accountName.equals("com.teltario.service.authentication.bd"))
            key = "com.teltario.account.baidupcs.baidu";
        else if (accountName.equals("com.teltario.asusservice.aws"))
            key = "com.teltario.account.asusservice.webstorage";
        else if (accountName.equals("oauth2: https://www.googleapis.com/auth/drive"))
            key = "com.google.googledrive";
        else if (accountName.equals("com.teltario.service.authentication.dbx"))
            key = "com.dropbox.android.account.dropbox";
        else if (accountName.equals("com.teltario.service.authentication.sd"))
            key = "com.teltario.account.skydriver.onedrive";

        return (availableClouds.contains(key));
    }

    /**
     * True only for a non-null id whose query returns a cursor with at least one row; the cursor
     * is closed before returning.
     */
    public static boolean hasCloudItems(Context context, String cloudId) {
        boolean result = false;
        if (cloudId != null) {
            Cursor cursor = queryCloudItems(context, cloudId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            }
        }
        return result;
    }

}
