/*
 * Provides the root view of the floating lyric overlay: two lyric line views, a control bar, and a
 * color/size strip. It handles dragging the window vertically and tapping to toggle the bar. Touch
 * events go to a GestureDetector, where a scroll moves the window and a single tap toggles the
 * bar. The same events also go to a manual ACTION_DOWN/MOVE/UP tracker that moves the window after
 * enough move events. Movement edits the controller's shared WindowManager.LayoutParams and sends
 * them back through DeskLyricController.updateDeskLyricLayout. The no-lyrics type stored by
 * setNoLyrics decides whether color changes are applied.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teltario.music.R;

public class DeskLyricLayout extends LinearLayout {
    /**
     * Message states shown in place of lyrics. While NO_LYRICS or NO_LYRICS_UNSYNC is active,
     * setLyricViewColor ignores new colors.
     */
    public static final int NO_LYRICS_UNSYNC = 1001;
    public static final int NO_LYRICS = 1000;
    public static final String TAG = "DeskLyricLayout";

    public static final int NO_LYRICS_PREPARING = 1002;

    private DeskLyricColorView mDeskLyricColorView;

    private LinearLayout mLyricLayout;

    private DeskLyricView mFirstLineView;

    private DeskLyricView mSecondLineView;

    private DeskLyricController mController;

    private DeskLyricControlView mDeskLyricControlView;

    private WindowManager.LayoutParams mDefaultParams;

    private PointF mCurrentPoint;

    private PointF mStartPoint;

    /**
     * mToggleBarFlag records whether a tap has opened the control bar. mActionMoveFlag records
     * that a move event happened since the last reset or tap.
     */
    private boolean mToggleBarFlag = false;

    private boolean mActionMoveFlag = false;

    private int mNoLyricType = 0;

    private Context mContext;

    private GestureDetectorCompat mGestureDetector;

    /**
     * Counts ACTION_MOVE events in the current gesture. It is reset on ACTION_UP and used to
     * throttle window moves.
     */
    private int mMoveCount = 0;

    public DeskLyricLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor, used by LayoutInflater, creates mContext and the two points.
     * onTouchEvent and initView depend on them.
     */
    public DeskLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCurrentPoint = new PointF();
        mStartPoint = new PointF();
    }

    public DeskLyricLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call once after inflation. It looks up the child views, wires the control and color views
     * back to this layout, starts in the Preparing state, and builds the gesture detector with
     * mContext.
     */
    public void initView(DeskLyricController deskLyricController) {
        mLyricLayout = (LinearLayout) findViewById(R.id.lyric_layout);
        mDeskLyricControlView = (DeskLyricControlView) findViewById(R.id.control_layout);
        mDeskLyricColorView = (DeskLyricColorView) findViewById(R.id.color_layout);
        mFirstLineView = (DeskLyricView) findViewById(R.id.first_line);
        mSecondLineView = (DeskLyricView) findViewById(R.id.second_line);
        mDeskLyricControlView.initView(deskLyricController, this);
        mDeskLyricColorView.initView(this);
        setController(deskLyricController);
        setNoLyrics(NO_LYRICS_PREPARING);
        mGestureDetector = new GestureDetectorCompat(mContext, new LyricsGestureListener());
    }

    private void setController(DeskLyricController deskLyricController) {
        mController = deskLyricController;
        // This keeps a reference to the controller's own LayoutParams rather than a copy, so
        // updatePosition changes the params the controller later reuses.
        mDefaultParams = mController.getWindowsLayoutParameter();
    }

    public void resetFlag() {
        mActionMoveFlag = false;
        mToggleBarFlag = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // The current point is in raw screen coordinates, while the start point is in view-local
        // coordinates. updatePosition subtracts one from the other to keep the finger over the
        // same spot in the bar. For example, touching at local y 20 and dragging to raw y 300 sets
        // window y to 280.
        mCurrentPoint.set(event.getRawX(), event.getRawY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Re-applying the toggle state on release restores the background. When the bar is
                // hidden this also clears the gray drag tint that ACTION_MOVE set.
                showPlaylistView(mToggleBarFlag);
                if (mActionMoveFlag && mMoveCount >= 5) {
                    updatePosition();
                }
                mMoveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mActionMoveFlag = true;
                mLyricLayout.setBackgroundColor(Color.GRAY);
                mLyricLayout.setAlpha((float) 0.8);
                // The first ten move events of a gesture don't reposition the window from here,
                // though the gesture listener's onScroll may still do so.
                if (mMoveCount >= 10) {
                    updatePosition();
                }
                mMoveCount++;
                break;
            default:
                break;
        }
        // Consuming every event keeps the DOWN/MOVE/UP stream coming to this view and to the
        // gesture detector.
        return true;
    }

    private void updatePosition() {
        mDefaultParams.x = 0;
        mDefaultParams.y = (int) (mCurrentPoint.y - mStartPoint.y);
        mController.updateDeskLyricLayout(mDefaultParams);
    }

    public void showPlaylistView(boolean show) {
        if (show) {
            mLyricLayout.setBackgroundColor(Color.GRAY);
            mLyricLayout.setAlpha((float) 0.8);
            mDeskLyricControlView.setVisibility(View.VISIBLE);
        } else {
            mLyricLayout.setBackgroundColor(0);
            mLyricLayout.setAlpha((float) 1);
            mDeskLyricControlView.setVisibility(View.GONE);
            showColorView(false);
        }
    }

    /**
     * isShown also checks ancestor visibility. Passing true while the strip is already visible
     * hides it, so the color button acts as a toggle.
     */
    public void showColorView(boolean flag) {
        if (flag && !mDeskLyricColorView.isShown()) {
            mDeskLyricColorView.setVisibility(View.VISIBLE);
        } else {
            mDeskLyricColorView.setVisibility(View.GONE);
        }
    }

    public void setLyricViewColor(int color) {
        if (mNoLyricType != NO_LYRICS && mNoLyricType != NO_LYRICS_UNSYNC) {
            mFirstLineView.setLyricTextColor(color);
            mSecondLineView.setLyricTextColor(color);
        }
    }

    public void setLyricViewSize(boolean flag) {
        float textSize = mFirstLineView.getLyricTextSize();
        if (flag) {
            mFirstLineView.setLyricTextSize(textSize + 1);
            mSecondLineView.setLyricTextSize(textSize + 1);
        } else {
            mFirstLineView.setLyricTextSize(textSize - 1);
            mSecondLineView.setLyricTextSize(textSize - 1);
        }
    }

    public int getLyricViewColor() {
        return mFirstLineView.getLyricTextColor();
    }

    public int getLyricViewSize() {
        return (int) mFirstLineView.getLyricTextSize();
    }

    /**
     * The message is centered on the first line and the second line is empty. Any unknown type
     * leaves both lines blank but is still stored in mNoLyricType.
     */
    public void setNoLyrics(int noLyricType) {
        mNoLyricType = noLyricType;
        String noLyric = "";
        switch (noLyricType) {
            case NO_LYRICS:
                noLyric = "No Lyrics";
                break;
            case NO_LYRICS_UNSYNC:
                noLyric = "Normal Lyrics";
                break;
            case NO_LYRICS_PREPARING:
                noLyric = "Preparing";
            default:
                break;
        }
        setLyricViewText(noLyric, "", false);
    }

    /**
     * When isTwoLine is false, both lines are centered; this is the message layout that
     * setNoLyrics uses. When true, each line gets its own fixed gravity.
     */
    public void setLyricViewText(String firstText, String secondText, boolean isTwoLine) {
        mFirstLineView.setLyricText(firstText, isTwoLine ? 8388611 : Gravity.CENTER);
        mSecondLineView.setLyricText(secondText, isTwoLine ? 8388613 : Gravity.CENTER);
    }

    public void setLyricViewHint(boolean isEvenLine) {
        mFirstLineView.setHighLightFlag(isEvenLine);
        mSecondLineView.setHighLightFlag(isEvenLine);
    }

    public void stopLyricViewScroll() {
        mFirstLineView.stopScrollText();
        mSecondLineView.stopScrollText();
    }

    private class LyricsGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            mLyricLayout.setBackgroundColor(Color.GRAY);
            mLyricLayout.setAlpha(0.8f);
            updatePosition();
            return super.onScroll(e1, e2, distanceX, distanceY);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            mActionMoveFlag = false;
            // A tap flips the control bar and clears the move flag, so a later release does not
            // treat the tap as the end of a drag.
            if (!mToggleBarFlag) {
                showPlaylistView(true);
                mToggleBarFlag = true;
            } else {
                showPlaylistView(false);
                mToggleBarFlag = false;
            }
            return true;
        }
    }

}
