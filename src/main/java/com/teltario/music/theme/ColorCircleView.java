/*
 * Draws a round color swatch: a disc in the chosen color, a translucent halo that grows while
 * pressed, and a solid ring of a separate color when checked. onSizeChanged derives the center and
 * radii from the view size, and setColor sets the fill, halo and pressed tint. onDraw paints halo,
 * disc, optional diagonal label and ring, then the ImageView's own image. setPressed runs an
 * ObjectAnimator whose setter, setAnimationProgress, moves the halo radius and redraws.
 */
package com.teltario.music.theme;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.ImageView;

import com.teltario.music.util.ColorUtils;

public final class ColorCircleView extends ImageView {
	private static final int ACCENT_COLOR = Color.parseColor("#3D5AFE");
	private static final int SHADOW_COLOR = Color.parseColor("#CC888888");
	private int mColor;
	private int mPressedColor;
	private boolean mChecked;
	private int mCenterX;
	private int mCenterY;
	private int mRadius;
	private Paint mColorPaint;
	private Paint mStrokePaint;
	private Paint mCheckedPaint;
	private Paint mAccentPaint;
	private Paint mTextPaint;
	private boolean mEmphasized;
	private boolean mShowText;
	private int mStrokeWidth;
	private int mInnerRadius;
	private Path mClipPath;
	private float mAnimatedRadiusOffset;
	private ObjectAnimator mAnimator;

	public ColorCircleView(Context context) {
		super(context);
		this.mChecked = false;
		this.mColor = -16776961;
		this.mEmphasized = false;
		this.mShowText = false;
		setFocusable(true);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setClickable(true);
		this.mColorPaint = new Paint(1);
		this.mColorPaint.setStyle(Paint.Style.FILL);
		this.mStrokePaint = new Paint(1);
		this.mStrokePaint.setStyle(Paint.Style.STROKE);
		this.mCheckedPaint = new Paint(1);
		this.mCheckedPaint.setStyle(Paint.Style.STROKE);
		this.mAccentPaint = new Paint(1);
		this.mAccentPaint.setStyle(Paint.Style.FILL);
		this.mAccentPaint.setColor(ACCENT_COLOR);
		this.mAccentPaint.setShadowLayer(3.0F, 0.0F, 3.0F, SHADOW_COLOR);
		setLayerType(1, null);
		this.mTextPaint = new Paint(1);
		this.mTextPaint.setColor(-1);
		// mStrokeWidth is 4 converted to pixels through the display metrics, truncated, plus 1; it
		// sets the halo and ring stroke width and how far the disc is inset from the view edge.
		this.mStrokeWidth = ((int)TypedValue.applyDimension(1, 4.0F, getResources().getDisplayMetrics()));
		this.mStrokeWidth += 1;
		this.mClipPath = new Path();
		// Replaces the mColor assigned above; mEmphasized is still false here, so the halo starts
		// with alpha 75.
		setColor(-16777216);
		this.mStrokePaint.setStrokeWidth(this.mStrokeWidth);
		this.mCheckedPaint.setStrokeWidth(this.mStrokeWidth);
		int shortAnimTime = getResources().getInteger(17694720);
		// ObjectAnimator finds setAnimationProgress through the "animationProgress" name, so
		// renaming that setter stops the halo animation; setPressed sets the values before each
		// start.
		this.mAnimator = ObjectAnimator.ofFloat(this, "animationProgress", new float[] {
			0.0F, 0.0F
		});
		this.mAnimator.setDuration(shortAnimTime);
	}

	private void drawCenteredText(String text, Canvas canvas, Rect drawingRect, int circleRadius) {
		this.mTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawRect(drawingRect, this.mAccentPaint);
		// Target label width is 2 * r * acos(0.785...) * 0.8, about 1.07 * r; for r = 41 that is 2
		// * 27.37 * 0.8 = 43.8, truncated to 43.
		int textDrawWidth = (int)(2.0D * (circleRadius * Math.acos(0.7853981633974483D)) * 0.8D);
		int textsize = 1;
		Rect bounds;
		// Grows the size by one from 2 until the measured text is at least textDrawWidth wide, so
		// the label gets the first integer size that fills that width.
		do {
			textsize++;
			this.mTextPaint.setTextSize(textsize);
			bounds = new Rect();
			this.mTextPaint.getTextBounds(text, 0, text.length(), bounds);
		} while (bounds.width() < textDrawWidth);

		// Example: a band 25 high and text bounds 12 high give a margin of 6 and an offset of 1,
		// so the baseline sits at 25 - 6 - 1 = 18.
		int textHeightMargin = Math.abs(drawingRect.height() - bounds.height()) / 2;
		// We want to visually center the text, not align it to the baseline, so
		// we need to offset by shifting the drawing coordinate up slightly
		int textHeightOffset = bounds.height() / 10;
		int y = drawingRect.bottom - textHeightMargin - textHeightOffset;
		canvas.drawText(text, drawingRect.exactCenterX(), y, this.mTextPaint);
	}

	/**
	 * The press animator's property: the halo's radius offset.
	 */
	public final void setAnimationProgress(float offset) {
		this.mAnimatedRadiusOffset = offset;
		invalidate();
	}

	public final void setEmphasized(boolean emphasized) {
		this.mEmphasized = emphasized;
	}

	public final void setShowText(boolean showText) {
		this.mShowText = showText;
	}

	public final void setRingColor(int color) {
		this.mCheckedPaint.setColor(color);
		invalidate();
	}

	public final boolean isEmphasized() {
		return this.mEmphasized;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The halo is drawn only while unchecked and before the disc, which covers its inner half.
		// With stroke 9, inner radius 37 and disc radius 41, at offset 8 the halo spans 40.5 to
		// 49.5, so the band from 41 outward shows.
		if (!this.mChecked) {
			canvas.drawCircle(this.mCenterX, this.mCenterY, this.mInnerRadius + this.mAnimatedRadiusOffset, this.mStrokePaint);
		}
		canvas.save();
		// The band is the top quarter of the view; the translate and the -45 degree rotation about
		// the center lay it across the disc diagonally, and the circular clip trims it to the
		// disc.
		Rect drawingRect = new Rect(0, 0, getWidth(), getHeight() / 4);
		canvas.drawCircle(this.mCenterX, this.mCenterY, this.mRadius - this.mStrokeWidth, this.mColorPaint);
		if (this.mShowText) {
			this.mClipPath.reset();
			this.mClipPath.addCircle(this.mCenterX, this.mCenterY, this.mRadius - this.mStrokeWidth, Path.Direction.CCW);
			canvas.clipPath(this.mClipPath);
			canvas.translate(getWidth() / 8, getHeight() / 8);
			canvas.rotate(-45.0F, this.mCenterX, this.mCenterY);
			drawCenteredText("Default", canvas, drawingRect, this.mRadius - this.mStrokeWidth);
		}
		canvas.restore();
		// With the example sizes the ring radius is 37 + 9 - 1 = 45, the same as the halo at its
		// full press offset of 9 - 1 = 8.
		if (this.mChecked) {
			canvas.drawCircle(this.mCenterX, this.mCenterY, this.mInnerRadius + this.mStrokeWidth - 1, this.mCheckedPaint);
		}

		// Called last so the ImageView's drawable is painted above the disc and ring.
		super.onDraw(canvas);
	}

	@Override
	protected final void onSizeChanged(int newWidth, int newHeight, int oldw, int oldh) {
		super.onSizeChanged(newWidth, newHeight, oldw, oldh);
		// For a 100 x 120 view with stroke 9: center (50, 60), mRadius 50 from the shorter side,
		// mInnerRadius 50 - 9 - 4 = 37.
		this.mCenterX = (newWidth / 2);
		this.mCenterY = (newHeight / 2);
		this.mRadius = (Math.min(newWidth, newHeight) / 2);
		this.mInnerRadius = (this.mRadius - this.mStrokeWidth - this.mStrokeWidth / 2);
	}

	public final void setChecked(boolean checked) {
		this.mChecked = checked;
		invalidate();
	}

	public final void setColor(int color) {
		this.mColor = color;
		// Each RGB channel gains 25, capped at 255, and alpha is kept: 0xFF102030 gives red 41,
		// green 57, blue 73.
		this.mPressedColor = Color.argb(Math.min(255, Color.alpha(color)), Math.min(255, Color.red(color) + 25), Math.min(255, Color.green(color) + 25), Math.min(255, Color.blue(color) + 25));
		this.mColorPaint.setColor(this.mColor);
		this.mStrokePaint.setColor(this.mColor);
		// mEmphasized is only read here, so setEmphasized must come before setColor to change the
		// halo alpha.
		if (this.mEmphasized) {
			this.mStrokePaint.setAlpha(125);
		}
		else {
			this.mStrokePaint.setAlpha(75);
		}
		invalidate();
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Only disabling changes colors: mColor and the accent become grayscale, and enabling
		// again restores neither.
		if (!enabled) {
			setColor(ColorUtils.toGrayscale(this.mColor));
			this.mAccentPaint.setColor(ColorUtils.toGrayscale(ACCENT_COLOR));
			invalidate();
		}
		super.setEnabled(enabled);
	}

	@Override
	public final void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (this.mColorPaint != null) {
			this.mColorPaint.setColor(pressed ? this.mPressedColor : this.mColor);
		}
		if (pressed) {
			// Pressing animates the halo from its current offset to mStrokeWidth - 1; releasing
			// animates from mStrokeWidth down to 0.
			mAnimator.setFloatValues(mAnimatedRadiusOffset, this.mStrokeWidth - 1);
			mAnimator.start();
		}
		else {
			mAnimator.setFloatValues(this.mStrokeWidth, 0);
			mAnimator.start();
		}
	}
}
