package com.teltario.music;

import android.app.Application;

import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.GoogleAnalyticsConfig;
import com.teltario.music.view.drawer.ItemAdapter;

/**
 * The app's Application: runs the start-up of the helper layer before any screen or service.
 */
public class ApplicationHelper extends Application {
    /** The navigation drawer's rows, kept across the screens that show the drawer. */
    private ItemAdapter drawerAdapter;

    public ItemAdapter getDrawerAdapter() {
        return drawerAdapter;
    }

    public void setDrawerAdapter(ItemAdapter adapter) {
        drawerAdapter = adapter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleAnalyticsConfig.init(this);
        ThemeUtils.init(this);
        AlbumArtUtils.initImageLoader(this);
    }
}
