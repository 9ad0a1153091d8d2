package com.teltario.commonui.drawerlayout;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;

/**
 * The action-bar drawer toggle of the support library, on this package's DrawerLayout.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
