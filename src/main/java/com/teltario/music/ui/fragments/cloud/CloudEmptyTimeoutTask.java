/*
 * Posted by BaseCloudFragment.refresh with a delay of one minute. If the fragment is still
 * refreshing by then, it shows the content area with an empty message instead of waiting longer.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.View;
import android.widget.TextView;

import com.teltario.music.R;

final class CloudEmptyTimeoutTask implements Runnable {
        final BaseCloudFragment fragment;

        CloudEmptyTimeoutTask(BaseCloudFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // A refresh that has already ended, because refreshing was cleared, leaves the list
            // untouched.
            if (fragment.refreshing) {
                fragment.showContent();
                View empty = fragment.rootView.findViewById(R.id.list_empty);
                TextView emptyText = (TextView) fragment.rootView
                        .findViewById(R.id.list_empty_text);
                emptyText.setText(R.string.no_album_for_favorites);
                fragment.listView.setEmptyView(empty);
            }
        }
}
