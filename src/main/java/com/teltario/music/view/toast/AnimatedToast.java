/*
 * Shows a full-screen toast with a dimmed backdrop and animates its image. The image fades in and
 * shrinks from 1.5x to normal size over 500 ms, then slides down. The class runs as a Runnable,
 * and each run resets replayed so ReplayOnceListener plays the set one extra time.
 */
package com.teltario.music.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.music.R;

public final class AnimatedToast
  implements Runnable
{
  boolean replayed = false;
  private Context context;

  public AnimatedToast(Context context)
  {
    this.context = context;
  }
  
  public final void run()
  {
    ViewGroup container = (ViewGroup) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.favorite_added, null);
    // Alpha 80 of 255 gives a black tint that is about one third opaque.
    container.setBackgroundColor(Color.argb(80, 0, 0, 0));
    Toast toast = new Toast(this.context);
    // Gravity.FILL makes the toast cover the screen.
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(container);
    toast.setGravity(Gravity.FILL, 0, 100);
    toast.show();
    
    ImageView vw = (ImageView)container.findViewById(R.id.image);
    
    AnimationSet set = new AnimationSet(true);
    // Type 1 is RELATIVE_TO_SELF, so the slide ends floating_player_height times the image's own
    // height below its start, and fillAfter keeps it there.
    TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, context.getResources().getInteger(R.integer.floating_player_height));
    translateAnimation.setDuration(1300L);
    // The 480 ms delay lets the 500 ms fade and scale nearly finish before the slide starts.
    translateAnimation.setStartOffset(480L);
    translateAnimation.setFillAfter(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    alphaAnimation.setDuration(500L);
    alphaAnimation.setStartOffset(0L);
    
    // The pivots sit at 0.5 of the image's own size, so it shrinks toward its center.
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, 1, 0.5F, 1, 0.5F);
    scaleAnimation.setDuration(500L);
    scaleAnimation.setStartOffset(0L);
    
    set.addAnimation(translateAnimation);
    set.addAnimation(alphaAnimation);
    set.addAnimation(scaleAnimation);
    
    this.replayed = false;
    set.setAnimationListener(new ReplayOnceListener(this));
    
    vw.startAnimation(set);
  }
}
