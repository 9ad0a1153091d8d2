/*
 * Holds 27 int constants keyed by color name; their values are distinct and fill the unbroken run
 * 2131230758 to 2131230784, though the fields are listed alphabetically, not by value. Three
 * fields are blank finals set in the static block.
 */
package com.teltario.updatesdk;

public final class R$color {
    public static final int ud_sdk_action_bar_color = 2131230772;
    public static final int ud_sdk_action_bar_text_grey = 2131230768;
    public static final int ud_sdk_background_grey = 2131230762;
    /**
     * A blank final is not a compile-time constant: other classes read it at run time, which
     * initializes this class, and it cannot serve as a switch case label.
     */
    public static final int ud_sdk_background_white;
    public static final int ud_sdk_background_white_pure = 2131230761;
    public static final int ud_sdk_divider_grey = 2131230769;
    public static final int ud_sdk_important_remind_color;
    public static final int ud_sdk_item_app_button_color = 2131230776;
    public static final int ud_sdk_item_app_downloads_text_color = 2131230778;
    public static final int ud_sdk_item_app_rating_text_color = 2131230777;
    public static final int ud_sdk_item_app_title_color = 2131230775;
    public static final int ud_sdk_land_content_layout_background_color = 2131230780;
    public static final int ud_sdk_list_view_background_color = 2131230781;
    public static final int ud_sdk_list_view_divider_color = 2131230782;
    public static final int ud_sdk_list_view_footer_button_text_color = 2131230784;
    public static final int ud_sdk_list_view_footer_no_app_text_color = 2131230783;
    public static final int ud_sdk_slogan_text_view_text_color = 2131230774;
    public static final int ud_sdk_sync_layout_background_color = 2131230779;
    public static final int ud_sdk_system_dark_blue = 2131230759;
    public static final int ud_sdk_system_light_blue;
    public static final int ud_sdk_text_black = 2131230764;
    public static final int ud_sdk_text_dark_grey = 2131230765;
    public static final int ud_sdk_text_light_grey = 2131230766;
    public static final int ud_sdk_text_mask_grey = 2131230767;
    public static final int ud_sdk_text_white = 2131230763;
    public static final int ud_sdk_transparent = 2131230770;
    public static final int ud_sdk_view_pager_background_color = 2131230773;

    static {
        // The assignments are independent, so their order inside the block does not matter; each
        // runs once, at class initialization.
        ud_sdk_background_white = 2131230760;
        ud_sdk_important_remind_color = 2131230771;
        ud_sdk_system_light_blue = 2131230758;
    }
}
