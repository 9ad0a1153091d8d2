package com.teltario.commonui.colorful;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The content column under a theme-coloured status bar; its users add their own spacer view.
 */
public class ColorfulLinearLayout extends LinearLayout {

    public ColorfulLinearLayout(Context context) {
        super(context);
    }

    public ColorfulLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
