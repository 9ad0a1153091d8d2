/*
 * Shows a prompt saying a cloud track's source has expired and, if the user accepts, refreshes the
 * stored URIs for every device account of that cloud type, then re-applies the playback queue
 * position. The work is a chain of callbacks. First, each account's cached auth token is either
 * checked over HTTP or fetched from AccountManager. Once every account has a token, a bound
 * service reached through CfsUtils is asked, one account at a time, for updated file URIs.
 * ClientHandler drives that second stage from the service's replies. The fields mTokenCount,
 * mAccountCount and mCFSCommand carry progress between the callbacks.
 */
package com.teltario.music;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.source.TrackSource;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A dialog-style activity with no title and a transparent background; its whole lifetime is one
 * refresh attempt, and every ending path calls finish().
 */
public class CloudUriRefresh extends Activity {

    /**
     * Static, so the last token read or fetched is shared by every instance of this activity; it
     * holds whichever account's token was handled most recently.
     */
    private static String mToken = null;
    private Account[] mAccountlist;
    private String mAccountName;
    private String mAccountType;
    private String mAuthTokenType;
    private ArrayList<String> mUpdateListFileCloudId;
    /**
     * Receives replies from the service bound in refresh(); its handler runs the per-account URI
     * update loop.
     */
    private Messenger mClientMessenger;
    private MusicUtils.ServiceToken mServiceToken;
    /**
     * -1 means idle; refresh() sets it to 10003, and only while it holds that value does a message
     * 109 start the update stage. Any successful reply resets it to -1.
     */
    private int mCFSCommand;
    private ResponseModel mResponseModel;
    private final String TAG = "CloudUriRefresh";
    private int mCloudType = 0;
    /**
     * Index of the next account for the URI-update stage, separate from mTokenCount, which indexes
     * the token stage.
     */
    private int mAccountCount = 0;
    /**
     * Number of accounts whose token is confirmed or newly fetched; it also serves as the index of
     * the next account to check.
     */
    private int mTokenCount = 0;
    private IMediaPlaybackService mService = null;

    ProgressDialog mProgressDialog;

    /**
     * The messenger is built here so refresh() already has one to pass when binding the service.
     */
    public CloudUriRefresh() {
        mCFSCommand = -1;
        mClientMessenger = new Messenger(new ClientHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the dialogs appear over the screen beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mServiceToken = MusicUtils.bindToService(this, osc);
        // Only the first TrackSource in the extra is used. A missing or empty list, or a cloud id
        // that is not a decimal integer, throws here and ends the activity with an exception.
        ArrayList<Parcelable> test = getIntent().getParcelableArrayListExtra("CloudType");
        TrackSource source = (TrackSource) test.get(0);
        mCloudType = Integer.valueOf(source.getCloudId());

        String title = getString(R.string.source_expired);
        String msg = getString(R.string.source_expired_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton(R.string.source_refresh, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshCloudUri();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs when the user taps refresh. It shows a progress dialog that stays up through the token
     * and update stages until one of the finishing paths dismisses it.
     */
    private void refreshCloudUri() {
        mProgressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.dialog_processing));
        // Map the cloud type to its account type and auth token type
        if (mCloudType == 2) {
            mAccountType = "com.google";
            mAuthTokenType = "oauth2: https://www.googleapis.com/auth/drive";
        } else if (mCloudType == 7) {
            mAccountType = "com.teltario.account.baidupcs";
            mAuthTokenType = "com.teltario.service.authentication.bd";
        } else if (mCloudType == 5) {
            mAccountType = "com.teltario.account.asusservice";
            mAuthTokenType = "com.teltario.asusservice.aws";
        } else if (mCloudType == 3) {
            mAccountType = "com.dropbox.android.account";
            mAuthTokenType = "com.teltario.service.authentication.dbx";
        } else if (mCloudType == 6) {
            mAccountType = "com.teltario.account.asusservice";
            mAuthTokenType = "com.teltario.asusservice.aae";
        } else if (mCloudType == 4) {
            mAccountType = "com.teltario.account.skydriver";
            mAuthTokenType = "com.teltario.service.authentication.sd";
        }

        mAccountlist = AccountManager.get(CloudUriRefresh.this).getAccountsByType(mAccountType);
        // With no account of this type there is nothing to refresh, so the dialog is dismissed and
        // the activity ends before any token work.
        if (mAccountlist.length == 0) {
            Toast.makeText(CloudUriRefresh.this, "Cloud Account is not exist!!", Toast.LENGTH_SHORT)
                    .show();
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            finish();
            return;
        }

        // mTokenCount is 0 on the first call, so the chain starts with the first account.
        checkAccountListToken(mAccountlist, mTokenCount);
    }

    @Override
    protected void onDestroy() {
        MusicUtils.unbindFromService(mServiceToken);
        super.onDestroy();
    }

    /**
     * Uses the token cached in this app's preferences under the account name when one exists, and
     * asks AccountManager only when none is cached. Both paths end by advancing to the next
     * account, or by calling refresh() after the last one.
     */
    private void checkAccountListToken(Account[] Accountlist, int pos) {
        SharedPreferences mTokenPreferences = getSharedPreferences(getPackageName(), 0);
        mToken = mTokenPreferences.getString(Accountlist[pos].name, null);
        mAccountName = Accountlist[pos].name;

        if (mToken != null) {
            new checkTokenTask().execute(mToken);
        } else {
            requestToken(mAccountName);
        }
    }

    /**
     * Starts the second stage. Binding the service with the client messenger leads the service to
     * send messages to ClientHandler, where a 109 combined with command 10003 sends the first
     * update request.
     */
    public void refresh() {
        mCFSCommand = 10003;

        if (mClientMessenger == null)
            mClientMessenger = new Messenger(new ClientHandler());

        CfsUtils.doBindService(this, mClientMessenger);
    }

    /**
     * The bundle must be given this class's loader before getParcelable, or it cannot rebuild a
     * ResponseModel defined in this app. A missing key yields null, which the handler treats as a
     * failure.
     */
    private ResponseModel getResponseModel(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel model = data.getParcelable("responsemodel");
        return model;
    }

    /**
     * Same mapping as in refreshCloudUri. The handler calls it on every message so the account and
     * token types match mCloudType before each service command.
     */
    private void updateNowPlayingCloudType(int CloudType) {
        if (CloudType == 2) {
            mAccountType = "com.google";
            mAuthTokenType = "oauth2: https://www.googleapis.com/auth/drive";
        } else if (CloudType == 7) {
            mAccountType = "com.teltario.account.baidupcs";
            mAuthTokenType = "com.teltario.service.authentication.bd";
        } else if (CloudType == 5) {
            mAccountType = "com.teltario.account.asusservice";
            mAuthTokenType = "com.teltario.asusservice.aws";
        } else if (CloudType == 3) {
            mAccountType = "com.dropbox.android.account";
            mAuthTokenType = "com.teltario.service.authentication.dbx";
        } else if (CloudType == 6) {
            mAccountType = "com.teltario.account.asusservice";
            mAuthTokenType = "com.teltario.asusservice.aae";
        } else if (CloudType == 4) {
            mAccountType = "com.teltario.account.skydriver";
            mAuthTokenType = "com.teltario.service.authentication.sd";
        }
    }

    /**
     * Callback from AccountManager.getAuthToken. It stores the new token in preferences under
     * mAccountName, so a later checkAccountListToken or a 20014 reply can find it.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                mToken = result.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                // Counts the account as done. For example, with 2 accounts, the first callback
                // makes this 1 and moves on to index 1, and the second makes it 2 and calls
                // refresh().
                mTokenCount++;
                SharedPreferences mTokenPreferences = getSharedPreferences(getPackageName(),
                        0);
                SharedPreferences.Editor ed = mTokenPreferences.edit();
                ed.putString(mAccountName, mToken);
                
                SharedPreferencesCompat.apply(ed);

                if (mTokenCount == mAccountlist.length) {
                    refresh();
                } else {
                    checkAccountListToken(mAccountlist, mTokenCount);
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                finish();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Removes the token from AccountManager's cache so the following getAuthToken issues a fresh
     * one instead of returning the same token.
     */
    private void invalidateToken(String token) {
        AccountManager accountManager = AccountManager.get(this);
        accountManager.invalidateAuthToken(mAccountType, token);
    }

    /**
     * Checks a cached token against a fixed tokeninfo endpoint off the main thread, then continues
     * the token chain in onPostExecute on the main thread.
     */
    private class checkTokenTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... tokens) {
            HttpURLConnection con = null;
            try {
                URL url = new URL(
                        "https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + tokens[0]);
                con = (HttpURLConnection) url.openConnection();
                int serverCode = con.getResponseCode();

                // Only a 401 or a 400 response yields false. Any other status, and any exception
                // caught below, falls through to true.
                if (serverCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        || serverCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    return false;
                }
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
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mTokenCount++;
                if (mTokenCount == mAccountlist.length) {
                    refresh();
                } else {
                    checkAccountListToken(mAccountlist, mTokenCount);
                }
            } else {
                invalidateToken(mToken);
                requestToken(mAccountName);
            }
        }
    }

    /**
     * Looks up the named account among those of the current type. With a null handler,
     * OnTokenAcquired runs on the main thread, and passing this activity lets AccountManager show
     * any sign-in screen it needs.
     */
    private void requestToken(String accountname) {
        AccountManager accountManager = AccountManager.get(this);

        Account[] accounts = accountManager.getAccountsByType(mAccountType);
        Account userAccount = null;
        for (Account account : accounts) {
            if (account.name.equals(accountname)) {
                userAccount = account;
                break;
            }
        }
        accountManager.getAuthToken(userAccount, mAuthTokenType, null, this,
                new OnTokenAcquired(), null);
    }

    /**
     * Connection to the playback service. mService stays null until it connects, and
     * playCurrentSource skips its work while it is null.
     */
    private ServiceConnection osc = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    @SuppressLint("HandlerLeak")
	public class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reapplied for every message, so the service command below uses the account and token
            // types for mCloudType.
            updateNowPlayingCloudType(mCloudType);
            Log.d(TAG, "ClientHandler handle msg " + msg.what);
            ArrayList<Integer> mUpdateListFileId;

            // Message 109 arrives after the service binds. If refresh() set command 10003, the
            // first request goes out for the account at mAccountCount, which is 0 at this point,
            // as command 10014 with that account's file ids.
            if (msg.what == 109 && mCFSCommand == 10003) {
                mAccountName = mAccountlist[mAccountCount].name;
                Log.d(TAG, "Update mAccountName = " + mAccountName);
                Log.d(TAG, "Timer start " + SystemClock.currentThreadTimeMillis());
                mUpdateListFileId = (ArrayList<Integer>) CfsUtils.UpdateAllFiles(
                        CloudUriRefresh.this, mCloudType, mAccountName);
                mUpdateListFileCloudId = (ArrayList<String>) CfsUtils.getUpdateFileCloudIdList(
                        CloudUriRefresh.this, mCloudType, mAccountName);
                // mAccountlist cannot be empty at this point, because refreshCloudUri finished
                // early when no account was found.
                if (mAccountlist.length > 0) {
                    CfsUtils.setSelectedAccount(mAccountlist[mAccountCount].name);
                    CfsUtils.sendUriUpdateCommand(mAccountType, mAuthTokenType,
                            mClientMessenger, 10014,
                            mUpdateListFileId);
                }
            } else {
                // Every other message must carry a ResponseModel. A missing model, or a result
                // code other than 1 or 5, unbinds the service and ends the activity.
                mResponseModel = getResponseModel(msg);
                boolean isSuccessful = false;
                if (mResponseModel == null) {
                    CfsUtils.doUnBindService(CloudUriRefresh.this);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    finish();
                } else if (mResponseModel.resultCode == 1 || mResponseModel.resultCode == 5)
                    isSuccessful = true;
                else {
                    Log.v(TAG, "error code : " + mResponseModel.resultText + " "
                            + mResponseModel.ErrMsg);
                    CfsUtils.doUnBindService(CloudUriRefresh.this);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    finish();
                }

                if (isSuccessful) {
                    msg.getData();

                    switch (msg.what) {
                        // A 20014 reply means the service finished updating one account. The
                        // account's stored token is then used to write the new URIs for the cloud
                        // ids gathered with the request.
                        case 20014:
                            Log.d(TAG, "Get CFS Response");
                            Log.d(TAG, "Timer " + SystemClock.currentThreadTimeMillis());

                            SharedPreferences mTokenPreferences = getSharedPreferences(
                                    getPackageName(),
                                    0);
                            mToken = mTokenPreferences.getString(mAccountName, null);

                            if (mToken != null) {
                                MusicUtils.updateCloudSourceUri(CloudUriRefresh.this,
                                        mUpdateListFileCloudId, mCloudType, mToken);
                            }
                            // While mAccountCount is below the account count, another 10014
                            // request goes out for the account at that index, and the index is
                            // incremented. When it reaches the count, playback is resumed and
                            // everything is torn down.
                            if (mAccountCount < mAccountlist.length) {
                                mAccountName = mAccountlist[mAccountCount].name;
                                mAccountCount++;

                                mUpdateListFileId = (ArrayList<Integer>) CfsUtils
                                        .UpdateAllFiles(
                                                CloudUriRefresh.this,
                                                mCloudType, mAccountName);
                                mUpdateListFileCloudId = (ArrayList<String>) CfsUtils
                                        .getUpdateFileCloudIdList(
                                                CloudUriRefresh.this,
                                                mCloudType, mAccountName);
                                CfsUtils.setSelectedAccount(mAccountName);
                                CfsUtils.sendUriUpdateCommand(mAccountType,
                                        mAuthTokenType,
                                        mClientMessenger,
                                        10014,
                                        mUpdateListFileId);
                            } else {
                                playCurrentSource();
                                CfsUtils.doUnBindService(CloudUriRefresh.this);
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                finish();
                            }
                            break;
                        // Any other successful reply also ends the refresh, after re-applying the
                        // current queue position.
                        default:
                            playCurrentSource();
                            CfsUtils.doUnBindService(CloudUriRefresh.this);
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            finish();
                            super.handleMessage(msg);
                            break;
                    }
                    mCFSCommand = -1;
                }
            }
        }
    }

    /**
     * Sets the queue position to the value the service already reports, so the track at that
     * position is handed to the service again after its URIs were updated. Any remote or runtime
     * error is only logged.
     */
    private void playCurrentSource() {
        try {
            if (mService != null) {
                mService.setQueuePosition(mService.getQueuePosition());
            }
        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
    }
}
