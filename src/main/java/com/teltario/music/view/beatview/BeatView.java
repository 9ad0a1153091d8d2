/*
 * A row of bars that rise and fall at random heights as a playback visualizer. Constructors read
 * settings from defaults or XML attributes, build one child View per bar, and register a
 * NotificationReceiver. start() lazily creates one looping ValueAnimator per bar, each paired with
 * a BarUpdateListener that writes heights into that bar's layout params, and stop() ends them and
 * resets the heights. The listeners and receiver read and write pendingRestart, animators and the
 * color and height fields directly, and the receiver is unregistered on detach.
 */
package com.teltario.music.view.beatview;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltario.music.StyleableIds;

import java.util.Random;

public class BeatView
  extends LinearLayout
{
  private int defaultBarCount = 3;
  private int defaultColor = Color.BLACK;
  private boolean defaultColorize = false;
  private int defaultEndColor = Color.WHITE;
  private float defaultIntensity = 1.0F;
  private int defaultKeyframes = 20;
  private int defaultBarHeight = 5;
  private int defaultDuration = 5000;
  private int defaultBarGap = 5;
  boolean pendingRestart = false;
  
  private BroadcastReceiver notificationReceiver = new NotificationReceiver(this);
  int barCount;
  private int barColor;
  String barColorHex;
  boolean colorize;
  private int endColor;
  String endColorHex;
  float intensity;
  private int keyframeCount;
  private int barHeight;
  private int duration;
  private int barGap;
  private Context mContext;
  ValueAnimator[] animators;
  
  /**
   * This is the layout height read when animators are created; keyframe heights and the color
   * ratio are both measured against it.
   */
  int containerHeight;
  
  public BeatView(Context context)
  {
    super(context);
    this.barCount = this.defaultBarCount;
    this.barColor = this.defaultColor;
    int[] parsedColor = new int[]{Color.red(this.barColor), Color.green(this.barColor), Color.blue(this.barColor)};
    this.barColorHex = toHexColor(parsedColor);
    this.colorize = this.defaultColorize;
    this.endColor = this.defaultEndColor;
    parsedColor = new int[]{Color.red(this.endColor), Color.green(this.endColor), Color.blue(this.endColor)};
    this.endColorHex = toHexColor(parsedColor);
    this.intensity = this.defaultIntensity;
    this.keyframeCount = this.defaultKeyframes;
    this.barHeight = this.defaultBarHeight;
    this.duration = this.defaultDuration;
    // Half the gap, rounded up, becomes each side's margin, so the default 5 gives 3 and two
    // neighboring inner bars sit 6 apart.
    this.barGap = ((int)Math.ceil(this.defaultBarGap / 2.0F));
    
    buildBars();
    registerNotificationReceiver(context);
  }
  
  public BeatView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    loadAttributes(attrs);
    buildBars();
    registerNotificationReceiver(context);
  }
  
  public BeatView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    loadAttributes(attrs);
    buildBars();
    registerNotificationReceiver(context);
  }
  
  /**
   * Attributes are read by position in StyleableIds.trackListAttrs, from 0 for bar count through 8
   * for gap. With a null AttributeSet nothing is set, so the fields keep Java defaults such as
   * barCount 0, and no bars get built.
   */
  private void loadAttributes(AttributeSet attrs)
  {
    if (attrs != null)
    {
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.trackListAttrs);
      if (typedArray != null)
      {
        barCount = typedArray.getInt(0, defaultBarCount);
        barColor = typedArray.getColor(1, defaultColor);
        
        int[] parsedColor = new int[]{Color.red(this.barColor), Color.green(this.barColor), Color.blue(this.barColor)};
        barColorHex = toHexColor(parsedColor);
        
        colorize = typedArray.getBoolean(2, defaultColorize);
        endColor = typedArray.getColor(3, defaultEndColor);
        
        parsedColor = new int[]{Color.red(this.endColor), Color.green(this.endColor), Color.blue(this.endColor)};
        endColorHex = toHexColor(parsedColor);
        
        intensity = typedArray.getFloat(4, defaultIntensity);
        keyframeCount = typedArray.getInt(5, defaultKeyframes);
        barHeight = typedArray.getInt(6, defaultBarHeight);
        duration = typedArray.getInt(7, defaultDuration);
        barGap = ((int)Math.ceil(typedArray.getFloat(8, defaultBarGap) / 2.0F));
        typedArray.recycle();
      }
    }
  }
  
  private void registerNotificationReceiver(Context context)
  {
    mContext = context;
    mContext.registerReceiver(notificationReceiver, new IntentFilter("com.android.music.notificationchanged"));
  }
  
  /**
   * Builds "#rrggbb" from components in 0..255, padding values under 16 with a zero; for example,
   * {255, 10, 0} gives "#ff0a00".
   */
  private static String toHexColor(int[] color)
  {
    int current;
    
    String result = "#";
    
    for (int i = 0; i < color.length; i++)
    {
      current = color[i];
      if (current < 16)
        result += "0";
      result += Integer.toHexString(current);
    }
    
    return result;
  }
  
  /**
   * Expects the exact "#rrggbb" form that toHexColor produces; a shorter string makes substring
   * throw.
   */
  private static int[] parseHexColor(String hexColor)
  {
    int red = Integer.parseInt(hexColor.substring(1, 3), 16);
    int green = Integer.parseInt(hexColor.substring(3, 5), 16);
    int blue = Integer.parseInt(hexColor.substring(5, 7), 16);
    
    return new int[]{red, green, blue};
  }
  
  public static String interpolateColor(String beginColor, String endColor, float fraction)
  {
    int[] beginRgb = parseHexColor(beginColor);
    int[] endRgb = parseHexColor(endColor);
    
    int[] result = new int[3];
    for (int i = 0; i < result.length; i++)
    {
      // Each channel is blended linearly and truncated; #000000 to #ffffff at 0.5 gives 127.5, so
      // 127, or "#7f7f7f".
      result[i] = ((int)(beginRgb[i] + (endRgb[i] - beginRgb[i]) * fraction));
    }
    
    return toHexColor(result);
  }
  
  /**
   * Replaces all children with barCount equal-weight bars of zero base width and barHeight height,
   * so the layout splits the width evenly.
   */
  private void buildBars()
  {
    LinearLayout.LayoutParams barLayoutParams = null;
    
    removeAllViews();
    int i = 0;
    while (i < barCount)
    {
      View bar = new View(getContext());
      barLayoutParams = new LinearLayout.LayoutParams(0, barHeight);
      // The first bar gets only a right margin and the last only a left one, which keeps the outer
      // edges flush; with a single bar, only the first branch runs.
      if (i == 0)
      {
        barLayoutParams.rightMargin = this.barGap;
      }
      else if (i == (this.barCount - 1))
      {
        barLayoutParams.leftMargin = this.barGap;
      }
      else
      {
        barLayoutParams.rightMargin = this.barGap;
        barLayoutParams.leftMargin = this.barGap;
      }
      barLayoutParams.weight = 1.0F;
      // Bars grow upward from the bottom edge.
      barLayoutParams.gravity = Gravity.BOTTOM;
      bar.setLayoutParams(barLayoutParams);
      bar.setBackgroundColor(this.barColor);
      addView(bar, i);
      i++;
    }
  }
  
  /**
   * Runs only while animators is null, so later calls reuse the first set. The layout params must
   * be FrameLayout params with a positive exact height, because nextInt throws for a zero or
   * negative bound such as MATCH_PARENT.
   */
  private void createAnimators()
  {
    if (animators == null)
    {
      FrameLayout.LayoutParams p = (android.widget.FrameLayout.LayoutParams)getLayoutParams();
      
      containerHeight = p.height;
      
      animators = new ValueAnimator[barCount];
      
      Random random = new Random(System.currentTimeMillis());
      for (int i = 0; i < barCount; i++)
      {
        int[] keyframes = new int[keyframeCount];
        int j;
        // Every keyframe gets a height in [0, containerHeight); keyframeCount must be at least 1,
        // or the final store is out of bounds.
        for (j = 0; j < keyframeCount - 1; j++)
          keyframes[j] = random.nextInt(containerHeight);
        keyframes[j] = random.nextInt(containerHeight);
        animators[i] = ValueAnimator.ofInt(keyframes);
        animators[i].setInterpolator(new LinearInterpolator());
        animators[i].setDuration(duration);
        // -1 is ValueAnimator.INFINITE and 2 is REVERSE, so each bar plays its keyframes forward
        // and then backward without end.
        animators[i].setRepeatCount(-1);
        animators[i].setRepeatMode(2);
        animators[i].addUpdateListener(new BarUpdateListener(this, i));
      }
    }
  }
  
  protected void onDetachedFromWindow()
  {
    if (animators != null)
      stop();
    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered, as
    // on a second detach; the catch swallows it.
    try
    {
      mContext.unregisterReceiver(notificationReceiver);
    }
    catch (Exception e) {}
    super.onDetachedFromWindow();
  }
  
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
  }
  
  /**
   * Rebuilds every bar to apply the new color, which resets the bars to barHeight until each
   * animator's next update.
   */
  public final void setColor(int color)
  {
    barColor = color;
    buildBars();
  }
  
  public final void start()
  {
    createAnimators();
    for (int i = 0; i < barCount; i++)
    {
      // Ending a running animator first makes each start begin again from the first keyframe.
      if (animators[i].isStarted())
        animators[i].end();
      animators[i].start();
    }
  }
  
  public final void stop()
  {
    // Creating animators here lets stop run before any start. The height reset comes after end()
    // because end() can push a final value through BarUpdateListener.
    createAnimators();
    for (int i = 0; i < barCount; i++)
    {
      animators[i].end();
      LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)getChildAt(i).getLayoutParams();
      p.height = barHeight;
      getChildAt(i).setLayoutParams(p);
    }
  }
}
