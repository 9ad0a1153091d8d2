/*
 * A StateListDrawable showing one mask drawable in every state, tinted with the current primary
 * color only while pressed, focused or selected.
 */
package com.teltario.music.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.teltario.music.R;

public final class TintStateDrawable extends StateListDrawable
{
    @SuppressWarnings("deprecation")
	public TintStateDrawable(Context context)
    {
        // The same Drawable instance is added for all four state sets, so only the color filter
        // set in onStateChange differs between states.
        Drawable shortcutMask = context.getResources().getDrawable(R.drawable.seekbar_thumb_mask);

        addState(new int[]{ android.R.attr.state_pressed }, shortcutMask);
        addState(new int[]{ android.R.attr.state_focused }, shortcutMask);
        addState(new int[]{ android.R.attr.state_selected }, shortcutMask);
        addState(new int[0], shortcutMask);
    }
    
    @Override
    protected final boolean onStateChange(int[] stateSet)
    {
        boolean draw = false;

        for (int i = 0; i < stateSet.length; i++)
        {
            if (stateSet[i] == android.R.attr.state_pressed || stateSet[i] == android.R.attr.state_focused || stateSet[i] == android.R.attr.state_selected)
            {
                draw = true;
            }
        }
        if (draw)
        {
            // SRC_IN keeps the mask's alpha and replaces its color with the primary color, read on
            // each state change; otherwise the filter is cleared and the mask draws in its own
            // colors.
            setColorFilter(ThemeUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }
}
