/*
 * Shows an IconMenu as a popup list at the top right of the activity's content, and picks the
 * overflow icon with or without a badge. showOptionsMenu puts an IconMenuAdapter, the click and
 * dismiss handlers and a width measured from the rows into a PopupWindow. applyMenuIcon and
 * applyButtonIcon first recompute the badge flags from stored preferences. They use the badged
 * icon only when some item has a badge and ColorThemeBanner reports the options menu as outdated.
 */
package com.teltario.music.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;

public final class MenuUtils {
    /**
     * Returns the widest row the adapter would draw, measured with unconstrained specs, but never
     * less than 200dp. One FrameLayout serves as the parent for every measurement. At density 2.0
     * the floor is 400px, so rows of at most 400px give 400 and a 450px row gives 450.
     */
    private static int measureContentWidth(Adapter adapter, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int MIN_PX = (int) (200 * metrics.density); // 200dp -> px's
        int maxWidth = 0;
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
        int measureSpecH = View.MeasureSpec.makeMeasureSpec (0,
                            View.MeasureSpec.UNSPECIFIED);
        View v = null;
        int position, count, prevType = 0, itemType;
        FrameLayout vParent = null;

        count = adapter.getCount();
        for (position = 0; position < count; position++) {
            itemType = adapter.getItemViewType(position);
            // A view of another type can't be recycled, so a type change makes getView build a
            // fresh one instead of reusing v.
            if (itemType != prevType) {
                prevType = itemType;
                v = null;
            }
            if (vParent == null) {
                vParent = new FrameLayout(activity);
            }

            v = adapter.getView(position, v, vParent);
            v.measure(measureSpecW, measureSpecH);
            int measuredWidth = v.getMeasuredWidth();
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }

        // The popup is at least 200dp wide.
        if (maxWidth <= MIN_PX)
            return MIN_PX;
        return maxWidth;
    }

    /**
     * Show options menu.
     */
    public static void showOptionsMenu(final Activity activity, final View anchorView,
            IconMenu menu) {

        if (menu == null) {
            Log.e("MenuUtils", "Show options menu with null contents");
            return;
        }

        final PopupWindow popup = new PopupWindow(activity, null, android.R.attr.popupMenuStyle);

        final ListView listView = new ListView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);

        final IconMenuAdapter adapter = new IconMenuAdapter(activity, R.layout.menu_item);
        // The adapter receives the menu's items as they are now; items added to the menu
        // afterwards do not appear in this popup.
        adapter.addAll(menu.getItems());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickHandler(menu, popup));
        popup.setFocusable(true);
        // Lets IconMenu.notifyDismiss close this popup; it replaces any dismiss listener set
        // earlier.
        menu.setDismissListener(new MenuDismissHandler(popup));

        // Width is fixed from the measured rows before the list is set as content; height wraps
        // the rows.
        popup.setWidth(measureContentWidth(adapter, activity));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);

        // Get window decor view's content view to get screen locations.
        View contentView = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        int xLoc = 0, yOff = 0;
        // Vertical offset from the top is 5px on API 21 and later and -10px before. The status bar
        // height is always added, and the action bar height only below API 21. With a 48px status
        // bar, API 21 gives 53px.
        if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
            yOff += 5;
        } else {
            yOff -= 10;
        }
        yOff += MusicUtils.getStatusBarHeight(activity);
        if (Build.VERSION.SDK_INT < 21 /* Build.VERSION_CODES.LOLLIPOP */) {
            yOff += MusicUtils.getActionBarHeight(activity);
        }
        // Gravity TOP|RIGHT with x 0 pins the popup to the right edge of the content view.
        popup.showAtLocation(contentView, Gravity.TOP | Gravity.RIGHT, xLoc, yOff);
    }

    /**
     * Apply icon to menu item.
     */
    public static void applyMenuIcon(Context context, Menu menu, IconMenu iconMenu) {
        // Badge flags must be refreshed first, because hasAnyBadge reads them.
        refreshBadgeFlags(context, iconMenu);

        // Set more icon.
        MenuItem item = menu.findItem(R.id.more);
        if (item == null) {
            Log.w("MenuUtils", "Can not find more options menu item");
        } else if (hasAnyBadge(iconMenu)
                && ColorThemeBanner.isOptionsMenuOutdated(context)) {
            item.setIcon(createBadgeIcon(context));
        } else {
            item.setIcon(ThemeUtils.currentTheme.getTabIconResId());
        }
    }

    /**
     * Apply icon to image button.
     */
    public static void applyButtonIcon(Context context, ImageButton button, IconMenu iconMenu) {
        refreshBadgeFlags(context, iconMenu);

        if (hasAnyBadge(iconMenu) && ColorThemeBanner.isOptionsMenuOutdated(context)) {
            button.setImageDrawable(createBadgeIcon(context));
        } else {
            button.setImageResource(ThemeUtils.currentTheme.getTabIconResId());
        }
    }

    /**
     * Items 60, 2004 and 2000 show a badge while the version code stored under their preference
     * key is below a fixed threshold; a key that was never stored reads as 0. Every other item is
     * cleared. Each flag is overwritten on every call, so no item keeps a badge from an earlier
     * call.
     */
    private static void refreshBadgeFlags(Context context, IconMenu iconMenu) {
        for(IconMenuItem item : iconMenu.getItems()) {
            boolean showBadge = false;
            switch (item.getItemId()) {
            case 60:
                int manageFoldersVCode =
                    PreferenceStore.getInstance(context)
                            .getIntPref("feature_manage_folders_pressed_vcode", 0);
                if (manageFoldersVCode < 152016000) {
                    showBadge = true;
                }
                break;
            case 2004:
                int zenuiUpdateVCode =
                    PreferenceStore.getInstance(context)
                        .getIntPref("function_zenui_update_pressed_vcode", 0);
                if (zenuiUpdateVCode < 1520000170) {
                    showBadge = true;
                }
                break;
            case 2000:
                int viewSettingVCode =
                    PreferenceStore.getInstance(context)
                        .getIntPref("feature_settings_pressed_vcode", 0);
                if (viewSettingVCode < 1520000160) {
                    showBadge = true;
                }
                break;
            }

            if (showBadge) {
                item.setShowBadge(true);
            } else {
                item.setShowBadge(false);
            }
        }
    }

    private static boolean hasAnyBadge(IconMenu iconMenu) {
        for (IconMenuItem item : iconMenu.getItems()) {
            if (item.isShowBadge()) return true;
        }
        return false;
    }

    /**
     * Stacks the menu_base_badge drawable over the current theme's tab icon. The badge sits at the
     * top right of its layer, and the negative insets push that layer 5px past the top and right
     * edges of the base icon.
     */
    private static LayerDrawable createBadgeIcon(Context context) {
        final BitmapDrawable baseIcon =
                (BitmapDrawable) context.getResources().getDrawable(ThemeUtils.currentTheme.getTabIconResId());
        final BitmapDrawable badgeIcon =
                (BitmapDrawable) context.getResources().getDrawable(R.drawable.menu_base_badge);

        badgeIcon.setGravity(Gravity.TOP | Gravity.RIGHT);

        final LayerDrawable badge =
                new LayerDrawable(new Drawable[] { baseIcon, badgeIcon });
        badge.setLayerInset(1, 0, -5, -5, 0);
        return badge;
    }
}
