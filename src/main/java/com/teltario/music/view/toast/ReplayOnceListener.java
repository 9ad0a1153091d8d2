/*
 * Keeps its once-only state on the host: AnimatedToast.run resets the replayed flag before each
 * showing, so each toast gets one replay.
 */
package com.teltario.music.view.toast;

import android.view.animation.Animation;

// Plays the animation a second time when it first ends
final class ReplayOnceListener
  implements Animation.AnimationListener
{
  final AnimatedToast host;
  
  ReplayOnceListener(AnimatedToast animatedToast)
  {
    host = animatedToast;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    if (!host.replayed)
    {
      animation.start();
      host.replayed = true;
    }
  }
  
  public final void onAnimationRepeat(Animation animation) {
  }
  
  public final void onAnimationStart(Animation animation) {
  }
}
