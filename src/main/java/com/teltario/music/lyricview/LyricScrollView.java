/*
 * Scrolling lyric view that keeps the line matching the playback position highlighted and
 * centered. setLyrics builds the padded line list and shows its text in one TextView. It also lays
 * out hidden per-line views whose row counts LineOffsetUpdater later stores. updateHighlight maps
 * a playback time to a line by binary search, selectLine records it, and scrollToLine animates
 * there. onDraw paints a bar behind the current line and re-applies bold white spans to it. After
 * a user scroll, touch handling pauses following and, while playing, posts AutoScrollRunnable to
 * resume it four seconds later; package-visible fields are shared with those helpers.
 */
package com.teltario.music.lyricview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.TrackActions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LyricScrollView extends ScrollView implements LineDrawListener {
    private TextView mFullLyricView = null;
    FrameLayout mLineViews;
    LyricLineList mLineList = null;
    public static String TAG = "LyricScrollView";
    private HighlightSpan mHighlightSpan = null;
    /**
     * Line start times in list order, padding included; updateHighlight binary-searches this
     * array, so it relies on the times ascending.
     */
    private long[] mLineTimes = null;
    private Activity mActivity;
    /**
     * Distance in pixels from the view top to where the current line should sit: half the view
     * height less one line height. It is subtracted from every scroll target.
     */
    private float mOffsetY = 0;
    private Paint mPaint;
    /**
     * Reuses list scroll-state constants: TOUCH_SCROLL while a finger drags, IDLE otherwise.
     * AutoScrollRunnable does not resume during TOUCH_SCROLL.
     */
    int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private Vector<Integer> mLineOffsets;
    /**
     * Character range highlighted last; onDraw strips spans from it before styling the new range.
     */
    private android.graphics.Point currentPoint;
    int mCurrentLine = 0;
    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mLineHeight = 0;
    private int paddingLines = 0;
    int mLastScrollY = 0;
    private int mThemeColor = Color.BLACK;
    /**
     * Line the last scroll went to. -1 forces the next scrollToLine to run even for the same line.
     */
    int mTargetLine = -1;
    /**
     * Scroll position of the last target. selectLine sets it only when it is 0 or less, and
     * auto-scroll animations start from it.
     */
    int mTargetScrollY = 0;
    private int mCanvasWidth = 0;
    private int mDrawTop = 0;
    private int mDrawBottom = 0;
    private AnimatorSet mAnimatorSet;
    private boolean mLyricEnabled = false;
    FrameLayout mLineContainer;
    private boolean mUserScrolling = false;
    private LyricGestureListener mGestureListener;
    /**
     * While true, updateHighlight moves the highlight without scrolling. It starts true and is
     * cleared once measuring finishes, on taps, or by the resume runnables.
     */
    boolean mFollowingPaused = true;
    private boolean mScrollToTopOnLoad = false;
    Runnable mAutoScrollRunnable = new AutoScrollRunnable(this);
    private GestureDetector mGestureDetector;
    /**
     * Runs the delayed auto-scroll resume; removeCallbacks cancels a pending one.
     */
    Handler mHandler;

    public LyricScrollView(Context context) {
        super(context);
        this.mGestureListener = new LyricGestureListener(this);
        this.mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        this.mHandler = new Handler();
    }

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity, or this cast throws; it is used to create the measuring
        // views.
        this.mActivity = (Activity) context;
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mThemeColor = ThemeUtils.getPrimaryColor();
        this.mPaint.setColor(mThemeColor);
        this.mLineOffsets = new Vector<Integer>();
        this.currentPoint = new android.graphics.Point();
        this.mAnimatorSet = new AnimatorSet();
        this.mGestureListener = new LyricGestureListener(this);
        this.mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        this.mHandler = new Handler();
    }

    public final void setLyricEnabled(boolean enable) {
        this.mLyricEnabled = enable;
    }

    public final void setScrollToTopOnLoad(boolean enable) {
        this.mScrollToTopOnLoad = enable;
    }

    public final void setViewHeight(int height) {
        this.mViewHeight = height;
    }

    public final void setViewWidth(int width) {
        this.mViewWidth = width;
    }

    private void selectLine(int num) {
        if (mLineList.getList() == null || num < 0 || num > mLineList.size()) {
            return;
        }

        mLineList.getLine(num);
        this.mCurrentLine = num;
        if (this.mTargetScrollY <= 0) {
            this.mTargetScrollY = (int) (mLineList.getLineOffset(this.mCurrentLine) * this.mLineHeight + this.mCurrentLine * mLineHeight - this.mOffsetY);
        }

        invalidate();
    }

    private Point getLineRange(int num) {
        try {
            if (num < this.mLineOffsets.size()) {
                Point p = new Point();
                if (num > 0) {
                    p.x = this.mLineOffsets.get(num - 1);
                    p.y = this.mLineOffsets.get(num) - 1;
                    // Recorded so the next onDraw removes the spans about to be set on this range.
                    this.currentPoint = p;
                }
                return p;
            } else {
                return null;
            }
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * While a track is playing, posts a smooth scroll back to the current line (-1). The runnable
     * clears the target first, so the scroll runs even if the line is unchanged.
     */
    public final void onPlaybackChanged(int state, boolean fullscreen) {
        if (TrackActions.isPlaying()) {
            new Handler().post(new ScrollToLineRunnable(this, -1, false));
        }
    }

    /**
     * A negative line means the current line. Nothing happens without lyrics or when the line is
     * already the target. The target uses the same formula as selectLine. Plain scrolls use
     * smoothScrollTo. Auto scrolls animate scrollY linearly over 500 ms from the previous target,
     * and that start value is also handed to ScrollAnimationListener.
     */
    public final void scrollToLine(int line, boolean isAutoScroll) {
        if (line < 0) {
            line = mCurrentLine;
        }

        if (this.mLineList != null && this.mTargetLine != line) {
            this.mTargetLine = line;
            final int totalOffset = mLineList.getLineOffset(this.mTargetLine);
            final int scrollY = (int) (totalOffset * this.mLineHeight + this.mTargetLine * this.mLineHeight - this.mOffsetY);
            if (!isAutoScroll) {
                smoothScrollTo(0, scrollY);
            } else {
                final int lastTargetScrollY = mTargetScrollY;
                ObjectAnimator objectanimator;
                // With a single value, ObjectAnimator animates from the current scrollY to that
                // value, here the previous target.
                if (scrollY <= 0) {
                    objectanimator = ObjectAnimator.ofInt(this, "scrollY", new int[] { lastTargetScrollY });
                } else {
                    objectanimator = ObjectAnimator.ofInt(this, "scrollY", new int[] { lastTargetScrollY, scrollY });
                }
                mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setDuration(500);
                mAnimatorSet.setInterpolator(new LinearInterpolator());
                mAnimatorSet.play(objectanimator);
                mAnimatorSet.addListener(new ScrollAnimationListener(this, lastTargetScrollY));
                mAnimatorSet.start();
            }

            // Kept as the next animation's start value, and so that selectLine does not recompute
            // it.
            mTargetScrollY = scrollY;
            return;
        } else {
            return;
        }
    }

    /**
     * setViewHeight must be called first, since mOffsetY and the padding count come from it: view
     * height 800 and line height 40 give mOffsetY 360 and round(9)+1 = 10 padding lines. Returns
     * early when the text view is missing.
     */
    public final void setLyrics(List<LyricLine> lyricInfo) {
        mFullLyricView = (TextView) findViewById(R.id.full_lyric_text);
        if (mFullLyricView == null) {
            return;
        }
        if (mScrollToTopOnLoad) {
            setScrollY(0);
            mTargetScrollY = 0;
        }

        // Following stays paused until LineOffsetUpdater finishes measuring, because until then
        // the row offsets are all zero.
        mFollowingPaused = true;

        mLineContainer = (FrameLayout) findViewById(R.id.lyric_line_container);

        mLineHeight = mFullLyricView.getLineHeight();
        mOffsetY = mViewHeight / 2.0F - mLineHeight;
        paddingLines = Math.round(mOffsetY / mLineHeight) + 1;

        mFullLyricView.getPaint();

        mLineList = new LyricLineList(lyricInfo, paddingLines);

        if (mLineViews == null) {
            this.mLineViews = new FrameLayout(mActivity);
        }
        // Old measuring views go first, so each line has exactly one view, at the child index
        // matching its list position.
        mLineViews.removeAllViews();
        mLineContainer.removeView(mLineViews);

        // Invisible per-line views, laid out only to measure how many rows each lyric line wraps to
        for (int i = 0; i < mLineList.size(); i++) {
            LyricTextView lineView = new LyricTextView(mActivity);
            lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            lineView.setTextColor(Color.TRANSPARENT);
            lineView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            lineView.setLayoutParams(params);
            lineView.setText(mLineList.getContent(i));
            mLineViews.addView(lineView);
        }

        mLineContainer.addView(mLineViews);

        // The 300 ms delay gives the measuring views time to lay out and tag their row counts.
        new Handler().postDelayed(new LineOffsetUpdater(this), 300);

        String text = mLineList.buildText().toString();

        mFullLyricView.setText(text);
        // This spannable copy, not the view's own text, is what onDraw styles and sets back on the
        // view.
        spannableText = new SpannableString(text);

        mLineOffsets = mLineList.getLineOffsets();
        mLineTimes = new long[mLineList.size()];

        int i = 0;
        for (Iterator<LyricLine> localIterator = mLineList.iterator(); localIterator.hasNext();) {
            LyricLine lyricRow = localIterator.next();
            mLineTimes[i] = lyricRow.time;
            i++;
        }
    }

    /**
     * Skips the update while the user is touch-scrolling. Otherwise it selects the line current at
     * position and, unless following is paused, scrolls to it.
     */
    public final void updateHighlight(long position) {
        if (mLineList == null || mLineList.getList() == null || mLineList.size() == 0) {
            return;
        }

        if (mLineList.size() == 0) {
            return;
        }

        if (mLineTimes == null) {
            return;
        }

        if ((mScrollState != OnScrollListener.SCROLL_STATE_IDLE) && mUserScrolling) {
            return;
        }

        // binarySearch yields -(insertion point) - 1 for positions between line times
        int found = Arrays.binarySearch(mLineTimes, position);
        // Picks the last line starting at or before position. With times {0,1000,5000,9000} and
        // position 6000, found is -4 and line is 2.
        int line = found >= 0 ? found : -found - 2;
        try {
            // A position before the first line time gives -1, and this lookup then throws; the
            // catch below leaves the highlight as it was.
            LyricLine lyricRow = mLineList.getLine(line);

            // An empty line moves to the next one. Padding lines hold "\n", so they are not empty.
            if (lyricRow.content == null || lyricRow.content.equals("")) {
                line++;
            }

            if ((line >= 0) && (line < mLineList.size())) {
                // The last line is selected only if it has text.
                if (line != mLineList.size() - 1
                        || (lyricRow.content != null && !lyricRow.content.equals(""))) {
                    selectLine(line);
                    // The view follows the highlighted line unless following is paused while
                    // the user's scroll is pending.
                    if (!mFollowingPaused) {
                        scrollToLine(line, true);
                    }
                }
            } else {
                // When the index falls outside the list, the last line is chosen, or the one
                // before it if the looked-up line is empty.
                if ((lyricRow.content == null)
                        || (lyricRow.content.equals(""))) {
                    line = mLineList.size() - 2;
                } else {
                    line = mLineList.size() - 1;
                }
                selectLine(line);
                if (!mFollowingPaused) {
                    scrollToLine(line, true);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    /**
     * Styled copy of the full lyric text; null until setLyrics runs.
     */
    private SpannableString spannableText;

    /**
     * Called from HighlightSpan while the text is drawn. It records the row bounds; onDraw paints
     * the bar from the text's layout, 10 px above the line's top and ending 5 px above its bottom.
     */
    @Override
    public final void drawHighlightRect(int top, int bottom) {
        mDrawTop = top;
        mDrawBottom = bottom;
    }

    @Override
    protected void onFinishInflate() {
        // The container is set only by setLyrics, so this cleanup runs only if lyrics were already
        // loaded.
        if (mLineContainer != null) {
            mLineViews.removeAllViews();
            mLineContainer.removeView(mLineViews);
            mLineContainer.requestLayout();
        }
        super.onFinishInflate();
    }

    private Canvas drawCanvas;

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing when lyrics are disabled. It first removes the old highlight spans, then
        // draws the bar for the current line from the text layout. Finally it attaches fresh
        // highlight, bold and white spans to that line and sets the styled text back on the view.
        if (!mLyricEnabled) {
            return;
        }
        mCanvasWidth = canvas.getWidth();
        drawCanvas = canvas;

        // Still the previous draw's range, because getLineRange below replaces currentPoint.
        Point old = currentPoint;
        if (old != null) {
            try {
                if (spannableText != null) {
                    HighlightSpan[] http = spannableText.getSpans(old.x, old.y, HighlightSpan.class);
                    if (http != null) {
                        for (HighlightSpan span : http) {
                            spannableText.removeSpan(span);
                        }
                    }

                    StyleSpan[] styl = spannableText.getSpans(old.x, old.y, StyleSpan.class);
                    if (styl != null) {
                        for (StyleSpan style : styl) {
                            spannableText.removeSpan(style);
                        }
                    }

                    ForegroundColorSpan[] fcs = spannableText.getSpans(old.x, old.y, ForegroundColorSpan.class);
                    if (fcs != null) {
                        for (ForegroundColorSpan fc : fcs) {
                            spannableText.removeSpan(fc);
                        }
                    }

                    mFullLyricView.setAlpha(0.8f);
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        Point p = getLineRange(mCurrentLine);
        Layout layout = mFullLyricView != null ? mFullLyricView.getLayout() : null;
        // Padding and empty lines give a range with p.y equal to p.x, so they get no bar.
        // Otherwise the bar runs from 10 px above the range's first row to 5 px above its last
        // row's bottom, across the canvas width.
        if (p != null && p.y > p.x && layout != null) {
            canvas.drawRect(0, layout.getLineTop(layout.getLineForOffset(p.x)) - 10, mCanvasWidth,
                    layout.getLineBottom(layout.getLineForOffset(p.y)) - 5, mPaint);
        }
        if (p != null) {
            try {
                if (spannableText != null) {
                    mHighlightSpan = new HighlightSpan();
                    mHighlightSpan.listener = this;
                    spannableText.setSpan(mHighlightSpan, p.x, p.y,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    spannableText.setSpan(span, p.x, p.y,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(255, 255, 255, 255));
                    spannableText.setSpan(fcs, p.x, p.y,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Setting the text again makes the view redraw with the new spans.
                    mFullLyricView.setText(spannableText);
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft,
            int oldTop) {
        // Records the scroll position for ScrollYRunnable. The state is TOUCH_SCROLL only while
        // mUserScrolling is set, so programmatic scrolls count as idle.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (!mLyricEnabled) {
            return;
        }
        mLastScrollY = top;
        if (!mUserScrolling) {
            mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
        } else {
            mScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the gesture detector first, so its tap state is current when
        // ACTION_UP is handled.
        this.mGestureDetector.onTouchEvent(event);

        if (!mLyricEnabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mUserScrolling = true;
                mScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;

            case MotionEvent.ACTION_UP:
                mUserScrolling = false;
                mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
                // On release, any pending resume is cancelled. While playing, unless the gesture
                // ended a double tap, a resume is scheduled 4000 ms later; otherwise following
                // resumes at once.
                mFollowingPaused = true;
                mHandler.removeCallbacks(mAutoScrollRunnable);
                if (TrackActions.isPlaying() && !mGestureListener.isTapReleased()) {
                    mHandler.postDelayed(mAutoScrollRunnable, 4000L);
                } else {
                    mFollowingPaused = false;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        if (mLyricEnabled) {
            // isTouchEvent separates finger-driven movement from other scrolling, so only
            // finger-driven movement blocks updateHighlight.
            mUserScrolling = isTouchEvent;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
