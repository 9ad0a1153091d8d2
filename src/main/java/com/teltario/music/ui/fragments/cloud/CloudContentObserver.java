/*
 * Restarts the fragment's loader on each change under the cloud provider's file URI, delivering
 * onChange on the looper of the thread that built it.
 */
package com.teltario.music.ui.fragments.cloud;

import android.database.ContentObserver;
import android.os.Handler;

public final class CloudContentObserver extends ContentObserver
{
    final BaseCloudFragment fragment;

    public CloudContentObserver(BaseCloudFragment fragment)
    {
        super(new Handler());
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        fragment.restartLoader();
    }
}
