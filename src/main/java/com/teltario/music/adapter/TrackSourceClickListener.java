/*
 * Holds an adapter and the row position captured at bind time, and on click opens that position's
 * item menu only when the adapter's canClickNow() returns true.
 */
package com.teltario.music.adapter;

import android.view.View;

final class TrackSourceClickListener implements View.OnClickListener {

    final TrackSourceAdapter adapter;
    final int position;

    TrackSourceClickListener(TrackSourceAdapter adapter, int position) {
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
