package com.teltario.music.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that applies a color filter taken from a color state list for its current drawable state.
 */
public class ColorfulImageView extends ImageView{

    private ColorStateList mColorStateList;

    public ColorfulImageView(Context context) {
        super(context);
    }

    public ColorfulImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each entry holds a single state and there is no empty default. A state with none of pressed,
     * enabled or focused resolves to 0. The list is applied only on the next drawable state
     * change.
     */
    public void setColor(int color){
    	int[] colors = new int[] {color, color, color};
        int[][] states = new int[][] {
        		new int[] { android.R.attr.state_pressed},
        		new int[] { android.R.attr.state_enabled},
        		new int[] { android.R.attr.state_focused}
        };
        mColorStateList = new ColorStateList(states, colors);
    }
    
    /**
     * Uses the pressed color for the pressed, enabled-focused and focused states, and the normal color for
     * all other states.
     * 
     * @param background The color used in all other states
     * @param pressedColor The color that sets the pressed color of the imageview
     */
    public void setPressedColor(int background,int pressedColor){
    	// A ColorStateList uses the first entry that matches. The empty set must stay last because
    	// it catches every other state.
    	int[] colors = {pressedColor,pressedColor,pressedColor,background};
    	int[][] states = {
    	           {android.R.attr.state_pressed, android.R.attr.state_enabled},
    	           new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
    	           new int[]{android.R.attr.state_focused},
    	           new int[]{}, // default
    	       };
        mColorStateList = new ColorStateList(states, colors);
    }
    
    /**
     * There is no default entry here, so any state outside these three resolves to 0.
     */
    public void setPressedColor(int pressedColor){
    	int[] colors = {pressedColor,pressedColor,pressedColor};
    	int[][] states = {
    	           {android.R.attr.state_pressed, android.R.attr.state_enabled},
    	           new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
    	           new int[]{android.R.attr.state_focused},
    	       };
        mColorStateList = new ColorStateList(states, colors);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list is re-applied when the view's state changes.
        if ((mColorStateList != null) && mColorStateList.isStateful()) {
            updateTintColor();
        }
    }
    
    public void setColorFilter(ColorStateList tint) {
        mColorStateList = tint;
        // tint must not be null. Unlike the setColor methods, it is applied at once for the
        // current state.
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void updateTintColor() {
        // 0 is the fallback when no entry matches the current state.
        final int color = mColorStateList.getColorForState(getDrawableState(), 0);
        this.setColorFilter(color);
    }
	
}
