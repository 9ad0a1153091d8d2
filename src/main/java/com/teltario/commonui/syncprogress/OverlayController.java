/*
 * Keeps an overlay view in its own window pinned to the top of the screen, sized to the action bar
 * height. refreshMetrics caches the screen density and a width clamped between 50 and 300 dp.
 * updateLayout re-applies the window parameters from the current visible frame, and detach removes
 * the view. Both updateLayout and detach act only while the attached flag is set, so calling them
 * on a detached controller does nothing.
 */
package com.teltario.commonui.syncprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public final class OverlayController {

    private Context mContext;
    private Window window;
    private OverlayView overlayView;
    private WindowManager windowManager;
    private float density;
    private float windowWidth;
    private boolean attached;

    public final void refreshMetrics() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        density = dm.density;
        // Screen height in dp divided by 3.3, clamped to 50..300. For example, 1920 px at density
        // 3 is 640 dp, and 640 / 3.3 gives about 193.9.
        windowWidth = Math.max(Math.min(dm.heightPixels / density / 3.3F, 300.0F), 50.0F);
    }

    final void updateLayout() {
        if (attached) {
            WindowManager wm = windowManager;
            OverlayView ov = overlayView;

            Rect rect = new Rect();
            // The visible display frame's top is the first row below system decorations such as
            // the status bar, and the overlay is placed at that y.
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            TypedArray ta = mContext.obtainStyledAttributes((new int[] {
                android.R.attr.actionBarSize
            }));
            // Falls back to 0 when the theme defines no action bar size, which gives the window
            // zero height.
            int actionBarHeight = ta.getDimensionPixelSize(0, 0);
            ta.recycle();

            // 给当前overlayView设置窗体参数 LayoutParams
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                    actionBarHeight,
                    1000,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP;
            lp.x = 0;
            lp.y = top;
            wm.updateViewLayout(ov, lp);

        }

    }

    protected final void detach() {
        if (attached) {
            // The flag is cleared before removal, so a second detach call does not try to remove
            // the view again.
            attached = false;
            windowManager.removeViewImmediate(overlayView); // 窗体移除当前视图
        }

    }

}
