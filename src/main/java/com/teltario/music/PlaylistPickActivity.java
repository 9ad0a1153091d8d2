/*
 * Runs a track-picking session that adds songs to one playlist, browsing either the local library
 * through an action-bar spinner of browser fragments or a single cloud source chosen by the intent
 * action. Picked tracks build up in the shared static MusicUtils.SourceListMap, and
 * MusicUtils.PickPlaylistId and PickPlaylistName name the target playlist. The Done item copies
 * and clears that map, adds the tracks, then opens PlaylistContentActivity for the playlist.
 * Cancel, Home and Back clear the map and name. onResume and onConfigurationChanged redraw a title
 * holding the current selection count, and cloud fragments drive the refresh icon through
 * setProgressBar.
 */
package com.teltario.music;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.teltario.music.cloud.AWSFragment;
import com.teltario.music.cloud.BaiduFragment;
import com.teltario.music.cloud.DlnaBrowserFragment;
import com.teltario.music.cloud.DropBoxFragment;
import com.teltario.music.cloud.GoogleDriveFragment;
import com.teltario.music.cloud.HomeCloudFragment;
import com.teltario.music.cloud.SkyDriveFragment;
import com.teltario.music.drawer.ContentListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.music.source.TrackSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistPickActivity extends BaseActivity implements BaseFragment.Communicator {
    
    /**
     * Result code checked in onActivityResult: when request 20 returns it, this activity just
     * finishes without opening the playlist screen.
     */
    public static final int UPDATE_SELECTED_SONGS_NUM = 25;

    /**
     * Every fragment field starts with an instance, so the refresh branches never call through
     * null; onCreate replaces the cloud field for the chosen action with the instance it actually
     * shows.
     */
    protected DlnaBrowserFragment mDlnaFragment = new DlnaBrowserFragment();
    protected AlbumBrowserFragment mAlbumFragment = new AlbumBrowserFragment();
    protected PlaylistBrowserFragment mPlaylistFragment = new PlaylistBrowserFragment();
    protected DropBoxFragment mDropBoxFragment = new DropBoxFragment();
    protected SkyDriveFragment mSkyDriveFragment = new SkyDriveFragment();
    protected AWSFragment mAWSFragment = new AWSFragment();
    protected BaiduFragment mBaiduFragment = new BaiduFragment();
    protected HomeCloudFragment mHomeCloudFragment = new HomeCloudFragment();
    protected GoogleDriveFragment mGoogleFragment = new GoogleDriveFragment();
    /**
     * Only created for the "Local_Source" action; it stays null for cloud sources, and onResume
     * then sets the activity title instead.
     */
    private ActionBarSpinnerAdapter mAdapter = null;
    /**
     * Set by setProgressBar; onCreateOptionsMenu reads it to show a progress view on the refresh
     * item, and the refresh handler reads it to ignore taps while a refresh runs.
     */
    private boolean mIsRefreshing = false;
    /**
     * Taken from the "accountType" extra and matched against resource strings in the refresh
     * handler to choose which cloud fragment to refresh.
     */
    private String mAccountType;
    MenuItem mRefreshItem;
    private MenuItem mCancelItem;
    private MenuItem mDoneItem;
    MenuItem mSearchItem;
    MenuItem mSettingsItem;
    BaseActivity.CustomerListAdapter mDrawerAdapter;
    protected String[] mSlidingMenuTitles;

    @Override
    public void setDrawerIndicatorEnabled(boolean enable) {
        // Only calls the toggle when the state really changes.
        if (mDrawerToggle.isDrawerIndicatorEnabled() != enable) {
            mDrawerToggle.setDrawerIndicatorEnabled(enable);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(-1);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        String action = getIntent().getAction();
        // mMode decides in onCreateOptionsMenu whether the cloud pick menu is inflated; -1 when
        // the extra is absent.
        mMode = getIntent().getIntExtra("mode", -1);
        mAccountType = getIntent().getStringExtra("accountType");
        
        if ("Local_Source".equals(action)) {
            mAdapter = new ActionBarSpinnerAdapter(this, android.R.layout.simple_list_item_2,
                    Arrays.asList(getResources().getStringArray(R.array.library_list)));
            // Title is the pick_title format filled with the number of tracks picked so far, e.g.
            // 3 entries in SourceListMap give that string formatted with 3.
            String selectedNum = String.format(getResources().getString(R.string.pick_title),
                    MusicUtils.SourceListMap.size());
            mAdapter.setTitle(selectedNum);
            getActionBar().setListNavigationCallbacks(mAdapter, new ActionBar.OnNavigationListener() {

                @Override
                public boolean onNavigationItemSelected(int pos, long itemId) {
                    // Spinner position picks the browser: 0 album, 1 artist, 2 track, 3 genre, 4
                    // composer, 5 folder; each is put in pick mode and replaces whatever is in
                    // content_frame. The album browser gets a fixed tag, the others their position
                    // as a string; other positions change nothing.
                    switch (pos) {
                        case 0:
                            AlbumBrowserFragment abFragment = new AlbumBrowserFragment();
                            abFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, abFragment,
                                            "AlbumBrowserFragment").commit();
                            break;
                        case 1:
                            ArtistAlbumBrowserFragment aaFragment = new ArtistAlbumBrowserFragment();
                            aaFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, aaFragment,
                                            String.valueOf(pos)).commit();
                            break;
                        case 2:
                            TrackBrowserFragment tbFragment = new TrackBrowserFragment();
                            tbFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, tbFragment,
                                            String.valueOf(pos)).commit();
                            break;
                        case 3:
                            GenreBrowserFragment grFragment = new GenreBrowserFragment();
                            grFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, grFragment,
                                            String.valueOf(pos)).commit();
                            break;
                        case 4:
                            ComposerBrowserFragment csFragment = new ComposerBrowserFragment();
                            csFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, csFragment,
                                            String.valueOf(pos)).commit();
                            break;
                        case 5:
                            FolderBrowserFragment folderFragment = new FolderBrowserFragment();
                            folderFragment.setPickMode(true);
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, folderFragment,
                                            String.valueOf(pos)).commit();
                            break;
                        default:
                            break;
                    }
                    // Rebuilds the options menu for the newly shown browser.
                    invalidateOptionsMenu();
                    return true;
                }
            });
        } else if ("AWS".equals(action)) {
            // Each cloud branch builds a new fragment, passes it the "accountName" extra, puts it
            // in pick mode and shows it under a fixed tag; the Google Drive and HomeCloud tags are
            // looked up again in the refresh handler.
            mAWSFragment = new AWSFragment();
            mAWSFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mAWSFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mAWSFragment, "AWS_MUSIC").commit();
        } else if ("Home_Box".equals(action)) {
            mHomeCloudFragment = new HomeCloudFragment();
            mHomeCloudFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mHomeCloudFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeCloudFragment, "HomeCloud_MUSIC").commit();
        } else if ("Drop_Box".equals(action)) {
            mDropBoxFragment = new DropBoxFragment();
            mDropBoxFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mDropBoxFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mDropBoxFragment, "DropBox_MUSIC").commit();
        } else if ("Sky_Drive".equals(action)) {
            mSkyDriveFragment = new SkyDriveFragment();
            mSkyDriveFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mSkyDriveFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mSkyDriveFragment, "SkyDrive_MUSIC")
                    .commit();
        } else if ("Baidu".equals(action)) {
            mBaiduFragment = new BaiduFragment();
            mBaiduFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mBaiduFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mBaiduFragment, "Baidu_MUSIC").commit();
        } else if ("Google_Drive".equals(action)) {
            mGoogleFragment = new GoogleDriveFragment();
            mGoogleFragment.initContent(this, getIntent().getStringExtra("accountName"));
            mGoogleFragment.setPickMode(true);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mGoogleFragment, "GoogleDrive_MUSIC")
                    .commit();
        }
        // Every drawer update builds a new adapter around the given elements and installs it on
        // the drawer list; a null list leaves the current adapter in place.
        getApplicationContext().setOnDrawerListupdateListener(new ApplicationHelper.onDrawerListupdateListener() {

            @Override
            public void onDrawerListupdate(ArrayList<ListElement> elements) {
                if (elements != null) {
                    BaseActivity.CustomerListAdapter drawerAdapter = new CustomerListAdapter(PlaylistPickActivity.this);
                    for (int i = 0; i < elements.size(); i++) {
                        if (elements.get(i) instanceof ContentListElement) {
                            // j is the index in the whole element list, counting non-content
                            // entries, and is what MusicMainActivity receives as
                            // "slider_menu_pos".
                            final int j = i;
                            ((ContentListElement) elements.get(i))
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Drawer entries open the main activity at the chosen page
                                            Intent intent = new Intent();
                                            intent.putExtra("slider_menu_pos", j);
                                            intent.setClass(PlaylistPickActivity.this,
                                                    MusicMainActivity.class);
                                            PlaylistPickActivity.this.startActivity(intent);
                                            // Finishing makes the drawer jump replace this
                                            // activity instead of stacking the main screen over
                                            // it.
                                            PlaylistPickActivity.this.finish();
                                        }
                                    });

                        }
                    }
                    drawerAdapter.addList(elements);
                    mDrawerList.setAdapter(drawerAdapter);
                }
            }

        });

        // Runs after the listener is registered, so the drawer list already held by the
        // application is pushed through updateDrawerList.
        ArrayList<ListElement> elements = getApplicationContext().getDrawerList();
        if (elements != null) {
            getApplicationContext().updateDrawerList(elements);
        }
        // 1: drawer locked closed
        mDrawerLayout.setDrawerLockMode(1);
    }

    /**
     * Left empty, so calls through this method change nothing; onCreate sets the spinner on the
     * ActionBar directly.
     */
    @Override
    public void setListNavigationCallbacks(ActionBarSpinnerAdapter adapter,
            ActionBar.OnNavigationListener callback) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // 27: cloud browsing mode
        if (mMode == 27) {
            inflater.inflate(R.menu.pickcloudmenu, menu);
            mRefreshItem = menu.findItem(R.id.refresh);
            if (mIsRefreshing) {
                mRefreshItem.setActionView(R.layout.actionbar_progress);
            } else {
                mRefreshItem.setIcon(R.drawable.asus_ic_refresh);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With tracks picked, leaving needs confirmation; the positive button clears the
                // session and finishes with RESULT_CANCELED, the negative one only closes the
                // dialog. With nothing picked it clears and finishes at once, setting no result.
                if (MusicUtils.SourceListMap.size() != 0) {
                    new AlertDialog.Builder(this).setMessage(R.string.cancel_pick_mode)
                            .setTitle(R.string.cancle_pick_playlist)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    MusicUtils.SourceListMap.clear();
                                    MusicUtils.PickPlaylistName = "";
                                    PlaylistPickActivity.this.setResult(RESULT_CANCELED);
                                    PlaylistPickActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                } else {
                    MusicUtils.SourceListMap.clear();
                    MusicUtils.PickPlaylistName = "";
                    PlaylistPickActivity.this.finish();
                }
                return true;
            case R.id.cancel:
                // Unlike Home and Back, Cancel always asks, even with no tracks picked.
                new AlertDialog.Builder(this).setMessage(R.string.cancel_pick_mode)
                        .setTitle(R.string.cancle_pick_playlist)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MusicUtils.SourceListMap.clear();
                                MusicUtils.PickPlaylistName = "";
                                PlaylistPickActivity.this.setResult(RESULT_CANCELED);
                                PlaylistPickActivity.this.finish();

                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                return true;
            case R.id.refresh:
                // Repeat taps during a refresh are swallowed; the menu shows progress until
                // setProgressBar(false).
                if (mIsRefreshing) {
                    return true;
                }
                if (mAccountType.equals(getResources().getString(R.string.aws))) {
                    mAWSFragment.refresh();
                } else if (mAccountType.equals(getResources().getString(R.string.drop_box))) {
                    mDropBoxFragment.refresh();
                } else if (mAccountType.equals(getResources().getString(R.string.sky_drive))) {
                    mSkyDriveFragment.refresh();
                } else if (mAccountType.equals(getResources().getString(R.string.google_drive))) {
                    // Google Drive, and HomeCloud in the final branch, are fetched by tag so the
                    // fragment attached to the manager is refreshed; nothing happens if none is
                    // found. The final branch also catches any account type not matched above.
                    mGoogleFragment = (GoogleDriveFragment) getFragmentManager().findFragmentByTag(
                            "GoogleDrive_MUSIC");
                    if (mGoogleFragment != null) {
                        mGoogleFragment.refresh();
                    }
                } else if (mAccountType.equals(getResources().getString(R.string.baidu))) {
                    mBaiduFragment.refresh();
                } else {
                    mHomeCloudFragment = (HomeCloudFragment) getFragmentManager().findFragmentByTag(
                            "HomeCloud_MUSIC");
                    if (mHomeCloudFragment != null) {
                        mHomeCloudFragment.refresh();
                    }
                }
                return true;
            case R.id.done:
                // Values are copied into a separate list before clear(), because the values view
                // of the map would be empty after clearing. E.g. three picked tracks give a
                // three-element list for addTrackSourceToPlaylist.
                List<TrackSource> pickSourceList = new ArrayList<TrackSource>();
                for (TrackSource source : MusicUtils.SourceListMap.values()) {
                    pickSourceList.add(source);
                }
                MusicUtils.SourceListMap.clear();
                MusicUtils.addTrackSourceToPlaylist(PlaylistPickActivity.this, pickSourceList,
                        MusicUtils.PickPlaylistId, MusicUtils.PickPlaylistName);
                PlaylistPickActivity.this.finish();

                // The playlist screen opens for the same playlist id and name, under the
                // my_playlist label.
                Intent intent = new Intent(PlaylistPickActivity.this, PlaylistContentActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra("playlist", MusicUtils.PickPlaylistId);
                intent.putExtra("artist_name",
                        getResources().getString(R.string.my_playlist));
                intent.putExtra("album_name", MusicUtils.PickPlaylistName);
                intent.putExtra("isplaylist", true);
                startActivity(intent);

                // The name is reset only after the intent has read it into "album_name"; moving
                // this earlier would pass the reset value.
                MusicUtils.PickPlaylistName = "";
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // Same confirm-or-clear rule as the Home button, except that the no-selection path leaves
        // through the default back handling.
        if (MusicUtils.SourceListMap.size() != 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.cancel_pick_mode)
                    .setTitle(R.string.cancle_pick_playlist)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    MusicUtils.SourceListMap.clear();
                                    MusicUtils.PickPlaylistName = "";
                                    PlaylistPickActivity.this.setResult(RESULT_CANCELED);
                                    PlaylistPickActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();

        } else {
            MusicUtils.SourceListMap.clear();
            MusicUtils.PickPlaylistName = "";
            super.onBackPressed();
        }

    }

    @Override
    public void setDlnaActionBar(boolean isDlna) {
    }

    /**
     * Always false: this activity never shows the DLNA page.
     */
    @Override
    public boolean isOnDlnaPage() {
        return false;
    }

    @Override
    public void upDateDrawerList(ArrayList<ListElement> elements) {
    }

    @Override
    public void setDrawerViewSelected(String mTitle) {
    }

    @Override
    public void closeDrawer() {
        // Closes both the side drawer and the now-playing pane.
        mDrawerLayout.closeDrawer(mDrawerList);
        mNowPlayingDrawer.collapsePane();
    }

    @Override
    public void upDateTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public void updateMode(int mode) {
        setMode(mode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The action-bar placeholder view is resized to the action bar's current height, and the
        // count title is redrawn for the new configuration.
        View actionbar_ref = findViewById(R.id.actionbar_reference);
        actionbar_ref.getLayoutParams().height = getActionBarHeight();
        String selectedNum = String.format(getResources().getString(R.string.pick_title),
                MusicUtils.SourceListMap.size());
        if (mAdapter != null) {
            mAdapter.setTitle(selectedNum);
            mAdapter.notifyDataSetChanged();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setPlaylistActionBar(boolean isplaylist) {

    }

    @Override
    public ArrayList<ListElement> getDrawerList() {
        // Casts the drawer adapter, so it relies on the drawer listener in onCreate having
        // installed a CustomerListAdapter.
        return ((CustomerListAdapter) mDrawerList.getAdapter()).getContainList();
    }

    @Override
    public void selectItem(int position) {
        // Builds the row view for the position and clicks it, so the row's own click listener
        // runs, such as the jump to MusicMainActivity set in onCreate.
        mDrawerList.getAdapter().getView(position, null, null).performClick();
    }
    
    @Override
    public void setProgressBar(boolean isRefreshing) {
        mIsRefreshing = isRefreshing;
        // Rebuilding the menu lets onCreateOptionsMenu swap the refresh icon and progress view.
        invalidateOptionsMenu();
    }

    @Override
    public void PickItemfeedBackResult() {
        // Same ending as the Done item but adds no tracks; it opens the target playlist and resets
        // the name after the intent has read it.
        PlaylistPickActivity.this.finish();
        Intent intent = new Intent(PlaylistPickActivity.this, PlaylistContentActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra("playlist", MusicUtils.PickPlaylistId);
        intent.putExtra("artist_name", getResources().getString(R.string.my_playlist));
        intent.putExtra("album_name", MusicUtils.PickPlaylistName);
        intent.putExtra("isplaylist", true);
        startActivity(intent);
        MusicUtils.PickPlaylistName = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 20 is handled: RESULT_OK opens the playlist, UPDATE_SELECTED_SONGS_NUM only
        // finishes, and any other code changes nothing.
        switch (requestCode) {
            case 20:
                if (resultCode == RESULT_OK) {
                    PickItemfeedBackResult();
                } else if (resultCode == UPDATE_SELECTED_SONGS_NUM) {
                    PlaylistPickActivity.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the count on return from other screens, e.g. after tracks were picked
        // elsewhere; the spinner title is used for local browsing and the activity title for cloud
        // sources.
        String selectedNum = String.format(getResources().getString(R.string.pick_title),
                MusicUtils.SourceListMap.size());
        if (mAdapter != null) {
            mAdapter.setTitle(selectedNum);
            mAdapter.notifyDataSetChanged();
        } else {
            upDateTitle(selectedNum);
        }
        super.onResume();
    }

    /**
     * Returns null when the activity browses a cloud source.
     */
    public ActionBarSpinnerAdapter getActionBarSpinnerAdapter() {
        return mAdapter;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Service connection callbacks are accepted here but do nothing.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
