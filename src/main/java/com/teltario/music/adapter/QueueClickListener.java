/*
 * Opens the item menu for the queue position captured at bind time, but only while the adapter's
 * canClickNow() returns true.
 */
package com.teltario.music.adapter;

import android.view.View;

final class QueueClickListener implements View.OnClickListener {

    final QueueAdapter adapter;
    final int position;

    QueueClickListener(QueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.canClickNow()) {
            adapter.listener.showItemMenu(v, position);
        }
    }

}
