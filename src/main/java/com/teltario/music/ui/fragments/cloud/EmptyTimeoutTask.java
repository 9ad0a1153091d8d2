/*
 * The fragment's refresh posts this task to run one minute later. If the refresh has not ended by
 * then, it replaces the list with an empty area showing a timeout message.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.View;
import android.widget.TextView;

import com.teltario.music.R;

final class EmptyTimeoutTask implements Runnable {
    final CloudContentFragment fragment;

    EmptyTimeoutTask(CloudContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // refreshing is still true only if onCloudUnavailable has not arrived within the minute;
        // otherwise the task does nothing.
        if (this.fragment.refreshing) {
            fragment.showContent();
            View empty = this.fragment.rootView.findViewById(R.id.music_empty_area);
            TextView emptyText = (TextView) this.fragment.rootView.findViewById(R.id.empty_label);
            emptyText.setText(R.string.download_timeout);
            // The timeout text is set even when the adapter is null, but the list is only cleared
            // and switched to the empty view when an adapter exists.
            if (fragment.adapter != null) {
                fragment.adapter.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.listView.setEmptyView(empty);
            }
        }
    }
}
