/*
 * An image button that, after a long press, calls its RepeatListener again and again until
 * released. performLongClick stamps the start time and posts a RepeatRunnable, which dispatches a
 * repeat and reposts itself every repeatIntervalMs while the button stays pressed. Lifting a
 * touch, releasing Enter or D-pad center, or calling release cancels the runnable and sends one
 * final call with count -1. A pressStartTime of 0 marks that no long press is running, so that
 * final call happens once per press.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ColorfulRepeatingImageButton extends ColorfulImageButton
{
    /**
     * Package-visible so RepeatRunnable can read the delay; 500 ms until setRepeatListener
     * replaces it.
     */
    long repeatIntervalMs;
    private long pressStartTime;
    private int repeatCount;
    private RepeatListener repeatListener;
    private Runnable repeatRunnable = new RepeatRunnable(this);

    public ColorfulRepeatingImageButton(Context context)
    {
        this(context, null);
    }

    public ColorfulRepeatingImageButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public ColorfulRepeatingImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        repeatIntervalMs = 500L;
        setFocusable(true);
        setLongClickable(true);
    }

    final void dispatchRepeat(boolean finished)
    {
        // Example with a 500 ms interval held for 1.2 s: counts 0, 1, 2 at about 0, 500 and 1000
        // ms, then -1 at release. With no listener nothing is called and repeatCount does not
        // advance.
        int i = -1;
        long l = SystemClock.elapsedRealtime();
        if (repeatListener != null)
        {
            RepeatListener repeat = repeatListener;
            l -= pressStartTime;
            if (finished)
            {
                i = -1;
            }
            else
            {
                i = repeatCount;
                repeatCount = i + 1;
            }
            repeat.onRepeat(l, i);
        }
    }

    public final void setRepeatListener(RepeatListener l, long intervalMs)
    {
        repeatListener = l;
        repeatIntervalMs = intervalMs;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Enter and D-pad center are reported as handled whatever the superclass returns.
            super.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            removeCallbacks(repeatRunnable);
            if (pressStartTime != 0L)
            {
                dispatchRepeat(true);
                pressStartTime = 0L;
            }
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            removeCallbacks(repeatRunnable);
            if (pressStartTime != 0L)
            {
                dispatchRepeat(true);
                pressStartTime = 0L;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick()
    {
        // Does not call super.performLongClick, so an OnLongClickListener set on this view is not
        // invoked by this path.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    public final void release()
    {
        removeCallbacks(repeatRunnable);
        if (pressStartTime != 0L)
        {
            dispatchRepeat(true);
            pressStartTime = 0L;
        }
    }

}
