/*
 * Lightweight MenuItem used by IconMenu and its popup, holding an item id, a title string
 * resource, an icon resource, and badge and enabled flags. setShowBadge, setEnabled, setIcon(int)
 * and setTitle(int) change that state. The other MenuItem methods return fixed values such as
 * false, 0 or null, or do nothing. Titles are kept only as resource ids, so the adapter reads
 * getTitleRes rather than getTitle.
 */
package com.teltario.music.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.teltario.music.R;

public final class IconMenuItem implements MenuItem {
    private int itemId;
    private int titleRes;
    private int iconRes;
    /**
     * Read by IconMenuAdapter to show or hide the icon, and by MenuUtils to decide whether the
     * overflow icon gets a badge.
     */
    private boolean showBadge = false;
    private boolean enabled = true;

    /**
     * The icon resource always starts as menu_base_badge; only setIcon(int) changes it afterwards.
     */
    private IconMenuItem(int itemId, int titleRes, int iconRes) {
        this.itemId = itemId;
        this.titleRes = titleRes;
        this.iconRes = R.drawable.menu_base_badge;
    }

    /**
     * Factory used by IconMenu.add; items start enabled with the badge hidden.
     */
    public static IconMenuItem create(int itemId, int titleRes) {
        return new IconMenuItem(itemId, titleRes, R.drawable.menu_base_badge);
    }

    public void setShowBadge(boolean show) {
        showBadge = show;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    /**
     * Returns null because the title is held only as a resource id in titleRes.
     */
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return null;
    }

    @Override
    public MenuItem setActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return null;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        return null;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return null;
    }

    /**
     * The only setter here that returns the item itself, so its result is the only one that can be
     * chained.
     */
    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Replaces the icon resource the adapter draws; returns null, not this item.
     */
    @Override
    public MenuItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return null;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return null;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return null;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(
            MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return null;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return null;
    }

    /**
     * Display flags are ignored here.
     */
    @Override
    public void setShowAsAction(int actionEnum) {

    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return null;
    }

    /**
     * Stores the new title resource id; setTitle(CharSequence) below stores nothing.
     */
    public MenuItem setTitle(int title) {
        this.titleRes = title;
        return null;
    }

    public MenuItem setTitle(CharSequence title) {
        return null;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return null;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        return null;
    }
}
