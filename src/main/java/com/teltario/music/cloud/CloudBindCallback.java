/*
 * Resumes a cloud transfer once the access-token check reports back. It holds the handler,
 * context, reply messenger and argument bundle from CloudHelper.startCloudTransfer, registers the
 * handler, and binds the cloud service with command 10014 for a valid token or 10018 otherwise.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

final class CloudBindCallback implements TokenCheckListener {

    final CloudHandler transfer;
    final Context context;
    final Messenger messenger;
    final Bundle bundle;

    CloudBindCallback(CloudHandler transfer, Context context,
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
