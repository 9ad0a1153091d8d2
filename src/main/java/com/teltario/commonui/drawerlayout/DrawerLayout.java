package com.teltario.commonui.drawerlayout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.teltario.commonui.colorful.ColorfulLinearLayout;

/**
 * The support library's DrawerLayout with switches for the drawer's shadow and the scrim over
 * the content, and the theme colour for the status bar above the content.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    private static final int SCRIM_COLOR = 0x99000000;
    private final float shadowElevation;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowElevation = getDrawerElevation();
    }

    public void setShadowEnabled(boolean enabled) {
        setDrawerElevation(enabled ? shadowElevation : 0);
    }

    public void setScrimEnabled(boolean enabled) {
        setScrimColor(enabled ? SCRIM_COLOR : 0);
    }

    /** Colours the status bar above the content column with the given colour. */
    public void setupColorfulLayout(Activity activity, ColorfulLinearLayout content, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
