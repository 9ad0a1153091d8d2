/*
 * Animation listener that sets a fragment's root view to GONE when the fade-out started by
 * setContentShown ends.
 */
package com.teltario.music.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener {
  final BaseFragment fragment;

  HideOnAnimationEndListener(BaseFragment baseFragment) {
    fragment = baseFragment;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Hides only while the root view still has an animation attached; once it has none, visibility
    // is left as it is.
    if (fragment.rootView.getAnimation() != null) {
      fragment.rootView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  @Override
  public final void onAnimationStart(Animation animation) {
  }
}
