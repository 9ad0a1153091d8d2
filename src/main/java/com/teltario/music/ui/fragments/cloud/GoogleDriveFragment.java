/*
 * Loads the folders of a Google Drive account after checking its stored access token on a
 * background thread. retrieveCloudFolders reads the token saved under the account name and, if
 * there is one, CheckTokenTask asks Google's tokeninfo endpoint about it. The task then calls
 * refresh. refresh binds the CFS service either to request a new token or to fetch contents with
 * the current one. mToken is shared state: the task may clear it, and refresh chooses its path
 * from it.
 */
package com.teltario.music.ui.fragments.cloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.teltario.music.cfs.CloudUtils;
import com.teltario.music.utils.PreferenceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleDriveFragment extends BaseCloudFragment {
    private final String TAG = "GoogleDriveFragment";

    @Deprecated
    public GoogleDriveFragment(int cloudType, String account) {
        super(cloudType, account);
    }

    @Override
    protected void retrieveCloudFolders() {
        PreferenceUtils utils = PreferenceUtils.getInstance(getActivity());
        // A null result means no token has been saved for this account.
        mToken = utils.getStringPref(mAccount, null);

        if (mToken != null) {
            showProcessing(true);

            // check token overdue
            new CheckTokenTask().execute(mToken);

        } else {
            // With no stored token, refresh goes straight to the token-request path.
            refresh();
        }
    }

    @Override
    public void refresh() {
        showProcessing(true);

        // mToken is null on a first load or after the task rejected the token.
        if (mToken == null) {
            mIsQueryMedia = true;
            requestTokenAndGetContents();
        } else {
            Bundle binder = new Bundle();
            binder.putString("account", mAccount);
            binder.putString("cloud_type", String.valueOf(mCloudType));
            mCFSHandler.finish();
            CloudUtils.addCFSHandler(mCFSHandler);
            CloudUtils.doBindCFS(getActivity(), mCFSMessenger, 10003, binder);
        }
    }

    /**
     * This builds the same bundle and handler setup as refresh's other branch; only the request
     * code, 10018, differs.
     */
    private void requestTokenAndGetContents() {
        Bundle binder = new Bundle();
        binder.putString("account", mAccount);
        binder.putString("cloud_type", String.valueOf(mCloudType));
        mCFSHandler.finish();
        CloudUtils.addCFSHandler(mCFSHandler);
        CloudUtils.doBindCFS(getActivity(), mCFSMessenger, 10018, binder);
    }

    private class CheckTokenTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            HttpURLConnection con = null;
            int serverCode = -1;
            try {
                URL url = new URL("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + args[0]);
                con = (HttpURLConnection) url.openConnection();
                serverCode = con.getResponseCode();

                con.disconnect();

                // Only a 401 counts as overdue. Any other status, a malformed URL or an I/O error
                // falls through to true, so the token is kept.
                if (serverCode == 401) {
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
            // This runs on the UI thread. Clearing mToken here makes the following refresh request
            // a new token.
            if (!result) {
                mToken = null;
                Log.v(TAG, "Google token is overdue, request token again");
            } else {
                Log.v(TAG, "Google token is available");
            }

            refresh();
        }
    }

}
