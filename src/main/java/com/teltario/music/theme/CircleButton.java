/*
 * Draws a clickable circular color button: a filled disc, a see-through halo that grows while it
 * is pressed, an outline ring when it is checked, and an optional diagonal label tile clipped to
 * the disc. init builds the paints, the ring width and the animator. onSizeChanged derives the
 * center and radii that onDraw uses. setColor derives the pressed color and the halo alpha.
 * setPressed swaps the fill color and runs the animator, which moves animationProgress through its
 * getter and setter so that each frame redraws.
 */
package com.teltario.music.theme;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.utils.ColorUtils;

public class CircleButton extends ImageView {

	private static final int DEFAULT_TILE_COLOR = Color.parseColor("#3D5AFE");

	private static final int DEFAULT_TILE_SHADE_COLOR = Color.parseColor("#CC888888");

	private static final String DEFAULT_TILE_STRING = "Default";

	private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;

	/**
	 * Number of pixels the button's pressed color should be lightened in order to create the pressed color.
	 */
	private static final int PRESSED_COLOR_LIGHTUP = 25;

	private static final int PRESSED_RING_ALPHA = 75;
	private static final int PRESSED_RING_ALPHA_DARK_BACKGROUND = 125;
	private static final int PRESSED_RING_OFSSET = 1;

	private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;

	private boolean checked = false;

	private int pressedRingWidth;
	/**
	 * Extra radius of the pressed halo in pixels, animated between 0 and about pressedRingWidth by
	 * pressedAnimator.
	 */
	private float animationProgress;

	private ObjectAnimator pressedAnimator;

	/**
	 * Fills the round button
	 */
	private Paint circlePaint;

	private Paint focusPaint;

	private Paint selectedPaint;

	private Paint defaultTilePaint;

	private Paint textPaint;

	private Path path;

	private int pressedColor;

	private int centerX;

	private int centerY;

	private int outerRadius;

	private int pressedRingRadius;

	private int buttonColor = Color.BLUE;

	private boolean isDarkTheme = false;

	private boolean showDefault = false;

	public CircleButton(Context context) {
		super(context);
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		if (circlePaint != null) {
			circlePaint.setColor(pressed ? pressedColor : buttonColor);
		}
		if (pressed) {
			showPressedRing();
		} else {
			hidePressedRing();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The halo is skipped while checked, since the outline ring is drawn instead.
		if (!checked) {
			// draw pressed ring
			canvas.drawCircle(centerX, centerY, pressedRingRadius + animationProgress, focusPaint);
		}
		// Save before the clip, translate and rotate so that the outline ring and the image drawn
		// by super.onDraw come out untransformed after restore.
		canvas.save();
		// Tile rect for the default label
		Rect whiteRect = new Rect(0, 0, getWidth(), getHeight() / 4);

		canvas.drawCircle(centerX,
				centerY,
				outerRadius - pressedRingWidth,
				circlePaint);
		// clipping region
		if (showDefault) {
			path.reset();
			path.addCircle(centerX, centerY, outerRadius
					- pressedRingWidth, Path.Direction.CCW);
			canvas.clipPath(path);
			// The shift and the -45 degree turn place the top-quarter tile rect diagonally over
			// the disc, and the clip keeps only the part inside the circle.
			canvas.translate(getWidth() / 8, getHeight() / 8);
			canvas.rotate(-45f, centerX, centerY);
			drawRectText(DEFAULT_TILE_STRING, canvas, whiteRect, outerRadius - pressedRingWidth);
		}
		canvas.restore();
		// draw selected ring

		if (checked) {
			// A radius of pressedRingRadius + width - 1 puts the outline stroke near the disc's
			// edge.
			canvas.drawCircle(centerX,
					centerY,
					pressedRingRadius + pressedRingWidth - 1,
					selectedPaint);
		}

		super.onDraw(canvas);
	}

	private void drawRectText(String text, Canvas canvas, Rect rect, int outerRadius) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawRect(rect, defaultTilePaint);
		// calculate font size
		Rect bounds = new Rect();
		int size = 1;
		// Target text width: for outerRadius 100, acos(PI / 4) is about 0.667, so 2 * 100 * 0.667
		// * 0.8 is about 106 pixels.
		int rectWidth = (int) (2 * (outerRadius * Math.acos(Math.PI / 4f)) * 0.8);
		// Grows the text size one step at a time from 2 until the measured text width reaches the
		// target, so at least size 2 is always set.
		do {
			textPaint.setTextSize(++size);
			textPaint.getTextBounds(text, 0, text.length(), bounds);
		} while (bounds.width() < rectWidth);

		// Centers the text vertically in the tile and lifts it by a tenth of its height: a tile
		// height of 50 and a text height of 20 give 15 + 2 = 17, so the baseline sits 17 pixels
		// above the tile bottom.
		int transY = Math.abs(rect.height() - bounds.height()) / 2 + bounds.height() / 10;
		canvas.drawText(text, rect.exactCenterX(), rect.bottom - transY, textPaint);

	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		centerX = width / 2;
		centerY = height / 2;

		// Example: a 100 x 80 view with a 9 pixel ring width gives outerRadius 40 and
		// pressedRingRadius 40 - 9 - 4 = 27; the halo stroke is centered there and grows outward
		// by animationProgress.
		outerRadius = Math.min(width, height) / 2;
		pressedRingRadius = outerRadius - pressedRingWidth - pressedRingWidth / 2;
	}

	public float getAnimationProgress() {
		return animationProgress;
	}

	/**
	 * pressedAnimator calls this through the property name "animationProgress" on every frame, and
	 * the invalidate makes each step visible.
	 */
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		invalidate();
	}

	public void setColor(int color) {
		buttonColor = color;
		// Each RGB channel is raised by 25 and capped at 255, so 100 becomes 125 and 240 becomes
		// 255.
		pressedColor = getHighlightColor(color, PRESSED_COLOR_LIGHTUP);
		circlePaint.setColor(buttonColor);
		focusPaint.setColor(buttonColor);
		// isDarkTheme is read only here, so setDarkTheme changes the halo alpha only at the next
		// setColor call.
		if (isDarkTheme) {
			focusPaint.setAlpha(PRESSED_RING_ALPHA_DARK_BACKGROUND);
		} else {
			focusPaint.setAlpha(PRESSED_RING_ALPHA);
		}
		invalidate();
	}

	public void setOutlineColor(int color) {
		selectedPaint.setColor(color);
		invalidate();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isDarkTheme() {
		return isDarkTheme;
	}

	public void setDarkTheme(boolean darkTheme) {
		isDarkTheme = darkTheme;
	}

	public void setShowDefaultTile(boolean showDefault) {
		// The new value shows at the next redraw, because this setter does not invalidate.
		this.showDefault = showDefault;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling replaces buttonColor with its gray version and grays the tile; enabling again
		// restores neither, and only a later setColor brings back a button color.
		if (!enabled) {
			setColor(ColorUtils.grayScaleColor(buttonColor));
			defaultTilePaint.setColor(ColorUtils.grayScaleColor(DEFAULT_TILE_COLOR));
			invalidate();
		}
		super.setEnabled(enabled);
	}

	private void hidePressedRing() {
		// Animation to hide the pressed ring
		pressedAnimator.setFloatValues(pressedRingWidth, 0f);
		pressedAnimator.start();
	}

	private void showPressedRing() {
		// Animation to show the pressed ring
		pressedAnimator.setFloatValues(animationProgress, pressedRingWidth - PRESSED_RING_OFSSET);
		pressedAnimator.start();
	}

	/**
	 * Sets up the required {@link Paint} objects for the screen density of this device.
	 * 
	 * @param context
	 *            The Context the View is running in, through which it can access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	private void init(Context context, AttributeSet attrs) {
		int defBgColor = Color.BLACK;
		setFocusable(true);
		setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
		setClickable(true);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);

		focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		focusPaint.setStyle(Paint.Style.STROKE);

		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.STROKE);

		defaultTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultTilePaint.setStyle(Paint.Style.FILL);
		defaultTilePaint.setColor(DEFAULT_TILE_COLOR);
		defaultTilePaint.setShadowLayer(3f, 0, 3f, DEFAULT_TILE_SHADE_COLOR);
		
		// A software layer lets the tile paint's shadow layer render on shapes, which hardware
		// acceleration supports only for text on older platform versions.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);

		pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_PRESSED_RING_WIDTH_DIP,
				getResources().getDisplayMetrics());
		// Example: 4 dp at density 2 gives 8 pixels, plus one makes 9.
		pressedRingWidth++;
		path = new Path();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
			// Reads the first CircleButton styleable attribute as the button color, defaulting to
			// black when it is absent or no attributes are given.
			defBgColor = a.getColor(0, defBgColor);
			a.recycle();
		}
		// setColor writes to circlePaint and focusPaint, so it must run after they are created.
		setColor(defBgColor);
		focusPaint.setStrokeWidth(pressedRingWidth);
		selectedPaint.setStrokeWidth(pressedRingWidth);
		final int pressedAnimationTime = getResources().getInteger(ANIMATION_TIME_ID);
		// The 0-to-0 values are placeholders; showPressedRing and hidePressedRing set the real
		// range before each start.
		pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
		pressedAnimator.setDuration(pressedAnimationTime);
	}

	/**
	 * Lightens a color by a given amount. 0 amount means no change, higher values lighten the color towards white.
	 * 
	 * @param color
	 *            desired color
	 * @param amount
	 *            amount to lighten original color
	 * @return lightened color
	 */
	private int getHighlightColor(int color, int amount) {
		// Alpha passes through unchanged; only the color channels are lightened.
		return Color.argb(Math.min(255, Color.alpha(color)),
				Math.min(255, Color.red(color) + amount),
				Math.min(255, Color.green(color) + amount),
				Math.min(255, Color.blue(color) + amount));
	}
}
