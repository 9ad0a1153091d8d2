/*
 * Holds four int constants keyed by layout name, all blank finals set in the static block to the
 * consecutive values 2130968674 to 2130968677.
 */
package com.teltario.updatesdk;

public final class R$layout {
    public static final int ud_sdk_listview_item;
    public static final int ud_sdk_listview_item_footer_more;
    public static final int ud_sdk_listview_item_header_pager;
    public static final int ud_sdk_zenfamily_activity;

    static {
        ud_sdk_listview_item = 2130968674;
        ud_sdk_listview_item_footer_more = 2130968675;
        ud_sdk_listview_item_header_pager = 2130968676;
        ud_sdk_zenfamily_activity = 2130968677;
    }
}
