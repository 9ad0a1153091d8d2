/*
 * Lays out the first child at the top and the second child, the panel, at a top that
 * topForOffset() derives from slideOffset, so the panel's place follows that one value. Touches go
 * to a ViewDragHelper only in gestures whose ACTION_DOWN fell on the drag view. Its DragCallback
 * turns each move into a new slideOffset and, on release, settles the panel to fully expanded or
 * fully collapsed. expandPanel() and collapsePanel() animate the same way, with computeScroll()
 * driving the settle, and updateState() maps the resting offset to a state and tells the listener
 * once per change.
 */
package com.teltario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;

/**
 * Holds two children: the main content, and a panel that slides up over it. Collapsed, the panel
 * shows only its top panelHeight; dragging its drag view (or calling expandPanel/collapsePanel)
 * moves it between that and the full height. The slide offset runs from 0 (expanded) to 1
 * (collapsed).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Told of every move of the panel and of the state it comes to rest in. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int STATE_EXPANDED = 0;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_ANCHORED = 2;

    private final ViewDragHelper dragHelper;
    /**
     * Height of the panel strip left visible when collapsed, taken from the panelHeight attribute
     * or else 68dp.
     */
    private final int panelHeight;
    private final int shadowHeight;
    private Drawable shadowDrawable;
    private View dragView;
    private View slideableView;
    private PanelSlideListener panelSlideListener;
    /**
     * 0 puts the panel's top at the top padding, and 1 puts it slideRange below that; the panel
     * starts collapsed.
     */
    private float slideOffset = 1f;
    /**
     * Set in onMeasure to the inner height minus panelHeight: with a 1000 px inner height and a 68
     * px panelHeight, the panel travels 932 px.
     */
    private int slideRange;
    private int slideState = STATE_COLLAPSED;
    private boolean overlayed;
    private boolean slidingEnabled = true;
    /**
     * Fixed at each ACTION_DOWN, this decides for the whole gesture whether this layout may drag
     * the panel.
     */
    private boolean dragStartedOnDragView;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, (int) (68 * density));
        a.recycle();
        shadowHeight = (int) (4 * density);
        // Without this the framework can skip draw() for a ViewGroup and call only dispatchDraw(),
        // and the shadow would be lost.
        setWillNotDraw(false);
        // A sensitivity of 0.5 doubles the touch slop that a move must pass before a drag starts.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** The view that starts a drag; without one, the whole panel does. */
    public void setDragView(View view) {
        dragView = view;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    /** With overlay set, the main content takes the whole height under the collapsed panel. */
    public void setOverlayed(boolean overlayed) {
        this.overlayed = overlayed;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isExpanded() {
        return slideState == STATE_EXPANDED;
    }

    public boolean isPanelAnchored() {
        return slideState == STATE_ANCHORED;
    }

    public void showPanel() {
        if (slideableView != null) {
            slideableView.setVisibility(View.VISIBLE);
            requestLayout();
        }
    }

    public void expandPanel() {
        smoothSlideTo(0f);
    }

    public void collapsePanel() {
        smoothSlideTo(1f);
    }

    private void smoothSlideTo(float offset) {
        if (slideableView == null || slideRange <= 0 || !ViewCompat.isLaidOut(this)) {
            // Before the first layout the panel simply starts at the given offset.
            slideOffset = offset;
            updateState();
            requestLayout();
            return;
        }
        // smoothSlideViewTo returns false when the panel is already at the target; no settle then
        // runs, so the state is updated here instead of by onViewDragStateChanged.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), topForOffset(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            updateState();
        }
    }

    private int topForOffset(float offset) {
        // For example, offset 0.25 with slideRange 932 gives a top 233 px below the padding.
        return getPaddingTop() + (int) (offset * slideRange);
    }

    private void updateState() {
        // Only offsets at or past 0 and 1 count as expanded and collapsed; any offset in between
        // is reported as anchored.
        int state = slideOffset <= 0f ? STATE_EXPANDED : slideOffset >= 1f ? STATE_COLLAPSED : STATE_ANCHORED;
        if (state == slideState) {
            return;
        }
        slideState = state;
        if (panelSlideListener != null && slideableView != null) {
            if (state == STATE_EXPANDED) {
                panelSlideListener.onPanelExpanded(slideableView);
            } else if (state == STATE_COLLAPSED) {
                panelSlideListener.onPanelCollapsed(slideableView);
            } else {
                panelSlideListener.onPanelAnchored(slideableView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // The second child is the panel; any child after it is measured and laid out like the main
        // content.
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;
        boolean panelShown = slideableView != null && slideableView.getVisibility() != View.GONE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The panel always gets the full inner height. Other children lose panelHeight only
            // when the panel is shown and overlay is off, so they end above the collapsed panel.
            int childHeight = child == slideableView || overlayed || !panelShown ? innerHeight : innerHeight - panelHeight;
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        }
        // Computed even when the panel is gone; smoothSlideTo() treats a range of 0 or less like a
        // panel that is not laid out.
        slideRange = innerHeight - panelHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Layout places the panel from slideOffset, so a new layout keeps it where the last
            // drag or settle left it.
            int top = child == slideableView ? topForOffset(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after the children, so the shadow, a strip shadowHeight tall just above the
        // panel's top, lies over the main content.
        super.draw(canvas);
        if (shadowDrawable != null && slideableView != null && slideableView.getVisibility() == View.VISIBLE) {
            int top = slideableView.getTop();
            shadowDrawable.setBounds(slideableView.getLeft(), top - shadowHeight, slideableView.getRight(), top);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each frame after postInvalidateOnAnimation and asks for the next frame while the
        // settle goes on; passing true defers the change to idle to a later post.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isDragViewUnder(MotionEvent ev) {
        View view = dragView != null ? dragView : slideableView;
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // ev coordinates are relative to this layout, so the layout's screen position is added to
        // compare them with the drag view's screen bounds.
        int x = parentLocation[0] + (int) ev.getX();
        int y = parentLocation[1] + (int) ev.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || !isEnabled() || slideableView == null) {
            dragHelper.cancel();
            // With sliding off, no panel, or the layout disabled, any drag is cancelled and the
            // gesture goes to the children as usual.
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragStartedOnDragView = isDragViewUnder(ev);
        }
        // A gesture that began off the drag view stays with the children for all of its events.
        if (!dragStartedOnDragView) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || !isEnabled() || !dragStartedOnDragView) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Consuming every event keeps the rest of the gesture coming to ViewDragHelper.
        return true;
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only in a gesture begun on the drag view.
            return child == slideableView && dragStartedOnDragView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // This is the inverse of topForOffset: a top 466 px below the padding with slideRange
            // 932 gives 0.5.
            slideOffset = slideRange > 0 ? (float) (top - getPaddingTop()) / slideRange : 1f;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A downward fling collapses and an upward one expands. A release with no vertical
            // speed goes to the nearer end, and exactly 0.5 expands.
            boolean collapse = yvel > 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(collapse ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // The state changes only once the panel comes to rest, so listeners are not told
                // of states it merely passes through.
                updateState();
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets ViewDragHelper treat vertical moves as drags of the panel.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between its expanded top (offset 0) and its collapsed top (offset
            // 1), whatever the finger does.
            return Math.min(Math.max(top, topForOffset(0f)), topForOffset(1f));
        }
    }
}
