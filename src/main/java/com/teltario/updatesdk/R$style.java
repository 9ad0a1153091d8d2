/*
 * Holds three int constants, 2131492867 to 2131492869; the first is a blank final set in the
 * static block.
 */
package com.teltario.updatesdk;

public final class R$style {
    public static final int AsusUpdateSdkTheme;
    public static final int ud_sdk_ActionBarStyle = 2131492868;
    public static final int ud_sdk_ActionBarTitleTextStyle = 2131492869;

    static {
        AsusUpdateSdkTheme = 2131492867;
    }
}
