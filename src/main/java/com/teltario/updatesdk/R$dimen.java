/*
 * Holds 49 int constants keyed by dimension name; the values are distinct and fill the unbroken
 * run 2131361831 to 2131361879, while the fields are listed alphabetically. Eight of them are
 * blank finals assigned in the static block.
 */
package com.teltario.updatesdk;

public final class R$dimen {
    /**
     * Holds the highest value of the run, 2131361879, one above
     * ud_sdk_land_list_view_footer_layout_paddingEnd at 2131361878.
     */
    public static final int ud_sdk_action_bar_title_size = 2131361879;
    /**
     * Blank final: a reference from another class reads this field at run time instead of having
     * the value inlined, so it also triggers this class's initialization.
     */
    public static final int ud_sdk_footer_layout_offset;
    public static final int ud_sdk_important_icon_layout_marginEnd = 2131361866;
    public static final int ud_sdk_important_text_size = 2131361867;
    public static final int ud_sdk_item_app_downloads_layout_marginTop = 2131361852;
    public static final int ud_sdk_item_app_downloads_text_size = 2131361851;
    public static final int ud_sdk_item_app_rating_bar_layout_height = 2131361849;
    public static final int ud_sdk_item_app_rating_bar_layout_marginBottom = 2131361850;
    public static final int ud_sdk_item_app_rating_layout_marginEnd = 2131361848;
    public static final int ud_sdk_item_app_rating_textSize = 2131361847;
    public static final int ud_sdk_item_app_title_marginBottom = 2131361845;
    public static final int ud_sdk_item_app_title_marginTop = 2131361846;
    public static final int ud_sdk_item_app_title_textSize = 2131361844;
    /**
     * Set below to 2131361840, one above ud_sdk_item_image_view_icon_width at 2131361839.
     */
    public static final int ud_sdk_item_image_view_icon_height;
    public static final int ud_sdk_item_image_view_icon_marginBottom = 2131361842;
    public static final int ud_sdk_item_image_view_icon_marginEnd = 2131361841;
    public static final int ud_sdk_item_image_view_icon_marginTop = 2131361843;
    public static final int ud_sdk_item_image_view_icon_width = 2131361839;
    public static final int ud_sdk_item_linearLayout_layout_marginBottom;
    public static final int ud_sdk_item_slogan_text_view_drawablePadding = 2131361836;
    public static final int ud_sdk_item_slogan_text_view_layout_height;
    public static final int ud_sdk_item_slogan_text_view_marginTop = 2131361835;
    public static final int ud_sdk_item_slogan_text_view_textSize = 2131361838;
    public static final int ud_sdk_land_list_view_footer_layout_paddingEnd = 2131361878;
    public static final int ud_sdk_land_list_view_footer_layout_paddingStart = 2131361877;
    public static final int ud_sdk_land_list_view_layout_marginEnd = 2131361872;
    public static final int ud_sdk_land_list_view_layout_marginStart = 2131361871;
    /**
     * Set below to 2131361873, between ud_sdk_land_list_view_layout_marginEnd at 2131361872 and
     * ud_sdk_land_list_view_paddingStart at 2131361874.
     */
    public static final int ud_sdk_land_list_view_layout_marginTop;
    public static final int ud_sdk_land_list_view_paddingEnd = 2131361875;
    public static final int ud_sdk_land_list_view_paddingStart = 2131361874;
    public static final int ud_sdk_land_slogan_text_view_layout_height;
    /**
     * Holds 2131361855, while ud_sdk_list_view_button_layout_width holds 2131361853 and
     * ud_sdk_list_view_button_textSize takes 2131361854 between them.
     */
    public static final int ud_sdk_list_view_button_layout_height = 2131361855;
    public static final int ud_sdk_list_view_button_layout_width = 2131361853;
    public static final int ud_sdk_list_view_button_more_height = 2131361864;
    public static final int ud_sdk_list_view_button_more_text_size = 2131361863;
    public static final int ud_sdk_list_view_button_paddingEnd = 2131361857;
    public static final int ud_sdk_list_view_button_paddingStart = 2131361856;
    public static final int ud_sdk_list_view_button_textSize = 2131361854;
    public static final int ud_sdk_list_view_dividerHeight = 2131361865;
    /**
     * Also a blank final, so unlike the initialized fields around it, it cannot be used as a case
     * label in a switch.
     */
    public static final int ud_sdk_list_view_footer_layout_layout_height;
    public static final int ud_sdk_list_view_footer_layout_paddingBottom = 2131361861;
    public static final int ud_sdk_list_view_footer_layout_paddingEnd = 2131361859;
    public static final int ud_sdk_list_view_footer_layout_paddingStart = 2131361858;
    public static final int ud_sdk_list_view_footer_layout_paddingTop = 2131361860;
    public static final int ud_sdk_list_view_header_pager_dot_marginBottom = 2131361870;
    public static final int ud_sdk_list_view_header_pager_layout_height = 2131361869;
    public static final int ud_sdk_list_view_header_root_layout_height;
    public static final int ud_sdk_portrait_layout_paddingEnd = 2131361832;
    /**
     * Holds the lowest value of the run, 2131361831, with ud_sdk_portrait_layout_paddingEnd next
     * at 2131361832.
     */
    public static final int ud_sdk_portrait_layout_paddingStart = 2131361831;

    static {
        // Runs once when the class is initialized; the eight assignments do not depend on each
        // other, so their order is free.
        ud_sdk_footer_layout_offset = 2131361834;
        ud_sdk_item_image_view_icon_height = 2131361840;
        ud_sdk_item_linearLayout_layout_marginBottom = 2131361833;
        ud_sdk_item_slogan_text_view_layout_height = 2131361837;
        ud_sdk_land_list_view_layout_marginTop = 2131361873;
        ud_sdk_land_slogan_text_view_layout_height = 2131361876;
        ud_sdk_list_view_footer_layout_layout_height = 2131361862;
        // Fills 2131361868, directly below ud_sdk_list_view_header_pager_layout_height at
        // 2131361869.
        ud_sdk_list_view_header_root_layout_height = 2131361868;
    }
}
