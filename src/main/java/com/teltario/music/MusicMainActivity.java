package com.teltario.music;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.teltario.music.callback.DLNAFragment;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.ui.fragments.RecentSongsFragment;
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.ui.fragments.ArtistFragment;
import com.teltario.music.ui.fragments.ComposerListFragment;
import com.teltario.music.ui.fragments.FolderListFragment;
import com.teltario.music.ui.fragments.GenreListFragment;
import com.teltario.music.ui.fragments.MediaListFragment;
import com.teltario.music.ui.fragments.PermissionFragment;
import com.teltario.music.ui.fragments.PlayListFragment;
import com.teltario.music.ui.fragments.cloud.BaseCloudFragment;
import com.teltario.music.ui.fragments.cloud.HomeCloudFragment;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.util.Arrays;

/**
 * The launcher: the local library, whose pages the drawer and the local tabs switch between.
 * Drawer entry 101 is the local library with its tabs (albums, artists, songs, genres, composers,
 * folders), opened on the songs tab; 201 to 204 are the albums, artists, folders and recently
 * added pages; 301 is the home cloud, 4xx the cloud accounts and the playlist section's action
 * (599) the playlists page, where playlists are opened and made. Other screens open a drawer
 * entry here with the extra drawer_selected_pos (the entry's position in the drawer).
 */
public class MusicMainActivity extends BaseActivity implements ActionBar.OnNavigationListener {
    /** The tab the local library opens on: songs. */
    private static final int SONGS_TAB = 2;

    /** The drawer entry shown, and the local tab shown under entry 101. */
    private int currentId = 101;
    private int currentTab = SONGS_TAB;
    /** The DLNA browser: while play-from is on, it lists the media servers (501) and shows one. */
    private DLNAFragment dlnaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(-1);
        ColorThemeBanner.showColorThemeBanner(this);
        showDrawerPosition(getIntent().getIntExtra("drawer_selected_pos", -1));
    }

    /**
     * With play-from on (it may just have been switched on in settings), the servers are looked for;
     * with it off, they leave the drawer and the browser is let go.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceStore.getInstance(this).isPlayFromEnabled()) {
            if (dlnaFragment == null) {
                dlnaFragment = new DLNAFragment();
            }
            dlnaFragment.attachHost(this);
        } else if (dlnaFragment != null) {
            TrackActions.notifyDmcOff(this);
            dlnaFragment.detachHost(this);
            dlnaFragment = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (dlnaFragment != null) {
            dlnaFragment.detachHost(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /** Home opens the drawer here, where the other screens go back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIntent = intent;
        showDrawerPosition(intent.getIntExtra("drawer_selected_pos", -1));
    }

    /** A drawer entry chosen here switches the page in place. */
    @Override
    protected void launchMainWithPosition(int position) {
        showDrawerPosition(position);
    }

    /** Shows the drawer entry at this position; -1 (none) shows the page last selected. */
    private void showDrawerPosition(int position) {
        CloudMenuItem item = position >= 0 && position < menuAdapter.getCount() ? menuAdapter.getItem(position) : null;
        if (item != null && (item.getType() == CloudMenuItem.TYPE_ITEM || item.getId() == 599)) {
            for (CloudMenuItem other : menuAdapter.getItems()) {
                other.setSelected(other == item);
            }
            selectedItemHash = item.hashCode();
            menuAdapter.notifyDataSetChanged();
            showPage(item);
        } else {
            CloudMenuItem selected = menuAdapter.getSelectedItem();
            showPage(selected != null ? selected : menuAdapter.findItem(101));
        }
    }

    private void showPage(CloudMenuItem item) {
        currentId = item.getId();
        ActionBar actionBar = getActionBar();
        if (currentId == 101) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    Arrays.asList(getResources().getStringArray(R.array.local_tabs))), this);
            actionBar.setSelectedNavigationItem(currentTab);
            showFragment(createTab(currentTab));
            return;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        setTitle(item.getTitle());
        switch (currentId) {
        case 201:
            showFragment(new AlbumListFragment());
            break;
        case 202:
            showFragment(new ArtistFragment());
            break;
        case 203:
            showFragment(new FolderListFragment());
            break;
        case 204:
            showFragment(new RecentSongsFragment());
            break;
        case 301:
            // The entry's own action asks the service for the account's device; the page shows
            // itself once the device answers.
            new HomeCloudFragment(this).updateAccount(this);
            item.onClick();
            break;
        case 599:
            // The page is titled after the section that the action closes.
            setTitle(item.getParent().getTitle());
            showFragment(new PlayListFragment());
            break;
        case 501:
            dlnaFragment.selectDevice(item.getPlaylistId());
            showFragment(dlnaFragment);
            break;
        case 450:
            showFragment(new BaseCloudFragment(2, item.getAccount()));
            break;
        case 401:
            showFragment(new BaseCloudFragment(5, item.getAccount()));
            break;
        case 410:
            showFragment(new BaseCloudFragment(7, item.getAccount()));
            break;
        case 402:
            showFragment(new BaseCloudFragment(3, item.getAccount()));
            break;
        case 403:
            showFragment(new BaseCloudFragment(4, item.getAccount()));
            break;
        default:
            break;
        }
    }

    /** The local tabs of R.array.local_tabs. */
    private static Fragment createTab(int tab) {
        switch (tab) {
        case 0:
            return new AlbumListFragment();
        case 1:
            return new ArtistFragment();
        case 3:
            return new GenreListFragment();
        case 4:
            return new ComposerListFragment();
        case 5:
            return new FolderListFragment();
        default:
            return new MediaListFragment();
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.base_content_container, fragment)
                .commitAllowingStateLoss();
        onContentSwitched();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (currentId == 101 && itemPosition != currentTab) {
            currentTab = itemPosition;
            showFragment(createTab(itemPosition));
        }
        return true;
    }

    /** Back leaves a drawer page for the local library, and leaves the app from there. */
    @Override
    public void onBackPressed() {
        if (!isPanelExpanded() && backListener == null && currentId != 101) {
            redirectToLocal();
        } else {
            super.onBackPressed();
        }
    }

    /** Back to the local library, e.g. when the media server that was shown goes away. */
    public final void redirectToLocal() {
        showDrawerPosition(menuAdapter.getPosition(menuAdapter.findItem(101)));
    }

    /** The drawer again after an account was removed and the albums page took its place. */
    public final void refreshNavigation() {
        refreshListItems();
        CloudMenuItem albums = menuAdapter.findItem(201);
        for (CloudMenuItem item : menuAdapter.getItems()) {
            item.setSelected(item == albums);
        }
        selectedItemHash = albums.hashCode();
        menuAdapter.notifyDataSetChanged();
        currentId = 201;
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        setTitle(albums.getTitle());
    }

    public final void setCloudTitle(String title) {
        customTitle = title;
        setTitle(title);
        refreshListItems();
    }

    /** The home cloud has no server and showed the albums page instead. */
    public final void onAlbumFragmentShown() {
        refreshNavigation();
    }

    @Override
    protected final void onContentCreated() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_content_container, new PermissionFragment(), "fragment_permission_denied")
                .commitAllowingStateLoss();
    }

    @Override
    protected final void onPermissionGranted() {
        showDrawerPosition(-1);
    }
}
