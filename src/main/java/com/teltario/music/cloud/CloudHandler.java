/*
 * Runs one cloud-service transfer as a chain of request and reply messages on a Handler, and
 * reports progress through a CloudCallback. The constructor reads the request settings from a
 * Bundle, and that same Bundle goes out again with each follow-up request (10014 or 10015). Each
 * reply first passes registry, cloud-item and error checks; then its msg.what selects a step:
 * device lookup, token save, URI delivery or download completion. Steps that send another request
 * return early and keep the handler registered in CloudHelper.transferHandlers, and so does the
 * download-completion step. Every other path ends in finish(), which releases the handler.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.List;

public class CloudHandler extends Handler {

    protected Context mContext;
    /**
     * Request settings, and also the Bundle sent with each follow-up request, so keys added here
     * (device_id) travel with those requests. finish() sets it to null.
     */
    protected Bundle args;

    protected String cloudType;
    protected String cloudId;
    protected String fileName;
    protected String account;
    
    protected CloudCallback callback;
    /**
     * First device id from a 20007 reply; it is also copied into args as device_id.
     */
    private String deviceId;
    
    /**
     * Comes from is_download and defaults to false; when true, a 20014 reply with a URI also
     * starts request 10015.
     */
    private boolean isDownload = false;

    /**
     * Reads cloud_type, cloud_id, file_name, account and is_download from args; a missing key
     * leaves its string field null.
     */
    public CloudHandler(Context context, Bundle args) {
        mContext = context;
        this.args = args;
        
        cloudType = args.getString("cloud_type");
        cloudId = args.getString("cloud_id");
        fileName = args.getString("file_name");
        account = args.getString("account");
        
        isDownload = args.getBoolean("is_download", false);
        this.args = args;
    }
    
    /**
     * The callback may stay null; each callback use below checks it first.
     */
    public final void setCallback(CloudCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Cancels pending messages and removes this handler's registry entry, which is keyed by its
     * hashCode(). Once no transfer handler remains, it unbinds the cloud service. It then clears
     * the context, args and callback.
     */
    public void finish() {
        removeCallbacksAndMessages(null);
        CloudHelper.transferHandlers.remove(hashCode());
        if (CloudHelper.transferHandlers.size() <= 0) {
            CloudHelper.unbindCloudService(mContext);
        }
        
        args = null;
        mContext = null;
        callback = null;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("AsusCloud", "[CFSHandler] handleMessage " + msg.what);
        
        // A message that arrives after this handler has left the registry only finishes it.
        if (!CloudHelper.transferHandlers.containsValue(this)) {
            finish();
            return;
        }
        
        // A transfer is dropped before its reply is read once CloudUtils reports no cloud items
        // for cloudId.
        if (cloudId != null && mContext != null) {
            if (!CloudUtils.hasCloudItems(mContext, cloudId)) {
                finish();
                return;
            }
        }
        
        ResponseModel responseModel = CloudHelper.getResponseModel(msg);
        if (responseModel == null) {
            // there is no response model
            // we can terminate the transfer
            finish();
            return;
        }
        
        // Codes -1 and 803 end the transfer. The result text and the error message go out as the
        // two onError arguments.
        if (responseModel.resultCode == -1 || responseModel.resultCode == 803) {
            Log.v("AsusCloud", "Error code : " + responseModel.resultText + " "
                    + responseModel.errMsg);
            Log.d("AsusCloud", "Request args: " + account + ", " + cloudType + ", " + cloudId);
            if (callback != null) {
                callback.onError(responseModel.resultText, responseModel.errMsg);
            }
            finish();
            return;
        }
        
        switch (msg.what) {

            case 20007: {
                String userName = responseModel.accountName;
                List<String> deviceNameList = responseModel.deviceNameList;
                List<String> deviceIdList = responseModel.deviceIdList;
                List<Integer> deviceStatusList = responseModel.deviceStateList;
                
                // Only the first device is used; the id, name and state lists are all read at
                // index 0.
                if (deviceNameList != null && deviceNameList.size() > 0) {
                    deviceId = deviceIdList.get(0);
                    String deviceName = deviceNameList.get(0);
                    // Stored in args so the follow-up request below carries the chosen device.
                    args.putString("device_id", deviceId);
                    int devState = deviceStatusList.get(0);
                    PreferenceStore.getInstance(mContext).setHomecloudDeviceId(userName, deviceId);
                    PreferenceStore.getInstance(mContext).setHomecloudStatus(devState);
                    // States 0 and 4 report the device ready and then finish. States 1 and 2 send
                    // request 10014 and keep the handler alive. Any other state just finishes.
                    switch (devState) {
                        case 0:
                        case 4:
                            if (callback != null) callback.onDeviceReady();
                            break;
                        case 1:
                        case 2:
                            Messenger messenger = new Messenger(this);
                            CloudHelper.bindCloudService(mContext, messenger,
                                    10014, args);
                            return;
                        default:
                            break;
                    }
                } else {
                    Log.e("AsusCloud", "No HomeCloud available for account: " + account);
                    if (callback != null) callback.onError(null, -1);
                }
                break;
            }
            case 20018: {
                String access_token = responseModel.token;
                
                // An empty token reports an error and finishes the transfer. A non-empty token is
                // saved for the account and request 10014 is sent again.
                if (TextUtils.isEmpty(access_token)) {
                    Log.e("AsusCloud", "[Error] Get null token from CFS");
                    if (callback != null) callback.onError(null, -1);
                } else {
                    PreferenceStore.getInstance(mContext).setGoogleToken(account, access_token);
                    Messenger messenger = new Messenger(this);
                    CloudHelper.bindCloudService(mContext, messenger,
                            10014, args);
                    // Returning skips finish(), so the next reply still reaches this handler.
                    return;
                }
                break;
            }
            case 20014: {
                String uri = null;
                Cursor c;
                // Without cloudId the reply is ignored and the transfer finishes. An empty
                // rawfile_uri reports an error and finishes without onUriReady.
                if (cloudId != null && mContext != null) {
                    // Reads rawfile_uri from the first matching row. With no rows or no cursor,
                    // uri stays null and the error branch below runs.
                    c = CloudUtils.queryCloudItems(mContext, cloudId);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int index = c.getColumnIndex("rawfile_uri");
                            uri = c.getString(index);
                        }
                        c.close();
                    }
        
                    if (TextUtils.isEmpty(uri)) {
                        Log.e("AsusCloud", "[Error] Get empty URI from CFS");
                        if (callback != null) callback.onError(null, -1);
                        break;
                    }
                    if (callback != null)
                        callback.onUriReady(cloudId, uri);
            
                    // Only downloads start request 10015; the return keeps the handler registered
                    // for its reply.
                    if (isDownload) {
                        Messenger messenger = new Messenger(this);
                        CloudHelper.bindCloudService(mContext, messenger,
                                10015, args);
                        return;
                    }
                }
                break;
            }
            case 20015: {
                Log.v("AsusCloud", "Download [" + fileName + "] via CFS finished");
                // Clears the in-progress mark for cloudId, then asks the media scanner to index
                // the download folder for this cloud type.
                CloudHelper.downloadingIds.remove(cloudId);
                String dldPath = CloudHelper.getDownloadDir(cloudType);
                MusicDataUtils.scanMediaFolder(mContext, dldPath);
                
                // DownloadFinishRunnable runs 2500 ms later on this thread's looper, updates the
                // track record and calls finish(). Returning here keeps the handler registered
                // until then.
                new Handler().postDelayed(new DownloadFinishRunnable(this), 2500);
                return;
            }
            default: {
                Log.d("AsusCloud", "Un-handled response");
                break;
            }
        }
        
        // Reached by every step that did not return: device states 0, 4 or other, an empty token,
        // URI delivery without download, and unhandled replies.
        finish();
    }
    
}
