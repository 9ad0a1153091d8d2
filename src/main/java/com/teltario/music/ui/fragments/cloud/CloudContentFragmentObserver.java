/*
 * Restarts the fragment's track loader whenever content under the observed URI changes, so the
 * list follows changes in the database.
 */
package com.teltario.music.ui.fragments.cloud;

import android.database.ContentObserver;
import android.os.Handler;

public final class CloudContentFragmentObserver extends ContentObserver {
    final CloudContentFragment fragment;

    public CloudContentFragmentObserver(CloudContentFragment fragment) {
        // A Handler built without a looper uses the looper of the calling thread, so onChange is
        // delivered on the thread that ran initLoader.
        super(new Handler());
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        fragment.reloadLoader();
    }
}
