/*
 * Draws a light grey full circle and, from twelve o'clock clockwise, an arc covering progress /
 * MAX of a full turn in the theme's primary color. A touch down tells the listener a seek started.
 * That touch, and every move after it, turns the finger's angle around the view's center into a
 * step. setProgress() clamps that step, stores it, reports it to the listener and redraws.
 */
package com.teltario.music.view.clockslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.music.theme.ThemeUtils;

/**
 * A dial that is set by turning it: a circle whose arc, from the top clockwise, shows the progress
 * in steps from 1 to MAX (a full turn). A touch sets the step under the finger.
 */
public class SeekArc extends View {

    private static final int MAX = 24;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress = 1;
    private SeekArcListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both the track and the arc are stroked 8dp wide.
        float width = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        // Falls back to blue when ThemeUtils has no current theme.
        arcPaint.setColor(ThemeUtils.currentTheme != null ? ThemeUtils.getPrimaryColor() : Color.BLUE);
    }

    public void setListener(SeekArcListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 1..MAX, so 0 becomes 1 and 30 becomes 24. The listener hears every call,
        // even when the value is unchanged.
        this.progress = Math.max(1, Math.min(MAX, progress));
        if (listener != null) {
            listener.onSeekProgress(this.progress);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds form a centered square inset by the stroke width on each side, which keeps
        // the stroke inside the view.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        arcBounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // -90 degrees is twelve o'clock; progress 6 sweeps 360 * 6 / 24 = 90 degrees, to three
        // o'clock.
        canvas.drawArc(arcBounds, -90, 360f * progress / MAX, false, arcPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (listener != null) {
                listener.onSeekStart();
            }
            // fall through: the touched step is taken at once
        case MotionEvent.ACTION_MOVE:
            // The angle from twelve o'clock, clockwise, in degrees from 0 to 360
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            // atan2 returns -180 to 180 degrees, so angles on the left half are moved into 180 to
            // 360.
            if (angle < 0) {
                angle += 360;
            }
            // A finger at three o'clock gives 90 / 360 * 24 = 6. Angles near twelve round to 0 or
            // 24, and setProgress() turns 0 into 1.
            setProgress((int) Math.round(angle / 360 * MAX));
            // Returning true for the down keeps the move events of the gesture coming to this
            // view.
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
