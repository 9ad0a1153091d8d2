package com.teltario.music.view.viewpager;

import android.view.View;

public class QueueTransformer extends ABaseTransformer {
	
	private static final float MIN_SCALE = 0.65f;
	
    @Override
    protected void onTransform(View view, float position) {
    	

		// Pages at or left of centre stay pinned in place and fade; pages to the right shrink
		// toward MIN_SCALE while fading.
		if (position <= 0) { 
			// [-Infinity,0] = the outgoing page
			
			// Counteract the default slide transition
			view.setTranslationX(view.getWidth() * -position); 

			// Fade the page in 
			view.setAlpha(1 + position);
			view.setScaleX(1f);
			view.setScaleY(1f);

			// Exactly -1 is moved a full width left, replacing the counter-translation set above.
			if (position == -1) {
				view.setTranslationX(view.getWidth() * -1);
			}

		} else if (position <= 1) { // (0,1] = the incoming page
			
			// Calculate the scale factor
			float scaleFactor = MIN_SCALE
					+ ((1-MIN_SCALE) * (1 - Math.abs(position))); 

			// Fade the page out. 
			view.setAlpha(1 - position);
			view.setPivotX( view.getWidth() * 0.5f );
			view.setPivotY( view.getHeight() * 0.25f );

			// Counteract the default slide transition 
			view.setTranslationX(view.getWidth() * -position);
			// Scale falls linearly: 1 at position 0, 0.65 + 0.35 * 0.5 = 0.825 at 0.5, MIN_SCALE
			// at 1.
			view.setScaleX(scaleFactor); 
			view.setScaleY(scaleFactor); 
		}
	}

}
