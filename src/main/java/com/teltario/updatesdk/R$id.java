/*
 * Holds 22 int constants keyed by view name; the values are distinct and fill 2131689814 to
 * 2131689835, and 18 of the 22 are blank finals assigned in the static block.
 */
package com.teltario.updatesdk;

public final class R$id {
    /**
     * Because it is a blank final, references from other classes are not inlined at compile time;
     * they read the field at run time and initialize the class first.
     */
    public static final int ud_sdk_background;
    public static final int ud_sdk_content_layout;
    /**
     * One of four fields with an initializer, so this one is a compile-time constant inlined where
     * it is used.
     */
    public static final int ud_sdk_important_icon = 2131689824;
    public static final int ud_sdk_important_relativeLayout;
    public static final int ud_sdk_important_text = 2131689825;
    public static final int ud_sdk_item_app_downloads;
    public static final int ud_sdk_item_app_rating;
    public static final int ud_sdk_item_app_rating_bar;
    public static final int ud_sdk_item_app_title;
    public static final int ud_sdk_item_button_relativeLayout = 2131689821;
    public static final int ud_sdk_item_image_view_icon;
    public static final int ud_sdk_list_view;
    public static final int ud_sdk_list_view_button;
    public static final int ud_sdk_list_view_button_more;
    public static final int ud_sdk_list_view_button_text;
    public static final int ud_sdk_list_view_footer;
    public static final int ud_sdk_list_view_footer_no_app_text;
    public static final int ud_sdk_list_view_header_pager;
    public static final int ud_sdk_list_view_header_pager_dot;
    public static final int ud_sdk_slogan_text_view;
    public static final int ud_sdk_sync_icon = 2131689833;
    public static final int ud_sdk_sync_layout;

    static {
        // Executes once at class initialization; the assignments are independent, so reordering
        // them changes nothing.
        ud_sdk_background = 2131689831;
        ud_sdk_content_layout = 2131689834;
        ud_sdk_important_relativeLayout = 2131689817;
        ud_sdk_item_app_downloads = 2131689819;
        ud_sdk_item_app_rating = 2131689818;
        ud_sdk_item_app_rating_bar = 2131689820;
        ud_sdk_item_app_title = 2131689816;
        ud_sdk_item_image_view_icon = 2131689815;
        ud_sdk_list_view = 2131689835;
        ud_sdk_list_view_button = 2131689822;
        ud_sdk_list_view_button_more = 2131689828;
        ud_sdk_list_view_button_text = 2131689823;
        ud_sdk_list_view_footer = 2131689826;
        ud_sdk_list_view_footer_no_app_text = 2131689827;
        ud_sdk_list_view_header_pager = 2131689829;
        ud_sdk_list_view_header_pager_dot = 2131689830;
        // Takes the lowest value, 2131689814, while ud_sdk_list_view gets the highest, 2131689835.
        ud_sdk_slogan_text_view = 2131689814;
        ud_sdk_sync_layout = 2131689832;
    }
}
