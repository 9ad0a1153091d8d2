/*
 * Wraps the caller's adapter in HeaderAdapter, which puts header rows in front of the wrapped
 * positions. Each header takes getNumColumns() positions: the first holds the header inside a
 * FullWidthFrame measured across the grid, and the rest hold invisible RowFillers as tall as the
 * header. HeaderAdapter observes the wrapped adapter and forwards its changes to the grid's own
 * observers. addHeaderView(), and a change of column count found in onMeasure, also make it notify
 * them, so the grid lays the header rows out again. With 3 columns and 2 headers, positions 0 to 5
 * are header rows and adapter item 0 sits at position 6.
 */
package com.teltario.music.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items. Each header spans the full width and takes one
 * row, that is getNumColumns() adapter positions: the items start at position
 * getHeaderViewCount() * getNumColumns().
 */
public class HeaderGridView extends GridView {
    private final ArrayList<View> headerViews = new ArrayList<View>();
    private HeaderAdapter headerAdapter;
    /**
     * Column count last acted on in onMeasure; it is updated only when there is an adapter and at
     * least one header.
     */
    private int lastNumColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // With no adapter yet the header is only stored; it appears once setAdapter() wraps an
        // adapter.
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops listening to its adapter before it is replaced, so changes there
        // no longer reach this grid.
        if (headerAdapter != null) {
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter);
        }
        // A null adapter leaves the grid with no adapter, and the headers stay unshown until the
        // next setAdapter().
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit columns the count is known only now; the header rows follow it.
        int columns = getNumColumns();
        if (columns != lastNumColumns && headerAdapter != null && !headerViews.isEmpty()) {
            lastNumColumns = columns;
            post(new Runnable() {
                @Override
                public void run() {
                    headerAdapter.notifyChanged();
                }
            });
        }
    }

    private int columns() {
        // Clamped to at least 1 so that headerPositions() and the division and modulo in getView()
        // and isEnabled() never use zero or a negative count.
        return Math.max(1, getNumColumns());
    }

    /** Holds a header and measures it across the whole grid. */
    private final class FullWidthFrame extends FrameLayout {
        FullWidthFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the grid, less its horizontal padding, and not from the cell
            // width the grid offers, so the header spans every column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header row, as tall as the header beside it. */
    private static final class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is read from the header's last measure, so the filler cells of a row
            // match the header beside them.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private final class HeaderAdapter extends DataSetObserver implements ListAdapter {
        private final ListAdapter adapter;
        private final ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Registers itself on the wrapped adapter; onChanged() and onInvalidated() below pass
            // that adapter's events on to the grid.
            adapter.registerDataSetObserver(this);
        }

        private int headerPositions() {
            return headerViews.size() * columns();
        }

        void notifyChanged() {
            // Iterates over a copy, so an observer that unregisters inside onChanged() does not
            // disturb the loop.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onChanged();
            }
        }

        @Override
        public void onChanged() {
            notifyChanged();
        }

        @Override
        public void onInvalidated() {
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onInvalidated();
            }
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headers = headerPositions();
            // Header positions have no item; this returns null for them, and getItemId returns -1.
            return position < headers ? null : adapter.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = headerPositions();
            return position < headers ? -1 : adapter.getItemId(position - headers);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerPositions();
            if (position >= headers) {
                return adapter.getView(position - headers, convertView, parent);
            }
            // position / columns() picks the header row. With 3 columns, position 4 is header 1,
            // and 4 % 3 = 1 makes it a filler.
            View header = headerViews.get(position / columns());
            if (position % columns() != 0) {
                return new RowFiller(parent.getContext(), header);
            }
            // A header already wrapped is returned in its existing frame rather than a new frame
            // being built.
            if (header.getParent() instanceof FullWidthFrame) {
                return (View) header.getParent();
            }
            // A view can have only one parent, so the header is detached from any other before it
            // is wrapped.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthFrame frame = new FullWidthFrame(parent.getContext());
            frame.addView(header);
            return frame;
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerPositions();
            // ITEM_VIEW_TYPE_IGNORE keeps header frames and fillers out of the grid's view
            // recycling, so they are not handed back as convertView for adapter items.
            return position < headers ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headers);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because filler cells are disabled, even when every wrapped item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = headerPositions();
            // Within the header rows only the first position of each row, which is the header
            // itself, is enabled; the fillers are not.
            return position < headers ? position % columns() == 0 : adapter.isEnabled(position - headers);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }
    }
}
