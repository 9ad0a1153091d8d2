/*
 * Listens to the fade-out that a content refresh starts on the HomeCloud list and sets the list to
 * GONE when it ends; the start and repeat events do nothing.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
	
	final HomeCloudFragment fragment;
	
	AnimationEndListener(HomeCloudFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.listView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// Do nothing
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Do nothing
	}

}
