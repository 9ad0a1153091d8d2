package com.teltario.music.view.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-sort list of com.mobeta.android.dslv under the name the screens use. Its drag handle,
 * start mode and the like come from the layout's dslv attributes.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
