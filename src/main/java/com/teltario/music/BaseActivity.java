/*
 * Gives music screens a shared frame: setContentView inflates the subclass layout inside a main
 * layout that holds a left navigation drawer, an action-bar spacer and a sliding now-playing
 * panel. Listeners on the panel hide the action bar, lock the drawer and move the drag handle to
 * the panel's title view as the panel expands, and undo each step as it collapses. The playback
 * service is bound in onCreate and unbound in onDestroy through mToken, and the reminder receiver
 * is registered in onResume and removed in onPause. In pick mode, the cancel and done menu items
 * discard or commit the tracks held in the shared MusicUtils.SourceListMap. ClientHandler reads
 * service replies into a stored status preference and a drawer entry title.
 */
package com.teltario.music;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.commonui.drawerlayout.ActionBarDrawerToggle;
import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.clockslider.ClockSlider;
import com.teltario.music.drawer.ContentListElement;
import com.teltario.music.drawer.ListElement;
import com.teltario.music.drawer.NowPlayingSlidingUpPanel;
import com.teltario.music.drawer.SectionListElement;
import com.teltario.music.drawer.SlidingUpPanelLayout;
import com.teltario.music.source.TrackSource;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the ServiceConnection to MusicUtils.bindToService, so the connection callbacks
 * land on the concrete subclass.
 */
public abstract class BaseActivity extends Activity implements MusicUtils.Defs, ServiceConnection {
    private com.teltario.commonui.colorful.ColorfulLinearLayout mColorfulLinearLayout;

    /**
     * The container the subclass layout is inflated into; fullLayout is the root that holds it,
     * the drawer and the panel.
     */
    protected LinearLayout actContent;
    protected LinearLayout fullLayout;
    /**
     * The window uses an action-bar overlay, so this spacer is sized to the action bar height to
     * keep content from sliding underneath; its background is recoloured as the panel slides.
     */
    LinearLayout mActionBarRef;
    /**
     * Read from the launching intent's "isPickMode" extra in onCreate; defaults to false when the
     * extra is missing.
     */
    protected boolean misPickMode = false;

    protected CharSequence mTitle;
    protected CharSequence mDrawerTitle;
    protected int mMode;
    protected DrawerLayout mDrawerLayout;
    protected NowPlayingSlidingUpPanel mNowPlayingDrawer;
    protected View mNowPlayingTitle, mNowPlayingBottom;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected boolean mIsRefreshing;
    /**
     * onBackPressed consults this before falling back to the default behaviour.
     */
    protected BackPressedListener mBackPressedListener;
    /**
     * Broadcast action sent each time the now-playing panel finishes collapsing.
     */
    public static String NOWPLAYING_CLOSED = "nowplaying_closed";

    public void setOnBackPressedListener(BackPressedListener listener) {
        mBackPressedListener = listener;
    }

    /**
     * Stays null if the bind fails, which is why onDestroy checks it before unbinding.
     */
    MusicUtils.ServiceToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        misPickMode = getIntent().getBooleanExtra("isPickMode", false);

        String asus_common_ui = MusicUtils.getSystemProp("ro.asus.ui");

        // The theme has to be set here, before any setContentView call, so that it applies to
        // every view inflated later.
        if (TextUtils.isEmpty(asus_common_ui)) {
            // No ASUS common UI on this device, use the fallback theme
            setTheme(R.style.MusicActionBarTheme_NoCommonUI);
        }

        // Binding here and unbinding in onDestroy ties the service connection to the activity's
        // whole lifetime.
        mToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mToken != null) {
            MusicUtils.unbindFromService(mToken);
        }
    }

	private MenuItem mCancelItem;
	private MenuItem mDoneItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pick menu is inflated only while tracks are selected; otherwise mCancelItem and
        // mDoneItem keep their earlier values, which are null on first use.
        if (MusicUtils.SourceListMap.size() > 0) {
            getMenuInflater().inflate(R.menu.pickmenu, menu);
            mCancelItem = menu.findItem(R.id.cancel);
            mDoneItem = menu.findItem(R.id.done);

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Hides cancel and done while the drawer is open. The drawer callbacks and onResume call
        // invalidateOptionsMenu, which reruns this check.
        if (misPickMode && MusicUtils.SourceListMap.size() > 0) {
            boolean isOpenDrawer = mDrawerLayout.isDrawerOpen(mDrawerList);
            mCancelItem.setVisible(!isOpenDrawer);
            mDoneItem.setVisible(!isOpenDrawer);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter f = new IntentFilter();
        f.addAction("com.teltario.ACTION_LAUNCH_REMINDER");
        // Registered on every resume and removed in onPause, so reminders launch ClockSlider only
        // while this activity is in the foreground.
        registerReceiver(mReminderReceiver, f);
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so any failure is caught here.
            unregisterReceiver(mReminderReceiver);
        } catch (Exception e) {
        }

        super.onPause();
    }

    private BroadcastReceiver mReminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.teltario.ACTION_LAUNCH_REMINDER")) {
                Intent i = new Intent(BaseActivity.this, ClockSlider.class);
                BaseActivity.this.startActivity(i);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel. Otherwise the listener gets the event, and
        // returning true from doBack consumes it; a null listener or false falls through to the
        // default.
        if (mNowPlayingDrawer.isExpanded()) {
            mNowPlayingDrawer.collapsePane();
        } else {
        	if (mBackPressedListener == null || mBackPressedListener.doBack() == false) {
        		super.onBackPressed();
        	}
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;

        // With the panel expanded the action bar can be hidden, so the menu key instead clicks the
        // parent of the action_menu view. The method returns true in that case.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && mNowPlayingDrawer.isExpanded()
                ) {
            ImageView actionMenu = (ImageView)findViewById(R.id.action_menu);
            if (actionMenu != null && actionMenu.getParent() != null) {
                ((View)actionMenu.getParent()).performClick();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        
        return ret;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept so onDrawerClosed can restore this title after the drawer showed mDrawerTitle.
        mTitle = title;
        getActionBar().setTitle(mTitle);

    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public ApplicationHelper getApplicationContext() {
        // The cast throws ClassCastException unless the application object is an
        // ApplicationHelper.
        return (ApplicationHelper)super.getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {
        // requestFeature must run before content is added, so this call has to precede
        // super.setContentView below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        fullLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.music_main, null);
        actContent = (LinearLayout)fullLayout.findViewById(R.id.content_frame);

        TypedValue tv = new TypedValue();
        // The spacer is sized only when the theme defines actionBarSize. For example, 48dp at
        // density 3 gives 144 px, and getActionBarHeight returns 143.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

            mActionBarRef = (LinearLayout)fullLayout.findViewById(R.id.actionbar_reference);
            int lp = getActionBarHeight();
            mActionBarRef.getLayoutParams().height = lp ;
        }
        // Pass zero to get the frame with an empty content area that the subclass fills in later.
        if (layoutResID > 0) {
            getLayoutInflater().inflate(layoutResID, actContent, true);
        }
        super.setContentView(fullLayout);
        
        // Read after the layout is set; mDrawerTitle keeps this value for onDrawerOpened when
        // mTitle is empty.
        mTitle = mDrawerTitle = getTitle();
        mNowPlayingDrawer = (NowPlayingSlidingUpPanel)findViewById(R.id.sliding_layout);
        mNowPlayingDrawer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // below 0.8 the panel is treated as expanded
                if (slideOffset < 0.8) {
                	mActionBarRef.setBackgroundColor(getResources().getColor(R.color.list_background));
                	onNowplayingPanelExpanded();
                } else {
                	onNowplayingPanelCollapsed();
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                onNowplayingPanelExpanded();
            }

            @Override
            public void onPanelCollapsed(View panel) {

	        	onNowplayingPanelCollapsed();
                
                // Restores the drawer colour the spacer had before the panel was expanded, then
                // notifies listeners of NOWPLAYING_CLOSED.
                mActionBarRef.setBackgroundColor(getResources().getColor(R.color.drawer_background));

                Intent intent = new Intent(NOWPLAYING_CLOSED);
                sendBroadcast(intent);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });

        mColorfulLinearLayout = (com.teltario.commonui.colorful.ColorfulLinearLayout) findViewById(R.id.colorful_layout);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.left_drawer);

        mNowPlayingTitle = mDrawerLayout.findViewById(R.id.nowplaying_title_mode);
        mNowPlayingBottom = mDrawerLayout.findViewById(R.id.nowplaying_bottom_mode);
        // While collapsed, only the bottom strip drags the panel; onNowplayingPanelExpanded
        // switches this to the title view.
        mNowPlayingDrawer.setDragView(mNowPlayingBottom);
        
        mDrawerLayout.enableShiftContent(false);
        // The home button is enabled, but onOptionsItemSelected treats home as finish().
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.asus_ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                // An empty title switches the action bar to list navigation with no title;
                // onDrawerOpened reverses this to standard mode and shows mDrawerTitle.
                if (TextUtils.isEmpty(mTitle)) {
                    getActionBar().setTitle(null);
                    getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                } else {
                    getActionBar().setTitle(mTitle);
                }
                // Rebuilds the menu so onPrepareOptionsMenu can show the pick items again.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                getActionBar().setDisplayShowTitleEnabled(true);

                if (TextUtils.isEmpty(mTitle)) {

                    getActionBar().setTitle(mDrawerTitle);
                }
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.attachActivity(this, mColorfulLinearLayout, getResources().getColor(R.color.asus_music_theme));
    }

    /**
     * Sets the bundle's class loader first so the parcelable can be rebuilt as a ResponseModel.
     * The result is null if the "responsemodel" key is absent.
     */
    private ResponseModel getResponseModel(Message msg) {//recover responsemodel from msg
         Bundle data = msg.getData();
         data.setClassLoader(ResponseModel.class.getClassLoader());
         ResponseModel result = (ResponseModel)(data.getParcelable("responsemodel"));
         return result;
    }
    
    /**
     * Each Messenger built here wraps a new handler instance. Message 109 only triggers another
     * command whose reply comes back to a fresh ClientHandler; every other message is parsed as a
     * ResponseModel.
     */
    @SuppressLint("HandlerLeak")
    public class ClientHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 109) {
                CfsUtils.sendCommand("com.teltario.account.asusservice",
                        "com.teltario.asusservice.aae",
                        new Messenger(new ClientHandler()),
                        10007);
            } else {
            ResponseModel responseModel = getResponseModel(msg);
            // Only replies with resultCode 1 are handled. Within those, only what 20007 updates
            // state, and every other what goes to Handler.handleMessage.
            if(responseModel.resultCode == 1){
            switch(msg.what){
            case 20007:
            {
                List<Integer> deviceStateList = responseModel.deviceStateList;
                
                // Stores the first state only when it is 0, 1, 2 or 4, and any other value leaves
                // the preference unchanged. An empty list shows a toast instead, and a null list
                // does nothing.
                if (deviceStateList != null && deviceStateList.size() > 0) {
                    if (deviceStateList.get(0) == 2) {
                        MusicUtils.setIntPref(BaseActivity.this, "HomeCloudServerStatus", 2);
                    } else if (deviceStateList.get(0) == 4) {
                        MusicUtils.setIntPref(BaseActivity.this, "HomeCloudServerStatus", 4);
                    } else if (deviceStateList.get(0) == 0) {
                        MusicUtils.setIntPref(BaseActivity.this, "HomeCloudServerStatus", 0);
                    } else if (deviceStateList.get(0) == 1) {
                        MusicUtils.setIntPref(BaseActivity.this, "HomeCloudServerStatus", 1);
                    }
                }
                else if (deviceStateList != null && deviceStateList.size() == 0) {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.no_available_homecloud_devices), Toast.LENGTH_SHORT).show();
                }

                // Scans the drawer for the first entry with the cloud-login icon and gives it the
                // first reported device name, then stores the adapter's live list in
                // ApplicationHelper.
                CustomerListAdapter adapter = (CustomerListAdapter)mDrawerList.getAdapter();
                if (adapter != null) {
                    if (responseModel.deviceNameList.size() > 0) {
                        for (int i = 0 ; i < adapter.getCount(); i++) {
                            ContentListElement element = (ContentListElement)adapter.getItem(i);
                            if (element.getIconResource() == R.drawable.asus_music_drawer_cloud_asuslogin) {
                                element.setTitle(responseModel.deviceNameList.get(0));
                                break;
                            }
                        }
                    }

                    ((ApplicationHelper)getApplicationContext()).updateDrawerList(adapter.getContainList());
                }
                break;
            }

            default:
                super.handleMessage(msg);
                break;
            }
            // Runs for every resultCode 1 reply, including unhandled what values, so the drawer
            // redraws from the current list.
            mDrawerList.invalidateViews();
            }
            }
        }
    }

    /**
     * Drawer adapter over a list of ListElement. Each element builds its own row view and decides
     * whether the row is enabled.
     */
    public class CustomerListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        protected ArrayList<ListElement> resultList;
        private Context context;

        public ApplicationHelper getApplicationContext() {
            return BaseActivity.this.getApplicationContext();
        }

        public CustomerListAdapter(Context context) {
            this.context = context;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            layoutInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultList = new ArrayList<ListElement>();
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes the caller makes
         * show up in the drawer.
         */
        public void upDateContainList(ArrayList<ListElement> list) {
            resultList = list;
            this.notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, not a snapshot.
         */
        public ArrayList<ListElement> getContainList() {
            return resultList;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the item's position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return resultList.get(position).getViewForListElement(layoutInflater, context,
                    convertView);
        }

        /**
         * Unlike upDateContainList, neither addList overload calls notifyDataSetChanged; the
         * caller has to do that.
         */
        public void addList(List<ListElement> list) {
            resultList.addAll(list);
        }

        /**
         * Inserts at pos; a pos below zero or above the current size throws
         * IndexOutOfBoundsException.
         */
        public void addList(int pos, List<ListElement> list) {
            resultList.addAll(pos, list);
        }

        @Override
        // only clickable elements are enabled
        public boolean isEnabled(int position) {
            return resultList.get(position).isClickable();
        }

        /**
         * Appends the header at the end of the list and returns it so the caller can configure it
         * further.
         */
        public SectionListElement addSectionHeaderItem(String text) {
            SectionListElement element = new SectionListElement();
            element.setText(text);
            resultList.add(element);
            return element;
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored panel can come back expanded, so the expanded handler runs again to hide the
        // action bar and lock the drawer.
        if (mNowPlayingDrawer.isExpanded()) {
        	onNowplayingPanelExpanded();
        }
    }

	/**
	 * The title view becomes the drag handle. The action bar is hidden and the panel views swapped
	 * only if the bar is still showing.
	 */
	protected void onNowplayingPanelExpanded() {
        mNowPlayingDrawer.setDragView(mNowPlayingTitle);
        mDrawerLayout.setDrawerLockMode(1);

        if (getActionBar().isShowing()) {
            getActionBar().hide();

            setDrawerTitleVisiable(true, true);
        }
	}
	
	/**
	 * Mirror of onNowplayingPanelExpanded: the bottom strip becomes the drag handle, and the
	 * action bar and bottom view return only if the bar is hidden.
	 */
	protected void onNowplayingPanelCollapsed() {
        mNowPlayingDrawer.setDragView(mNowPlayingBottom);
        mDrawerLayout.setDrawerLockMode(0);

        if (getActionBar().isShowing() == false) {
            getActionBar().show();

            setDrawerTitleVisiable(false, true);
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case android.R.id.home:
                finish();
            break;
        case R.id.cancel:
            new AlertDialog.Builder(BaseActivity.this)
                    .setMessage(R.string.cancel_pick_mode)
                    .setTitle(R.string.cancle_pick_playlist)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the shared selection and the pick playlist name before
                            // finishing, so the next pick session starts empty.
                            setResult(25);

                            MusicUtils.SourceListMap.clear();
                            MusicUtils.PickPlaylistName = "";

                            BaseActivity.this.finish();
                        }

                    }).setNegativeButton(R.string.cancel, null).show();

            break;
        case R.id.done:

            List<TrackSource> pickSourceList = new ArrayList<TrackSource>();
            // Local sources (null cloud id) and DLNA sources are added as they are; all other
            // cloud sources go through MusicUtils.MergeCloudSource first.
            for (TrackSource source : MusicUtils.SourceListMap.values()) {
                if (source.getCloudId() == null || MusicUtils.isSourcefromDLNA(source.getCloudId())) {
                    pickSourceList.add(source);
                } else {
                    pickSourceList.add(MusicUtils.MergeCloudSource(source));
                }
            }

            // The map is copied above before it is cleared, so the playlist still receives every
            // selected track.
            MusicUtils.SourceListMap.clear();
            MusicUtils.addTrackSourceToPlaylist(this, pickSourceList, MusicUtils.PickPlaylistId, MusicUtils.PickPlaylistName);

            setResult(RESULT_OK);
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * When bTitleMode is true the title view is shown and the bottom view hidden; false does the
     * reverse. With bAnimation set, the shown view fades in from 0 to 1 and the hidden view fades
     * out from 1 to 0, each over 200 ms.
     */
    protected void setDrawerTitleVisiable(boolean bTitleMode, boolean bAnimation) {
        View mAnimationInView, mAnimationOutView;

        if (bTitleMode) {
            mAnimationInView = mNowPlayingTitle;
            mAnimationOutView = mNowPlayingBottom;
        } else {
            mAnimationInView = mNowPlayingBottom;
            mAnimationOutView = mNowPlayingTitle;
        }

        AlphaAnimation mInAnimation = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation mOutAnimation = new AlphaAnimation(0.0f, 1.0f);

        mInAnimation.setDuration(200);
        mOutAnimation.setDuration(200);

        mAnimationInView.setVisibility(View.VISIBLE);
        mAnimationOutView.setVisibility(View.GONE);

        if (bAnimation) {
            mAnimationInView.startAnimation(mOutAnimation);
            mAnimationOutView.startAnimation(mInAnimation);
        }

    }

    /**
     * Returns 0 on any non-default display, or when the platform has no status_bar_height
     * dimension.
     */
    private int getStatusBarHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        if (display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY) {
            return 0;
        }

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves actionBarSize through the base context's theme and subtracts one pixel; the
     * setContentView example traces the numbers.
     */
    protected int getActionBarHeight() {
        int lp = 0;
        TypedValue tv = new TypedValue();

        Context ctx = getBaseContext();
        ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        lp =  getResources().getDimensionPixelSize(tv.resourceId) - 1;

        return lp;
    }

    public boolean isPickMode() {
        return misPickMode;
    }
}
