/*
 * Runs the cloud login that CloudTypeClickListener defers behind a permission dialog. On a button
 * press it registers the prepared handler with CloudHelper and binds the cloud service with the
 * same messenger, request code 10006 and bundle that the direct path uses.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Messenger;

import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.ContentRetrieveHandler;

final class CloudLoginDialogListener implements DialogInterface.OnClickListener {
    final CloudTypeClickListener parent;
    final ContentRetrieveHandler client;
    final Messenger messenger;
    final Bundle bundle;
    
    CloudLoginDialogListener(CloudTypeClickListener parent, ContentRetrieveHandler client, Messenger messenger, Bundle bundle){
        this.parent = parent;
        this.client =client;
        this.messenger = messenger;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button given this listener starts the login.
        CloudHelper.registerTransfer(client);
        CloudHelper.bindCloudService(parent.activity.getApplicationContext(), messenger, 10006, bundle);
    }

}
