package com.teltario.music.view.dslv;

/**
 * Told when a dragged row is dropped: it moved from one adapter position to another.
 */
public interface DropListener extends com.mobeta.android.dslv.DragSortListView.DropListener {
}
