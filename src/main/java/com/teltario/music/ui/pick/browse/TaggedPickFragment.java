/*
 * Shows cloud tracks for picking, with a select header and check boxes. A tap or long press
 * toggles a track, and each change refreshes the select-all state. The options menu is only the
 * pick menu.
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
import com.teltario.music.ui.fragments.cloud.CloudContentFragment;

public final class TaggedPickFragment extends CloudContentFragment {

    public TaggedPickFragment(int cloudType, String me, int restrictToFav, String searchQuery,
                              String base) {
        // Hands all five values unchanged to CloudContentFragment.
        super(cloudType, me, restrictToFav, searchQuery, base);
    }

    /** Android recreates the fragment through this constructor, with the arguments it was given. */
    public TaggedPickFragment() {
        super();
    }

    @Override
    protected void onInflateHeader(LayoutInflater inflater) {
        // Adds the select header above the tracks.
        addSelectHeader(inflater);
    }

    @Override
    public void onReload() {
        super.onReload();
        isVisible();
    }

    @Override
    protected void onSelectionChanged() {
        // Selection changes update only the select-all header.
        updateSelectAllState();
    }

    @Override
    protected void createAdapter() {
        // Uses a CheckableTrackAdapter with selection enabled in place of the base adapter.
        adapter = new CheckableTrackAdapter(getActivity(), this);
        adapter.enableSelection();
    }

    @Override
    public void showItemMenu(View view, int adapterPosition) {
        // The adapter index is toggled directly.
        toggleItemSelection(adapterPosition);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after base creation.
        this.updateTitle();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.addPickMenu(menu, inflater);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tap position counts headers. With one header, position 2 toggles track 1, and the
        // header itself (-1) is skipped.
        position = position - this.listView.getHeaderViewsCount();
        if (position >= 0) {
            this.toggleItemSelection(position);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed.
        this.handleActionItem(this.getActivity(), item);
        return true;
    }


}
