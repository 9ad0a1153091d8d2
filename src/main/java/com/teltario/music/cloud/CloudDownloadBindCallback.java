/*
 * Resumes a track download once the access-token check reports back. CloudHelper.downloadTrack
 * builds it with the download handler, that handler's messenger and the download bundle.
 * onTokenChecked registers the handler and binds the cloud service, sending command 10014 when the
 * token is valid and 10018 when it is not.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

final class CloudDownloadBindCallback implements TokenCheckListener {

    final CloudHandler transfer;
    final Context context;
    final Messenger messenger;
    final Bundle bundle;

    CloudDownloadBindCallback(CloudHandler transfer, Context context,
            Messenger messenger, Bundle bundle) {
        this.transfer = transfer;
        this.context = context;
        this.messenger = messenger;
        this.bundle = bundle;
    }

    @Override
    public final void onTokenChecked(boolean isValid) {
        if (isValid) {
            CloudHelper.registerTransfer(transfer);
            CloudHelper.bindCloudService(context, messenger,
                    10014, bundle);
        } else {
            CloudHelper.registerTransfer(transfer);
            CloudHelper.bindCloudService(context, messenger,
                    10018, bundle);
        }
    }
}
