/*
 * Draws an endlessly animated strip of bars along the top of the view, with a faint tinted
 * gradient below it. An infinite ValueAnimator runs from 1.0 to 2.0, and ProgressUpdateListener
 * invalidates the view on each frame so that onDraw can place every bar from the current animated
 * value. onLayout has to run before the drawing means anything, because it sizes the gradient and
 * derives the animation duration and the bar count from the view width. The animator starts when
 * the view becomes visible and is cancelled when it is hidden or detached. Configuration and
 * detach events are passed on to an OverlayController when one is set.
 */
package com.teltario.commonui.syncprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.commonui.SyncProgressAttrs;

public class ButteryProgressBar extends View {

    private final ValueAnimator animator;
    private final Paint paint = new Paint();
    private final float density; // 屏幕密度
    private GradientDrawable gradient;
    private int barCount;
    private final int barHeight;
    private final int barSpacing;
    private int barColor;
    private OverlayController overlayController;

    public ButteryProgressBar(Context context) {
        this(context, null);
    }

    public ButteryProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;

        // Each attribute missing from the XML falls back to a default: holo blue for the colour, 4
        // dp for the bar height and 3 dp for the bar spacing, each converted to pixels with the
        // screen density.
        TypedArray a = context.obtainStyledAttributes(attrs, SyncProgressAttrs.ButteryProgressBar);
        try {
            barColor = a.getColor(SyncProgressAttrs.ButteryProgressBar_barColor,
                    context.getResources().getColor(android.R.color.holo_blue_light));
            barHeight = a.getDimensionPixelSize(SyncProgressAttrs.ButteryProgressBar_barHeight, Math.round(4 * density));
            barSpacing = a.getDimensionPixelSize(SyncProgressAttrs.ButteryProgressBar_barSpacing, Math.round(3 * density));
        } finally {
            a.recycle();
        }
        // The value range 1.0 to 2.0 becomes a multiplier on each bar's base width in onDraw, so
        // every bar slides by up to one base width per cycle.
        animator = new ValueAnimator();
        animator.setFloatValues(1.0F, 2.0F);
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限重复
        animator.setInterpolator(new BarInterpolator((byte) 0));
        animator.addUpdateListener(new ProgressUpdateListener(this));
        // The gradient built next keeps barColor's RGB at alpha 0x22 and fades top to bottom to
        // fully transparent.
        paint.setColor(barColor);
        // 渐变
        gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                (0x22000000 | (barColor & 0xffffff)), 0x00000000
        });
    }

    /**
     * cancel() leaves isStarted() false, so onDraw draws nothing until onVisibilityChanged starts
     * the animator again.
     */
    private void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The overlay's layout is refreshed from the new configuration before the superclass handles
     * the change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (overlayController != null) {
            overlayController.updateLayout();
            overlayController.refreshMetrics();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();

        if (overlayController != null) {
            overlayController.detach();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Nothing is drawn while the animator is stopped, so a hidden or detached bar leaves an empty
     * view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (animator.isStarted()) {
            gradient.draw(canvas);
            float value = ((Float) animator.getAnimatedValue()).floatValue();
            int width = getWidth();
            // Shift binds looser than subtraction, so this is width >> (barCount - 1). Bars are
            // shifted left by this amount so that their left ends start off screen. For example,
            // with width 1080 and barCount 5 the overflow is 1080 >> 4 = 67.
            int overflowWidth = width >> barCount - 1;

            // 每个色块的宽度按序号减半，随动画值平移
            for (int index = 0; index < barCount; index++) {
                // Base width halves with each index (width >> (index + 1)) and is scaled by the
                // animated value. With width 1080 and value 1.0, bar 1 gets 270.
                float initialWidth = value * (width >> index + 1);
                float lineWidth;
                // Bar 0 always extends to width plus overflow, so after the shift its right edge
                // sits exactly at the view's right edge.
                if (index == 0) {
                    lineWidth = width + overflowWidth;
                } else {
                    lineWidth = 2.0F * initialWidth;
                }
                // barSpacing is added only at the left end, which leaves a gap between a bar and
                // the one drawn before it. Bar 1 at value 1.0 spans 270 + spacing - 67 to 540 - 67
                // = 473.
                float px0 = initialWidth + (float) barSpacing - (float) overflowWidth;
                float px1 = lineWidth - (float) overflowWidth;
                canvas.drawRect(px0, 0.0F, px1, barHeight, paint);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Timing and bar count scale with the width in dp. At 1080 px and density 3 (360 dp),
        // variation is 0.2, the duration is 1.06 × 500 = 530 ms and barCount is (int) 5.1 = 5. At
        // 300 dp the values are exactly 500 ms and 5 bars.
        if (changed) {
            int width = getWidth();
            gradient.setBounds(0, barHeight, width, getHeight() - barHeight);
            float ppd = (float) width / density;
            float variation = ppd / 300.0F - 1.0F;
            animator.setDuration((int) ((1.0F + variation * 0.3F) * 500.0F));
            barCount = (int) ((1.0F + variation * 0.1F) * 5.0F);
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // animator is final and set in this class's constructor, so the null check only matters if
        // this callback arrives while the superclass constructor is still running.
        if (visibility == View.VISIBLE) {
            if (animator != null) {
                animator.start();
            }

        } else {
            stop();
        }
    }

}
