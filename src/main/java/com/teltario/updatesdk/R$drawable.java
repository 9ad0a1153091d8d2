/*
 * Holds 11 int constants keyed by drawable name, with distinct values filling 2130837663 to
 * 2130837673; four are blank finals set in the static block.
 */
package com.teltario.updatesdk;

public final class R$drawable{
    public static final int ud_sdk_asus_ic_up = 2130837663;
    public static final int ud_sdk_asus_icon_star_full = 2130837664;
    public static final int ud_sdk_asus_icon_star_normal = 2130837665;
    public static final int ud_sdk_asus_important_icon = 2130837666;
    public static final int ud_sdk_asus_update_icon;
    public static final int ud_sdk_asus_zenui_family_indicator_dot;
    public static final int ud_sdk_asus_zenui_family_indicator_pager;
    public static final int ud_sdk_divider = 2130837670;
    public static final int ud_sdk_empty_photo;
    public static final int ud_sdk_item_button_shape = 2130837672;
    public static final int ud_sdk_rating_bar = 2130837673;

    static {
        // The four static assignments take 2130837667 to 2130837669 and 2130837671, the values the
        // initialized fields leave out.
        ud_sdk_asus_update_icon = 2130837667;
        ud_sdk_asus_zenui_family_indicator_dot = 2130837668;
        ud_sdk_asus_zenui_family_indicator_pager = 2130837669;
        ud_sdk_empty_photo = 2130837671;
    }
}
