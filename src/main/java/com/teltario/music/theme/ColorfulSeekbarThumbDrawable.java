package com.teltario.music.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.teltario.music.R;

/**
 * 
 * A drawable state list for the seek bar thumb which applies the theme color as a color filter
 * only when it is at selected, pressed, or focused states; under other states the color filter is cleared.
 * 
 */
public class ColorfulSeekbarThumbDrawable extends StateListDrawable {

	public ColorfulSeekbarThumbDrawable(Context context) {
		// Every state uses the same drawable; only the color filter tells the states apart.
		Drawable themeDrawble = context.getResources().getDrawable(R.drawable.asus_scrubber_control_normal_light);
		this.addState( new int[] { android.R.attr.state_pressed }, themeDrawble);
		this.addState( new int[] { android.R.attr.state_focused }, themeDrawble);
		this.addState( new int[] { android.R.attr.state_selected }, themeDrawble);
		// The empty state set matches anything, so it must stay last or it would hide the other
		// entries.
		this.addState( new int[] { }, themeDrawble);
	}
	
	@Override
	protected boolean onStateChange (int[] stateSet){
		boolean hasState = false;
		for(int i = 0; i < stateSet.length; i++){
			// Any one of pressed, focused or selected turns the theme tint on.
			if(stateSet[i] == android.R.attr.state_pressed || stateSet[i] == android.R.attr.state_focused || stateSet[i] == android.R.attr.state_selected){
				hasState = true;
			}
		}
		if(hasState){
			setColorFilter(ThemeUtils.getThemeColor(), PorterDuff.Mode.SRC_IN); 
		} else {
			clearColorFilter();
		}
		return super.onStateChange(stateSet);
	}
	
}
