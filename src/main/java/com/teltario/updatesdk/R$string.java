/*
 * Holds 15 int constants keyed by string name, with distinct values filling 2131165279 to
 * 2131165293; nine are blank finals set in the static block.
 */
package com.teltario.updatesdk;

public final class R$string {
    public static final int android_support_v4_version = 2131165279;
    public static final int ud_sdk_all_app_update = 2131165292;
    public static final int ud_sdk_asus_app_slogan = 2131165282;
    /**
     * Blank final, so it is not a compile-time constant and cannot label a switch case.
     */
    public static final int ud_sdk_downloads;
    public static final int ud_sdk_free_download = 2131165284;
    public static final int ud_sdk_important_remind_text = 2131165293;
    public static final int ud_sdk_install;
    public static final int ud_sdk_more_zen_family = 2131165285;
    public static final int ud_sdk_no_network_connection_content;
    public static final int ud_sdk_no_network_connection_title;
    public static final int ud_sdk_open;
    public static final int ud_sdk_update;
    public static final int ud_sdk_update_sdk;
    public static final int ud_sdk_update_sdk_asus;
    public static final int ud_sdk_wifi_settings;

    static {
        // The nine assignments run once at class initialization and take the values the
        // initialized fields skip, e.g. 2131165280, 2131165281 and 2131165283.
        ud_sdk_downloads = 2131165283;
        ud_sdk_install = 2131165286;
        ud_sdk_no_network_connection_content = 2131165290;
        ud_sdk_no_network_connection_title = 2131165289;
        ud_sdk_open = 2131165288;
        ud_sdk_update = 2131165287;
        ud_sdk_update_sdk = 2131165280;
        ud_sdk_update_sdk_asus = 2131165281;
        ud_sdk_wifi_settings = 2131165291;
    }
}
