/*
 * Handles replies to cloud account, login, availability and device queries and forwards them to
 * the CloudCallback. Unlike CloudHandler, its finish() keeps mContext, args and callback. Null or
 * error replies are ignored without finishing, so the handler stays registered for later replies.
 * Reply codes it does not handle go to CloudHandler.handleMessage, and the finish() calls made
 * there resolve to this override.
 */
package com.teltario.music.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.teltario.music.util.PreferenceStore;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.List;

public final class ContentRetrieveHandler extends CloudHandler {

    public ContentRetrieveHandler(Context context, Bundle args) {
        super(context, args);

    }
    
    /**
     * Same release steps as CloudHandler.finish(), but mContext, args and callback are not
     * cleared, so they stay usable if another reply arrives.
     */
    @Override
    public final void finish() {
        removeCallbacksAndMessages(null);
        CloudHelper.transferHandlers.remove(hashCode());
        if (CloudHelper.transferHandlers.size() <= 0) {
            CloudHelper.unbindCloudService(mContext);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!CloudHelper.transferHandlers.containsValue(this)) {
            Log.v("AsusCloud", "Get response from CFS but handler is canceled.");
            finish();
            return;
        }
        
        Log.d("AsusCloud", "[CFSContentRetrieveHandler] handleMessage " + msg.what);
        
        ResponseModel responseModel = CloudHelper.getResponseModel(msg);
        // Returns without finish(), unlike CloudHandler, so the handler keeps waiting.
        if (responseModel == null) {
            Log.w("AsusCloud", "Get null response from CFS...");
            return;
        }
        // Error codes are only logged: no onError is sent, and the handler stays registered.
        if (responseModel.resultCode == -1 || responseModel.resultCode == 803) {
            Log.v("AsusCloud", "[Bad response model] Error code : " + responseModel.resultText + " "
                    + responseModel.errMsg);
            return;
        }
        Bundle data = msg.getData();
        
        switch (msg.what) {
            // 20001 and 20002 need no action and simply finish.
            case 20001: {
                break;
            }
            case 20002: {
                break;
            }
            case 20003: {
                if (callback == null)
                    break;
                // Result code 1 sends onCloudUnavailable followed by onCloudReady. Any other code
                // sends only onCloudUnavailable and, through the check at the end, leaves the
                // handler registered.
                if (responseModel.resultCode == 1) {
                    callback.onCloudUnavailable();
                    callback.onCloudReady();
                } else {
                    callback.onCloudUnavailable();
                }
                break;
            }
            case 20005: {
                // Shows the login flag from the reply's extras in a dialog built on mContext.
                boolean isLogin = data.getBoolean("accountIsLoginKey");
                new AlertDialog.Builder(mContext)
                        .setTitle("Is login?")
                        .setMessage(" " + isLogin)
                        .create()
                        .show();
                break;
            }
            case 20006: {
                String userName = responseModel.accountName;
                String accountType = responseModel.accountType;
                if (callback != null) {
                    // cloudType is passed as the second argument. Integer.valueOf below needs
                    // cloudType to be numeric, or it throws.
                    callback.onAccountChanged(userName, cloudType);
                    // Cloud type 6 keeps this handler alive
                    if (Integer.valueOf(cloudType) == 6) {
                        return;
                    }
                }
                break;
            }
            case 20007: {
                String userName = responseModel.accountName;
                List<String> deviceNameList = responseModel.deviceNameList;
                List<String> deviceIdList = responseModel.deviceIdList;
                List<Integer> deviceStatusList = responseModel.deviceStateList;
                
                if (deviceNameList != null && deviceNameList.size() > 0) {
                    // Unlike CloudHandler's 20007 step, this only reports the first device through
                    // onDeviceSelected and sends no follow-up request; with no devices it reports
                    // (null, null, -1).
                    String deviceId = deviceIdList.get(0);
                    String deviceName = deviceNameList.get(0);
                    int devState = deviceStatusList.get(0);
                    PreferenceStore.getInstance(mContext).setHomecloudDeviceId(userName, deviceId);
                    PreferenceStore.getInstance(mContext).setHomecloudStatus(devState);
                    if (callback != null) {
                        callback.onDeviceSelected(deviceId, deviceName, devState);
                    }
                } else {
                    if (callback != null) {
                        callback.onDeviceSelected(null, null, -1);
                    }
                    Log.w("AsusCloud", "No HomeCloud available for account: " + account);
                }
                break;
            }
            default: {
                // CloudHandler.handleMessage repeats its own checks and handles transfer replies;
                // its finish() calls reach this override.
                super.handleMessage(msg);
                break;
            }
        }
        
        // Finishes after every reply except 20003 with a result code other than 1. Example: 20003
        // with code 0 sends onCloudUnavailable and keeps the handler for a later reply.
        if (msg.what != 20003 || responseModel.resultCode == 1) {
            finish();
        }
        
    }

}
