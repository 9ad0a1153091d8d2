/*
 * Shows one lyric line whose color, gravity and horizontal scrolling are re-decided in
 * computeScroll, which the framework invokes while drawing. Callers set the text and gravity with
 * setLyricText and the highlight flag with setHighLightFlag. computeScroll then measures the text
 * against the screen width and starts or stops a Handler-driven marquee that bounces the text back
 * and forth. Color and size are static, so every instance shares the last value set.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.teltario.music.util.PreferenceStore;

public class DeskLyricView extends TextView {
    public static final String TAG = DeskLyricView.class.getSimpleName();
    public static final String SHARE_PREF_DESK_LYRIC_COLOR = "share_pref_desk_lyric_color";
    public static final String SHARE_PREF_DESK_LYRIC_SIZE = "share_pref_desk_lyric_size";
    /**
     * Shared by all instances; the two-argument constructor overwrites both from saved
     * preferences.
     */
    private static int sTextColor = Color.GREEN;
    private static float sTextSize = 18;

    private Context mContext;
    /**
     * Pixels the marquee overshoots past each end before it turns around.
     */
    private int mMargin = 20;
    private int mTextWidth;
    private int mScreenWidth;
    private int mCurrentScrollX;
    private int mScrollDuration = 60;
    private int mGravity = 0;
    private float mTextSizeLimitDown = 15f;
    private float mTextSizeLimitUp = 25f;
    private boolean mIsEven = false;
    private boolean mIsFirstAction = false;
    private boolean mStopAction = true;
    private boolean mMarqueeEnable = false;

    private Handler mHandler;
    /**
     * Each tick moves the text 5 px, reversing at the ends. For example, text 1200 px wide on a
     * 1080 px screen runs forward from 0 to 140 (28 ticks of 60 ms), then back to -20, then
     * forward again. It reposts itself until stopScrollText sets mStopAction.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (mMarqueeEnable) {
                if (!mIsFirstAction) {
                    mCurrentScrollX += 5;
                } else {
                    mCurrentScrollX -= 5;
                }
                scrollTo(mCurrentScrollX, 0);

                if (mCurrentScrollX >= mTextWidth - mScreenWidth
                        + mMargin) {
                    mIsFirstAction = true;
                } else if (mIsFirstAction
                        && mCurrentScrollX <= 0 - mMargin) {
                    mIsFirstAction = false;
                }
            }
            if (!mStopAction) {
                mHandler.postDelayed(this, mScrollDuration);
            }
        }
    };

    public DeskLyricView(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();
    }

    /**
     * Every constructor sets mContext and mHandler, which computeScroll and scrolling depend
     * on; this one also loads the saved color and size, as layout inflation does.
     */
    public DeskLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler();
        sTextSize = PreferenceStore.getInstance(mContext).getIntPref(SHARE_PREF_DESK_LYRIC_SIZE, (int) sTextSize);
        sTextColor = PreferenceStore.getInstance(mContext).getIntPref(SHARE_PREF_DESK_LYRIC_COLOR, sTextColor);
        setLyricTextColor(sTextColor);
        setLyricTextSize(sTextSize);
    }

    public DeskLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mHandler = new Handler();
    }

    public void setHighLightFlag(boolean isEven) {
        mIsEven = isEven;
    }

    /**
     * Null or empty text is replaced by a placeholder so the line never collapses. CENTER gravity
     * is applied and forced white at once; other gravities take effect only in computeScroll.
     */
    public void setLyricText(String text, int gravity) {
        if (text == null || text.equals("")) {
            text = " .............";
        }
        mGravity = gravity;
        if (mGravity == Gravity.CENTER) {
            setGravity(mGravity);
            setTextColor(Color.WHITE);
        }
        super.setText(text);
        invalidate();
    }

    /**
     * Ignored while the line is centered, and a color equal to the stored one is not reapplied.
     */
    public void setLyricTextColor(int color) {
        if (mGravity != Gravity.CENTER) {
            if (sTextColor != color) {
                sTextColor = color;
                super.setTextColor(sTextColor);
                invalidate();
            }
        }
    }

    public int getLyricTextColor() {
        return sTextColor;
    }

    /**
     * Only sizes from 15 to 25 sp are stored and applied; for example, 26 leaves the size
     * unchanged, though the view is still invalidated.
     */
    public void setLyricTextSize(float size) {
        if (size >= mTextSizeLimitDown && size <= mTextSizeLimitUp) {
            sTextSize = size;
            super.setTextSize(TypedValue.COMPLEX_UNIT_SP, sTextSize);
        }
        invalidate();
    }

    public float getLyricTextSize() {
        return sTextSize;
    }

    /**
     * Runs only from the stopped state with the marquee enabled, so repeated calls from every draw
     * do not stack runnables. removeCallbacks drops any pending tick, and the first tick waits 240
     * ms.
     */
    private void startScrollText() {
        if (mStopAction && mMarqueeEnable) {
            mStopAction = false;
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, mScrollDuration * 4);
        }
    }

    public void stopScrollText() {
        mStopAction = true;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Measures the glyph bounds of the current text with the view's paint, and takes the display
     * width rather than the view's own width for comparison.
     */
    private void getTextWidth() {
        String textString = getText().toString();
        Rect bounds = new Rect();
        TextPaint paint = getPaint();
        paint.getTextBounds(textString, 0, textString.length(), bounds);
        mTextWidth = bounds.width();
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        getTextWidth();
        // A gravity of 0, the initial value, matches no case, so only the measurement above
        // happens.
        switch (mGravity) {
            case Gravity.CENTER:
                setTextColor(Color.WHITE);
                setGravity(Gravity.CENTER);
                break;
            // START uses the chosen color when mIsEven is true, and scrolls only then and only if
            // the text is wider than the screen; otherwise scrolling stops and rewinds to 0.
            case Gravity.START:
                setTextColor(mIsEven ? sTextColor : Color.WHITE);
                setGravity(Gravity.START);

                mMarqueeEnable = (mTextWidth > mScreenWidth) && mIsEven;
                if(mMarqueeEnable) {
                    startScrollText();
                } else {
                    stopScrollText();
                    scrollTo(0,0);
                    mCurrentScrollX = 0;
                }
                break;
            // END mirrors START: the chosen color applies when mIsEven is false. Overlong text is
            // laid out from the start so the marquee begins at its first character, while text
            // that fits is right-aligned.
            case Gravity.END:
                setTextColor(mIsEven ? Color.WHITE : sTextColor);
                setGravity(Gravity.START);
                if (mTextWidth > mScreenWidth) {
                    if (mIsEven) {
                        mMarqueeEnable = false;
                        stopScrollText();
                        scrollTo(0,0);
                        mCurrentScrollX = 0;
                    } else {
                        mMarqueeEnable = true;
                        startScrollText();
                    }
               } else {
                   setGravity(Gravity.END);
                   mMarqueeEnable = false;
                   mCurrentScrollX = 0;
                   stopScrollText();
               }
                break;
        }
    }
}
