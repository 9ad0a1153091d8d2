/*
 * Shows the folders of a HomeCloud device in a list and drives the cloud service behind it. A
 * drawer tap goes through RefreshClickListener to openHomeCloud, which checks the contacts
 * permission and account and binds the service for a status; HomeCloudStatusListener handles the
 * reply and calls enterHomeCloud to put this fragment on screen. onCreateView then either asks the
 * service for new content through refresh or loads the database through CloudFolderLoader, and
 * CloudDbObserver restarts the loader on changes. The flags connecting, loadFromCache and
 * refreshing are shared with these helpers and with Handler tasks that end waits after 60 seconds.
 */
package com.teltario.music.ui.fragments.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.music.ApplicationHelper;
import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.adapter.named.NamedItemAdapter;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.cloud.ContentRetrieveHandler;
import com.teltario.music.loader.cloud.CloudFolderLoader;
import com.teltario.music.menu.IconMenu;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.media.MediaItem;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.ui.CloudContentActivity;
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.music.view.drawer.ItemAdapter;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;

import java.util.List;

public final class HomeCloudFragment extends Fragment implements LoaderCallbacks, AdapterView.OnItemClickListener {

	private final String TAG = "HomeCloudFragment";
	
	/**
	 * Built in onCreateOptionsMenu and read by the more-menu, so it is null until the options menu
	 * has been created.
	 */
	private IconMenu menuHelper;
	/**
	 * Created lazily in onCreateView, where it is registered; onDestroy unregisters it.
	 */
	private CloudDbObserver contentObserver;
	
    /**
     * Sent as a string under "cloud_type" in service requests and as an int to the loader and to
     * CloudContentActivity.
     */
    protected int cloudType = 6;
    /**
     * First account found under accountPackage, set by updateAccount and null when there is none;
     * onResume leaves this fragment once it is no longer among the accounts.
     */
    protected String account;
	/**
	 * Request bundle reused for every status request: createService puts the cloud type and
	 * openHomeCloud adds the account before each bind.
	 */
	protected Bundle arguments;
	
	/**
	 * Drawer adapter taken from the application; release clears it and getCloudItem fetches it
	 * again when it is null.
	 */
	ItemAdapter itemManager;
	protected ListView listView;
	protected NamedItemAdapter adapter;
	protected View rootView;
	
	protected String accountPackage = "com.teltario.account.asusservice";
    protected String servicePackage = "com.teltario.asusservice.aae";
    /**
     * Handler that takes the service's replies and reports them to HomeCloudStatusListener;
     * messenger wraps it and is passed with each bind.
     */
    protected ContentRetrieveHandler cloudService;
    
    protected Messenger messenger;
    
    /**
     * Set from each status reply and sent with content requests and folder taps; cleared when no
     * account exists.
     */
    String deviceId;
    String title;
    /**
     * True while a content refresh is waiting; the options menu then shows a spinning action view
     * instead of the static refresh icon.
     */
    public boolean refreshing = false;
    /**
     * True while new content has been requested but not yet seen. It makes openHomeCloud check the
     * status again, lets ContentTimeoutTask fall back to the database, and picks the timeout text
     * for an empty list; database changes and an unavailable cloud clear it.
     */
    public boolean loadFromCache = true;
    public boolean statusExpired = true;
    /**
     * Set while a status request is pending so openHomeCloud starts no second one; a status reply,
     * ConnectTimeoutTask or StatusOverdueTask clears it.
     */
    public boolean connecting = false;
    /**
     * Start time of the latest status request, which StatusOverdueTask measures against.
     */
    long lastRefreshTime;
    private final int statusTimeoutMs = 60000;
    /**
     * Delay after refresh before ContentTimeoutTask runs.
     */
    private final int refreshTimeoutMs = 60000;
    
    /**
     * One id for initLoader, restartLoader and destroyLoader, so all three act on the same loader.
     */
    private int loaderId = 300;
    
    /**
     * Used when the framework recreates the fragment; onCreate then builds the service that this
     * constructor skips.
     */
    public HomeCloudFragment() {
    }

    /**
     * Builds the service right away so openHomeCloud can bind it before the fragment is attached.
     */
    public HomeCloudFragment(FragmentActivity activity) {
        createService(activity);
    }

    private void createService(FragmentActivity activity) {
    	this.itemManager = ((ApplicationHelper) activity.getApplication()).getDrawerAdapter();
        this.arguments = new Bundle();
        arguments.putString("cloud_type", String.valueOf(cloudType));
        // The handler gets the shared request bundle; the status listener set next receives its
        // callbacks.
        cloudService = new ContentRetrieveHandler(activity, arguments);
        HomeCloudStatusListener statusListener = new HomeCloudStatusListener(this, activity);
        cloudService.setCallback(statusListener);
        messenger = new Messenger(cloudService);
    }

	/**
	 * Checks the contacts permission, then either starts the offline flow,
	 * refreshes the HomeCloud status or enters HomeCloud directly.
	 */
	static void openHomeCloud(HomeCloudFragment fragment, FragmentActivity activity) {
		// Read before the grant check but used only when the permission is missing, to tell a
		// repeat request from a first request or a permanent denial.
		boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
		
		if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			// With no account the service is bound with request 10006 instead, and no connecting
			// state, spinner or timeout is set.
			if (CloudUtils.getAccountNames(activity, "com.teltario.account.asusservice").size() == 0) {
				CloudHelper.registerTransfer(fragment.cloudService);
				CloudHelper.bindCloudService(activity, fragment.messenger, 10006, fragment.arguments);
			} else if (!fragment.connecting) {
				
				// Cached status from an earlier reply; 1 or 2 opens the fragment without a new
				// request, but only while loadFromCache is false.
				int homeStatus = PreferenceStore.getInstance(activity).getHomecloudStatus();
				
				if ((homeStatus == 2 || homeStatus == 1) && !fragment.loadFromCache)
					fragment.enterHomeCloud(activity);
				else {
					Log.v("HomeCloudFragment", "Refreshing HomeCloud status...");
					fragment.arguments.putString("account", fragment.account);
					CloudHelper.registerTransfer(fragment.cloudService);
					CloudHelper.bindCloudService(activity, fragment.messenger, 10007, fragment.arguments);
					
					Toast.makeText(activity, R.string.music_library_quick_nav_cloud_connecting, Toast.LENGTH_SHORT).show();
					
					// connecting blocks repeat taps until the reply or the 60-second
					// ConnectTimeoutTask clears it, and lastRefreshTime lets StatusOverdueTask
					// tell this request from an older one.
					fragment.lastRefreshTime = System.currentTimeMillis();
					fragment.connecting = true;
					fragment.statusExpired = false;
					
					fragment.getCloudItem(activity).setRefreshing(true);
			        fragment.itemManager.notifyDataSetChanged();
			        
			        Handler handler = new Handler();
					handler.postDelayed(new ConnectTimeoutTask(fragment, activity), 60000L);
				}
			}
		} else if (showRationale) {
			// The user has denied once before, so the permission is requested again.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS }, 1);
		} else if (PreferenceStore.getInstance(activity).isShowContactPermission()) {
			// The stored flag allows one request without a rationale and is then cleared. Example:
			// the first tap requests; if the user then denies for good, the next tap finds no
			// rationale and no flag and shows the notice dialog.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS }, 1);
			PreferenceStore.getInstance(activity).setShowContactPermission(false);
		} else
			MusicUtils.showNoticeDialog(1, activity);
	}
	
	/**
	 * Returns drawer item 301, fetching the adapter again after release; when the item is missing
	 * it returns a new CloudMenuItem so callers need no null check.
	 */
	final CloudMenuItem getCloudItem(FragmentActivity activity) {
    	if (itemManager == null) 
    		itemManager = ((ApplicationHelper) activity.getApplication()).getDrawerAdapter();
    	
    	CloudMenuItem homecloudItem = itemManager.findItem(301);
		if (homecloudItem == null) {
			Log.e(TAG, "retrieve null homeCloud item...");
			homecloudItem = new CloudMenuItem();
		}
		return homecloudItem;
	}

    /**
     * Swaps this fragment into the content container and, in MusicMainActivity, sets the device
     * title. It can run from a service callback after the activity saved its state, so the commit
     * allows state loss; a destroyed activity is only logged.
     */
    final void enterHomeCloud(FragmentActivity activity) {
		if (activity.isDestroyed())
             Log.w(TAG, "Try to enter HomeCloud but activity is already destoryed");
        else {
             activity.getSupportFragmentManager()
                     .beginTransaction()
                     .replace(R.id.base_content_container, this, "fragment_homecloud")
                     .commitAllowingStateLoss();
             ((BaseActivity) activity).onContentSwitched();
             
             if (activity instanceof MusicMainActivity) 
             	((MusicMainActivity) activity).setCloudTitle(title);
        }
	}
   
	/**
	 * initLoader reuses an existing loader and its data, while reloadData uses restartLoader to
	 * query again; both need the fragment attached.
	 */
	final void loadData() {
		if (isAdded())
			getLoaderManager().initLoader(loaderId, null, this);
	}
    
    /**
     * Asks the service for new content of the selected device: it sets loadFromCache, fades the
     * list out over 300 ms until AnimationEndListener hides it, shows the menu spinner, ends the
     * previous transfer before binding again with request 10003, and schedules ContentTimeoutTask.
     * showContent or onLoadFinished brings the list back.
     */
    private void refresh() {
    	Log.v(TAG, "Refresh HomeCloud content: [" + title + "]");
    	
    	loadFromCache = true;
    	
    	if (isAdded()) {
    		if (listView != null) {
    			
        		// The empty text is hidden during the wait; onLoadFinished sets it again for an
        		// empty result.
        		rootView.findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        		
    			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
    			animation.setDuration(300);
    			
    			animation.setAnimationListener(new AnimationEndListener(this));
    			
    			listView.startAnimation(animation);
    		}
    		
    		refreshing = true;
    		getActivity().invalidateOptionsMenu();
    	}
		
    	// A new bundle, unlike the shared arguments, so the device id can be added for this
    	// request.
    	Bundle arg = new Bundle();
    	arg.putString("account", account);
    	arg.putString("cloud_type", String.valueOf(cloudType));
    	arg.putString("device_id", deviceId);
    	
    	cloudService.finish();
    	CloudHelper.registerTransfer(cloudService);
    	CloudHelper.bindCloudService(getActivity(), messenger, 10003, arg);
    	
    	Handler handler = new Handler();
		handler.postDelayed(new ContentTimeoutTask(this), refreshTimeoutMs);
    }
    
    /**
     * Picks the first account under accountPackage and sets the drawer item's title: the
     * no-account text when none, else the device title if known, else the generic menu name.
     * Without an account the device title and id are reset; only in MusicMainActivity does the
     * item get a RefreshClickListener.
     */
    public final void updateAccount(final FragmentActivity activity) {
    	String cloud_title = activity.getResources().getString(R.string.music_menu_file);
    	String noAccount = activity.getResources().getString(R.string.music_library_quick_nav_cloud_noaccount);
    	String accountName = null;
    	
    	if (CloudUtils.getAccountNames(activity, accountPackage).size() > 0)
    		accountName = (String) CloudUtils.getAccountNames(activity, accountPackage).get(0);
    	    	
    	account = accountName;
        if (account == null) {
        	getCloudItem(activity).setTitle(noAccount);
        	title = null;
        	deviceId = null;
        } else {
        	if (title != null)
        		cloud_title = title;
        	
        	getCloudItem(activity).setTitle(cloud_title);
        }
        
        itemManager.notifyDataSetChanged();
        
        if (activity instanceof MusicMainActivity) {
            getCloudItem(activity).setOnClickListener(new RefreshClickListener(this, activity));
        }
    }
    
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
    	List<MediaItem> homecloudList = (List<MediaItem>) data;

        adapter.clear();
        
        if (homecloudList.isEmpty()) {
        	View emptyView = rootView.findViewById(R.id.empty_list_view);
        	TextView emptyText = (TextView) rootView.findViewById(R.id.empty_list_text);
 
        	if (loadFromCache) {
        		Log.v(TAG, "Load DB finished, set timeout view");
        		emptyText.setText(R.string.music_library_quick_nav_cloud_timeout);
        	} else {
        		Log.v(TAG, "Load DB finished, set empty view");
        		emptyText.setText(R.string.music_library_quick_nav_cloud_empty);
        	}

        	listView.setEmptyView(emptyView);
        } else {
        	Log.v(TAG, "Load from DB, data count: " + homecloudList.size());
        	for (MediaItem homecloudItem : homecloudList) {
            	adapter.add(homecloudItem);
            }
        	// A refresh fade still running would hide the list at its end.
        	listView.clearAnimation();
        	listView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Called when the service reports the cloud ready: fades the list back in over 300 ms only if
     * it is hidden, and stops the menu spinner.
     */
    protected final void showContent() {
    	if (isAdded()) {
	    	if (listView != null && listView.getVisibility() != View.VISIBLE) {
	    		listView.setVisibility(View.VISIBLE);
	    		
    			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    			animation.setDuration(300);
    			listView.startAnimation(animation);
	    	}
	    	
	    	refreshing = false;
			getActivity().invalidateOptionsMenu();
    	}
    }
    
    public final void reloadData() {
    	if (isAdded())
    		getLoaderManager().restartLoader(loaderId, null, this);
    }
    
    @Override
    public final android.support.v4.content.Loader<List<MediaItem>> onCreateLoader(int id, android.os.Bundle args) {
    	return new CloudFolderLoader(getActivity(), cloudType, account);
    }
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the framework restores comes without the activity constructor.
        if (cloudService == null) {
            createService(getActivity());
        }
    }
    
	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, 200, 0, R.string.refresh);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	// refresh and showContent invalidate the menu, so this choice is redone each time the flag
    	// changes.
    	if (refreshing)
    		item.setActionView(R.layout.imageview_refresh_layout);
    	else
    		item.setIcon(R.drawable.ab_ic_static_refresh_normal);
    	
        menu.add(0, 16, 0, R.string.cloud_mp3_title)
                .setIcon(R.drawable.ic_main_magnifier_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        inflater.inflate(R.menu.music_more_menu, menu);
        menuHelper = new IconMenu();
        MusicUtils.addMenuItems(menuHelper);
        menuHelper.setItemListener(new MenuItemListener(this));
		MenuUtils.applyMenuIcon(getActivity(), menu, menuHelper);
    }
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.music_browser_fragment, null);
		listView = (ListView) rootView.findViewById(R.id.music_list_view);
		adapter = new NamedItemAdapter(getActivity(), R.layout.music_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		setHasOptionsMenu(true);

		if (contentObserver == null)
			contentObserver = new CloudDbObserver(this);
		
		// Registered for the file URI and its descendants, so a change anywhere under it reaches
		// CloudDbObserver.
		getActivity().getContentResolver().registerContentObserver(DataProviderUris.fileUri, true, contentObserver);
		
        // When a refresh is due for this account the service is asked for new content; otherwise
        // the database is shown with loadFromCache cleared, so an empty result shows the empty
        // text.
        if (PreferenceStore.getInstance(getActivity()).isMinuteRefreshDue(account))
        	refresh();
        else {
        	loadFromCache = false;
        	loadData();
        }
        
        getActivity().setTitle(title);
        
		return rootView;
    }
    
    @Override
    public final void onDestroy() {
    	// Drops the loader and stops database notifications so the observer no longer calls into
    	// this fragment.
    	getLoaderManager().destroyLoader(loaderId);
    	if (contentObserver != null)
			getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    	super.onDestroy();
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MediaItem item = adapter.getItem(position);

		int folderId = item.getIndex();
		String folderName = item.getName();
		
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), CloudContentActivity.class);
			intent.putExtra("folder_id", folderId);
			intent.putExtra("folder_name", folderName);
			intent.putExtra("account", account);
			intent.putExtra("cloud_type", cloudType);
			intent.putExtra("device_id", deviceId);

			startActivity(intent);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean performed = true;

		switch (item.getItemId()) {
		
			case 16: 
				MusicUtils.openCloudQuery(getActivity());
				break;
				
			case 200: 
				refresh();
				break;
			
			case R.id.menu_more:
				MenuUtils.showOptionsMenu((Activity) getActivity(), (View) null, menuHelper);
				ColorThemeBanner.storeOptionsMenuVersion(getActivity());
				break;
				
			default: 
				performed = MusicUtils.handleMenuItem(getActivity(), item);
				break;
		}
		
		return performed;
	}
	
	@Override
	public final void onResume() {
		// If no account exists or the current one is gone, the album list replaces this fragment
		// before it resumes.
		List<String> accounts = CloudUtils.getAccountNames(getActivity(), accountPackage);

	    if (accounts.size() == 0 || !accounts.contains(account)) {
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.base_content_container, new AlbumListFragment(), "fragment_album")
					.commitAllowingStateLoss();
			((MusicMainActivity) getActivity()).onAlbumFragmentShown();
		}

		super.onResume();
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// The loader's data is no longer valid, so the list is emptied.
		adapter.clear();
	} 
	
	/**
     * Release all resource that this fragment allocated
     */
	public final void release() {
        if (cloudService != null) {
            cloudService.finish();
            // Removes every queued message and callback so no pending reply reaches the listener
            // after release.
            cloudService.removeCallbacksAndMessages(null);
        }
        cloudService = null;
		itemManager = null;
    }
	
}
