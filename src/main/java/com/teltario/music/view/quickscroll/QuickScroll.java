package com.teltario.music.view.quickscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.music.theme.ThemeUtils;

/**
 * A fast-scroll strip laid over a list: dragging along its right edge jumps the list to the same
 * share of its rows, moves the handle, and (with section indexing on) shows the section of that
 * row in a bubble beside it. Touches elsewhere pass through to the list.
 */
public class QuickScroll extends FrameLayout {
    private AbsListView listView;
    private QuickScrollListener listener;
    private View handle;
    private TextView indicator;
    private boolean sectionIndexing = true;
    private boolean dragging;

    public QuickScroll(Context context) {
        super(context);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Binds the scroller to its list. The type and style codes of the callers (3 and 1) name one
     * look: a handle in the theme colour with a section bubble.
     */
    public void init(int type, AbsListView list, QuickScrollListener sectionListener, int style) {
        listView = list;
        listener = sectionListener;
        removeAllViews();
        handle = new View(getContext());
        handle.setBackgroundColor(ThemeUtils.getPrimaryColor());
        addView(handle, new LayoutParams(dp(6), dp(48), Gravity.RIGHT | Gravity.TOP));
        indicator = new TextView(getContext());
        indicator.setBackgroundColor(ThemeUtils.getPrimaryColor());
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        LayoutParams bubble = new LayoutParams(dp(72), dp(72), Gravity.RIGHT | Gravity.TOP);
        bubble.rightMargin = dp(24);
        addView(indicator, bubble);
        list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!dragging && listView.getCount() > 0) {
                    moveHandle((float) listView.getFirstVisiblePosition() / listView.getCount());
                }
            }
        });
    }

    /** With indexing off (a sort order without sections) only the handle moves. */
    public void setSectionIndexing(boolean enabled) {
        sectionIndexing = enabled;
    }

    private void moveHandle(float fraction) {
        handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < getWidth() - dp(48)) {
                    return false;
                }
                dragging = true;
                // fall through: the touch point is the first scroll target
            case MotionEvent.ACTION_MOVE: {
                int count = listView.getCount();
                if (!dragging || count == 0) {
                    return dragging;
                }
                float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                int position = Math.min((int) (fraction * count), count - 1);
                listView.setSelection(position);
                moveHandle(fraction);
                if (sectionIndexing) {
                    indicator.setText(listener.getSectionName(position));
                    indicator.setTranslationY(Math.min(event.getY(), getHeight() - indicator.getHeight()));
                    indicator.setVisibility(View.VISIBLE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                indicator.setVisibility(View.GONE);
                return true;
            default:
                return dragging;
        }
    }
}
