package com.teltario.music;

import android.app.Application;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.GoogleAnalyticsConfig;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.SelectedFolders;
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
        // Before the database first opens: an upgrade from schema 4 or 5 carries the queue there.
        MusicDatabase.queuePreferences = getSharedPreferences("Music", MODE_PRIVATE);
        AppState.watch(this);
        AlbumArtUtils.initImageLoader(this);
        MusicDataUtils.initStoragePaths(this);
        GoogleAnalyticsConfig.init(this);
        Analytics.init(this);
        ThemeUtils.init(this);
        SelectedFolders.loadSelectedFolders(this);
    }
}
