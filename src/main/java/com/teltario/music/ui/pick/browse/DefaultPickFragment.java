/*
 * Shows one album's tracks with a select header and check boxes. A tap or a long press toggles a
 * track, and each change updates the select-all state. The options menu holds only the pick menu.
 */
package com.teltario.music.ui.pick.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.music.adapter.CheckableTrackAdapter;
import com.teltario.music.ui.fragments.AlbumDetailFragment;

public final class DefaultPickFragment extends AlbumDetailFragment {

    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        addSelectHeader(inflater);
    }

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    protected void onSelectionChanged() {
        updateSelectAllState();
    }

    @Override
    protected void createAdapter() {
        // The base adapter is replaced by a CheckableTrackAdapter with selection on, so rows draw
        // check boxes.
        adapter = new CheckableTrackAdapter(getActivity(), this);
        adapter.enableSelection();
    }

    @Override
    public void showItemMenu(View view, int adapterPosition) {
        // The position here is already an adapter index, so no header offset is taken off.
        toggleItemSelection(adapterPosition);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set right after the base creation has run.
        this.updateTitle();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.addPickMenu(menu, inflater);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // A tap's position counts headers. With one header, position 3 toggles track 2, while a
        // tap on the header gives -1 and does nothing.
        position = position - this.listView.getHeaderViewsCount();
        if (position >= 0) {
            this.toggleItemSelection(position);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is handled and reported as consumed.
        this.handleActionItem(this.getActivity(), item);
        return true;
    }
}
