/*
 * Drives one bar of a BeatView from that bar's animator. Each animated value becomes the bar's
 * height, and when colorize is on it also picks a color between the bar and end colors. While
 * AppState reports the activity hidden, it cancels a started animation and sets the owner's
 * pendingRestart flag, which NotificationReceiver later reads to restart the animators.
 */
package com.teltario.music.view.beatview;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.music.AppState;

final class BarUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  private int index;
  final BeatView owner;
  
  public BarUpdateListener(BeatView beatView, int barIndex)
  {
    owner = beatView;
    index = barIndex;
  }
  
  public final void onAnimationUpdate(ValueAnimator animation)
  {
    if (!AppState.isActivityVisible())
    {
      // Stop animating and let the notification receiver restart it later
      if (animation.isStarted())
      {
        animation.cancel();
        owner.pendingRestart = true;
      }
    }
    else {
      if (owner.getVisibility() == View.VISIBLE)
      {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)owner.getChildAt(this.index).getLayoutParams();
        
        p.height = ((Integer)animation.getAnimatedValue()).intValue();
        
        owner.getChildAt(this.index).setLayoutParams(p);
        
        if (owner.colorize)
        {
          // This is height over containerHeight, scaled by intensity; for example, 100 of 200 with
          // intensity 3 gives 1.5, which is clamped to 1 so the color stops at the end color.
          float ratio = (float)((Integer)animation.getAnimatedValue()).intValue() / owner.containerHeight * owner.intensity;
          if (ratio > 1.0F) {
            ratio = 1.0F;
          }
          owner.getChildAt(this.index).setBackgroundColor(Color.parseColor(BeatView.interpolateColor(owner.barColorHex, owner.endColorHex, ratio)));
        }
      }
    }
  }
}
