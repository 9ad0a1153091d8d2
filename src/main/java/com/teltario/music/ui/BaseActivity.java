/*
 * Base screen for the music app: wraps each subclass layout in a shared frame that holds a
 * navigation drawer, a sliding player panel with browse and now-playing bars, and an options menu
 * for the current track. onCreate binds the playback service, setContentView builds the views and
 * drawer, and onServiceConnected adds the NowPlayingFragment and the play-to receiver; most
 * refresh methods read playback state through TrackActions.sService. buildOptionsMenu fills the
 * menu with numeric ids that handleOptionsItem switches on. Drawer items, the selected item hash
 * and the playlist map are static or shared through the application, so they carry over between
 * activities. Subclasses supply onContentCreated and onPermissionGranted and may override the
 * empty hooks.
 */
package com.teltario.music.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.commonui.drawerlayout.DrawerToggle;
import com.teltario.music.ApplicationHelper;
import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.callback.DmcCallback;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.menu.IconMenu;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ColorfulRepeatingImageButton;
import com.teltario.music.theme.RepeatListener;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.NowPlayingFragment;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.ContextWrapperHolder;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.SlidingUpPanelLayout;
import com.teltario.music.view.drawer.ActionItem;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.music.view.drawer.CloudMenuListener;
import com.teltario.music.view.drawer.ItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseActivity extends BaseMusicFragmentActivity implements
		ServiceConnection, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Hash of the selected drawer item, shared by all instances; -1 means none chosen yet, and
	 * setContentView fills it with the selected item's hash or a Tracks item's hash.
	 */
	protected static int selectedItemHash = -1;
	private static boolean playerFirstLaunch = true;
	/**
	 * Playlist id to display name, in insertion order; populatePlaylistItems adds one drawer row
	 * per entry in that order.
	 */
	protected static LinkedHashMap<String, String> playlistEntries = new LinkedHashMap<String, String>();
	/**
	 * When not null, used instead of the local music string as the label of drawer item 301.
	 */
	public static String customTitle = null;

	private final String TAG = "BaseActivity";
	protected ApplicationHelper appHelper;
	protected Intent mIntent;

	protected SlidingUpPanelLayout slidingPanel;

	protected View browsePanel;
	protected View nowPlayingPanel;

	IconMenu optionsMenu = new IconMenu();

	/**
	 * Play-to state: 0 offers connect, 2 offers disconnect, 1 offers neither; handleOptionsItem
	 * and buildOptionsMenu branch on these values.
	 */
	int playToStatus = 0;

	protected LinearLayout actionBarLayout;

	protected DmcCallback backListener;

	public DrawerLayout drawerLayout;
	protected View drawerTarget;
	public ListView drawerListView;
	private boolean receiverRegistered = false;
	private String[] sectionTitles = null;
	public ItemAdapter menuAdapter = null;
	public DrawerToggle drawerToggle;
	/**
	 * Drawer position chosen while the drawer was still open; -1 when none is waiting.
	 */
	protected int pendingPosition = -1;
	protected boolean drawerNavigable = true;
	protected boolean showDrawerFirst = true;
	private boolean pendingWidgetLaunch = false;
	private AlertDialog mDialog = null;
	private ContextWrapperHolder playbackBinding;
	private PermissionState permissionState = new PermissionState(this);
	private boolean permissionAsked = true;
	protected View idlePanel;
	protected String defaultTitle;
	protected CharSequence title;
	private ImageView albumArtView;
	private TextView modeLabel;
	ColorfulImageButton navButton;
	private TextView trackPositionText;
	ImageButton overflowButton;
	private ColorfulImageButton modeButton;
	private ColorfulImageButton menuButton;
	private ColorfulImageButton playPauseButton;
	private ColorfulRepeatingImageButton forwardButton;
	private ColorfulRepeatingImageButton rewindButton;
	protected Fragment currentFragment;
	private TextView trackInfoView;
	private TextView elapsedTimeView;
	private ColorfulLinearLayout contentContainer;
	private boolean drawerAvailable = true;
	/**
	 * Start position of the current seek gesture, position reported by the service when the button
	 * repeat started.
	 */
	private long savedPosition = -1;
	long seekBasePosition = 0;
	/**
	 * True while a held button is seeking rather than on its first press.
	 */
	boolean seeking = false;
	/**
	 * Offset of the last seek sent, so small offset growth does not send a seek on every repeat.
	 */
	long lastSeekOffset;

	private RepeatListener rewindAction = new RewindAction(this);

	private RepeatListener forwardAction = new ThemeChangeListener(this);

	private boolean keepNowPlayingVisible = false;
	NowPlayingFragment nowPlayingFragment;

	private BroadcastReceiver playStatusReceiver = new TargetStatusReceiver(
			this);

	private BroadcastReceiver encourageReceiver = new EncourageReceiver(this);

	/**
	 * Collects every Spinner under the group, depth first in child order. A Spinner is added
	 * without searching its own children; other groups are searched recursively. Returns an empty
	 * list when no spinner is found.
	 */
	private List<View> findSpinners(ViewGroup paramViewGroup) {
		ArrayList localArrayList = new ArrayList();
		for (int i = 0;; i++) {
			if (i >= paramViewGroup.getChildCount())
				return localArrayList;
			View localView = paramViewGroup.getChildAt(i);

			if ((localView instanceof Spinner))
				localArrayList.add(localView);
			else if ((localView instanceof ViewGroup))
				localArrayList.addAll(findSpinners((ViewGroup) localView));
		}

	}

	// Seek speed grows once the button has been held for five seconds
	static void seekBackward(BaseActivity activity, int repeatCount, long delta) {
		// Reads the service once; a null service makes the whole call a no-op, and RemoteException
		// is ignored.
		IMediaPlaybackService service = TrackActions.sService;
		try {
			if (service != null) {
				// First repeat only records the start position and resets the offset, so later
				// repeats measure from where the press began.
				if (repeatCount == 0) {
					activity.seekBasePosition = TrackActions.sService.position();
					activity.lastSeekOffset = 0;
					activity.seeking = false;
				} else {
					activity.seeking = true;
					long offset;
					// Example: held 3000 ms gives 30000 ms back; held 7000 ms gives 50000 + 2000 ×
					// 40 = 130000 ms.
					if (delta < 5000) {
						offset = delta * 10;
					} else {
						offset = 50000 + (delta - 5000) * 40;
					}
					long newPosition = activity.seekBasePosition - offset;
					// Moves to the previous track and shifts both the base and target by the
					// duration reported after prev(), so the target lands that far from the end of
					// the previous track.
					if (newPosition < 0) {
						// went past the start, continue in the previous track
						TrackActions.sService.prev();
						long duration = TrackActions.sService.duration();
						activity.seekBasePosition += duration;
						newPosition += duration;
					}
					// Seeks only when the offset has grown more than 250 ms since the last seek,
					// limiting service calls; a negative repeat count always seeks.
					if (offset - activity.lastSeekOffset > 250 || repeatCount < 0) {
						TrackActions.sService.seek(newPosition);
						activity.lastSeekOffset = offset;
					}
				}
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Hides the color theme banner before showing the menu that buildOptionsMenu built.
	 */
	static void showOptionsPopup(BaseActivity activity, View view) {
		ColorThemeBanner.dismiss(activity);
		MenuUtils.showOptionsMenu(activity, null, activity.optionsMenu);
	}

	static boolean handleMenuItem(BaseActivity activity, MenuItem item) {
		return activity.handleOptionsItem(item);
	}

	/**
	 * Locks the drawer with mode 1, hides its indicator and disables the first spinner; onResume
	 * undoes each step once the permission is granted.
	 */
	static void disableDrawer(BaseActivity activity) {
		activity.drawerLayout.setDrawerLockMode(1);
		activity.drawerToggle.setDrawerIndicatorEnabled(false);
		activity.drawerToggle.syncState();
		View spinner = activity.findFirstSpinner();
		if (spinner != null) {
			spinner.setEnabled(false);
			spinner.setClickable(false);
		}
	}

	// Seek speed grows once the button has been held for five seconds
	static void seekForward(BaseActivity activity, int repeatCount, long delta) {
		// Mirror of seekBackward but moves forward; the duration is read before the check, so it
		// belongs to the track playing when the seek began.
		IMediaPlaybackService service = TrackActions.sService;
		try {
			if (service != null) {
				if (repeatCount == 0) {
					activity.seekBasePosition = TrackActions.sService.position();
					activity.lastSeekOffset = 0;
					activity.seeking = false;
				} else {
					activity.seeking = true;
					long offset;
					if (delta < 5000) {
						offset = delta * 10;
					} else {
						offset = 50000 + (delta - 5000) * 40;
					}
					long newPosition = activity.seekBasePosition + offset;
					long duration = TrackActions.sService.duration();
					// Past the end, skips to the next track and subtracts the old duration, e.g.
					// base 200000, offset 70000, duration 240000 gives target 30000 in the next
					// track.
					if (newPosition >= duration) {
						// went past the end, continue in the next track
						TrackActions.sService.next();
						activity.seekBasePosition -= duration;
						newPosition -= duration;
					}
					// Same 250 ms threshold as seekBackward; a negative repeat count forces the
					// seek.
					if (offset - activity.lastSeekOffset > 250 || repeatCount < 0) {
						TrackActions.sService.seek(newPosition);
						activity.lastSeekOffset = offset;
					}
				}
			}
		} catch (RemoteException ex) {
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(23)
	private boolean handleOptionsItem(MenuItem mItem) {

		boolean handled = true;

		TrackSource currentSource = TrackActions.getCurrentSource();

		switch (mItem.getItemId()) {
		case 1000:
			// download current
			QueueCallback queueCallback = new QueueCallback(this, currentSource);
			// The download starts only if prerequisites and network both pass; otherwise the
			// callbacks passed here receive the outcome.
			if (MusicUtils.checkPrerequisites(this, new CallbackWrapper(this, queueCallback))
					&& NetworkUtils.checkNetwork(this, queueCallback)) {
				DownloadUtils.startDownload(this, currentSource);
			}
			break;
		case 1001:
			// A download in progress blocks removal and shows a toast instead.
			if (DownloadUtils.isDownloading(currentSource)) {
				Toast.makeText(this, R.string.cant_upgrade_downloads_message, Toast.LENGTH_SHORT).show();
			} else {
				MusicDataUtils.deleteDownload(this, currentSource);
			}
			break;

		case 3:
			// add current to playlist
			PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(currentSource), 3);
			break;
		case 4:
			// add all selected to playlist
			if (nowPlayingFragment != null) {
				List<TrackSource> tracks = nowPlayingFragment.getPlaylistTracks();
				PlaylistUtils
						.showAddToPlaylistDialog(
								this,
								TrackSource.fromList(tracks),
								4);
			}
			break;
		case 20:
			// add current to queue
			MusicUtils.shareTrack(this, currentSource.audioId, currentSource.mTitle);
			break;
		case 17:
			// Extra info is fetched before the editor opens in normal mode; item 18 opens it in
			// the other mode without this step.
			currentSource.extraInfo = TrackActions.getExtraInfo(this, currentSource);
			MusicUtils.openEditor(this, currentSource, false);
			break;
		case 18:
			MusicUtils.openEditor(this, currentSource, true);
			break;
		case 10:
			// delete current
			MusicDataUtils.deleteTrack(this, currentSource);
			break;
		case 21:
			// share current
			if (MusicUtils.checkPrerequisites(this,
					new TrackDialogClickListener(this, currentSource))) {
				MusicUtils.showRingtoneChooser(this, currentSource.audioId, currentSource.mTitle);
			}
			break;
		case 120:
			MusicUtils.startCarMode(this);
			break;
		case 100:
			// After stopping, the panel collapses and the bar refresh sees the empty queue and
			// shows the idle screen.
			TrackActions.stopPlayback();
			slidingPanel.collapsePanel();
			refreshNowPlayingBar();
			break;
		case 101:
			// Status 0 starts the play-to service, 2 asks it to disconnect, and 1 does nothing.
			if (playToStatus == 0) {
				Intent playToIntent = new Intent(
						"com.teltario.playto.action.PLAYTO");
				playToIntent.setPackage("com.teltario.playto");
				startService(playToIntent);
			} else if (playToStatus == 2) {
				Intent stopPlayToIntent = new Intent(
						"com.teltario.playto.action.DISCONNECT_FROM_PLAYTO");
				stopPlayToIntent.setPackage("com.teltario.playto");
				startService(stopPlayToIntent);
			}
			break;
		default:
			handled = MusicUtils.onMenuItemSelected(this, mItem);
			break;
		}

		return handled;

	}

	@Override
	protected final void refreshPlayPauseButton() {
		if (TrackActions.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.fab_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.fab_play);
		}

		ThemeUtils.applyButtonStyle(playPauseButton, 5);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.now_playing_bar));
		
	}

	/**
	 * isBrowse true shows the browse bar and hides the now-playing bar; false does the reverse.
	 * With anim the shown bar fades in and the hidden one fades out over 200 ms.
	 */
	private void switchPanels(boolean isBrowse, boolean anim) {
		View current = isBrowse ? browsePanel : nowPlayingPanel;
		View next = isBrowse ? nowPlayingPanel : browsePanel;
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeOut.setDuration(200);
		fadeIn.setDuration(200);
		current.setVisibility(View.VISIBLE);
		next.setVisibility(View.GONE);
		if (anim) {
			current.startAnimation(fadeIn);
			next.startAnimation(fadeOut);
		}
	}

	/**
	 * Returns the first spinner found from the window's root view in findSpinners order, or null
	 * when there is none.
	 */
	final View findFirstSpinner() {
		Iterator<View> localIterator = findSpinners(
				(ViewGroup) findViewById(android.R.id.content).getRootView())
				.iterator();

		View view;
		while (true) {
			if (!localIterator.hasNext()) {
				view = null;
				break;
			}
			view = localIterator.next();

			if (((view instanceof Spinner)))

			{
				break;
			}
		}
		return view;

	}

	/**
	 * Used for widget launches: with a non-empty queue it shows the browse bar and expands the
	 * panel unless it is already expanded and showDrawerFirst is false. An empty queue leaves
	 * everything unchanged.
	 */
	private void restoreBrowseState() {
		
		if (!TrackActions.isQueueEmpty()) {
            if (showDrawerFirst || !slidingPanel.isExpanded()) {
                showBrowsePanel();
                slidingPanel.showPanel();
                slidingPanel.expandPanel();
            }
            slidingPanel.requestLayout();
            updateModeButton(false);
            
            navButton.setVisibility(View.VISIBLE);
        }
		
	}

	public final void updateNavIcon(boolean restore) {
		int drawableId = restore ? R.drawable.drawer_restore_icon
				: R.drawable.drawer_up_icon;
		navButton.setImageResource(drawableId);
	}

	/**
	 * Switches the now-playing fragment to page 0 and sets the flip icon and label; nothing
	 * happens before the fragment exists.
	 */
	public final void updateModeButton(boolean reverse) {
		if (nowPlayingFragment != null) {
			nowPlayingFragment
					.setCurrentPage(0, reverse);
			modeButton.setImageResource(R.drawable.playback_flip_icon);
			modeLabel.setText(R.string.nowplaying);
		}
	}

	public final void setBackListener(DmcCallback l) {
		backListener = l;
	}

	/**
	 * Adds a header with id 500 titled sectionTitles[4], one 501 row per playlist carrying its id,
	 * then a 599 new-playlist row; sectionTitles must have been loaded by setContentView.
	 */
	protected void populatePlaylistItems(ArrayList<CloudMenuItem> menuList) {
		CloudMenuListener header = CloudMenuListener.createHeader(500,
				sectionTitles[4]);
		menuList.add(header);
		for (String plId : playlistEntries.keySet()) {
			CloudMenuItem item = CloudMenuItem.create(501,
					playlistEntries.get(plId), R.drawable.ic_drawer_playlist,
					header);
			item.setPlaylistId(plId);
			menuList.add(item);
		}
		ActionItem newPlaylistButton = new ActionItem();
		newPlaylistButton.setId(599);
		newPlaylistButton.setTitle(getString(R.string.new_playlist).toString());
		newPlaylistButton.setIcon(R.drawable.ic_add_24dp);
		newPlaylistButton.setParent(header);
		newPlaylistButton.setOnClickListener(null);
		menuList.add(newPlaylistButton);
	}

	/**
	 * Replaces the static playlist map, rebuilds the drawer, runs the hook, then scrolls to the
	 * last row; a failed scroll is ignored.
	 */
	public final void setPlaylistEntries(
			LinkedHashMap<String, String> playlistEntries) {
		BaseActivity.playlistEntries.clear();
		BaseActivity.playlistEntries = playlistEntries;
		refreshListItems();
		onPlaylistsUpdated();
		try {
			drawerListView.setSelection(menuAdapter.getCount() - 1);
		} catch (Exception ex) {
		}
	}

	/**
	 * In the main activity with the drawer open, the position is only stored and nothing launches
	 * now. In all other cases the main activity is started with it. Always reports the event as
	 * handled.
	 */
	protected final boolean onDrawerItemSelected(int position) {
		if (drawerNavigable && this instanceof MusicMainActivity && drawerAvailable) {
			if (drawerLayout.isDrawerOpen(drawerTarget)) {
				pendingPosition = position;
				return true;
			} else {
				pendingPosition = -1;
			}
		}
		launchMainWithPosition(position);
		return true;
	}

	/**
	 * Opens the main activity with the position in "drawer_selected_pos" and finishes this one, so
	 * the back stack does not grow.
	 */
	protected void launchMainWithPosition(int position) {
		Intent intent = new Intent(this, MusicMainActivity.class);
		intent.putExtra("drawer_selected_pos", position);
		startActivity(intent);
		finish();
	}

	protected void onContentSetup() {
	}

	/** Runs once the playback service is bound, before the now-playing panel is added. */
	protected void onServiceReady() {
	}

	/** Called when a page replaces the content. */
	public void onContentSwitched() {
	}

	protected abstract void onContentCreated();

	protected abstract void onPermissionGranted();

	protected void onPlaylistsUpdated() {
	}

	/**
	 * Makes the now-playing bar the drag handle and unlocks the drawer with mode 0. When the
	 * action bar was hidden, it refreshes the fragment, shows the bar and switches panels with
	 * animation. An empty queue then hides the bar.
	 */
	protected final void showPlayerPanel() {
		slidingPanel.setDragView(nowPlayingPanel);
		drawerLayout.setDrawerLockMode(0);
		updateModeButton(false);
		if (!getActionBar().isShowing()) {
			if (nowPlayingFragment != null) {
				nowPlayingFragment.refreshIfActive();
			}
			getActionBar().show();
			switchPanels(false, true);
		}
		if (TrackActions.isQueueEmpty()) {
			nowPlayingPanel.setEnabled(false);
			nowPlayingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Opposite of showPlayerPanel: the browse bar becomes the drag handle, the drawer locks with
	 * mode 1, and the action bar is hidden without animation.
	 */
	protected final void showBrowsePanel() {
		slidingPanel.setDragView(browsePanel);
		drawerLayout.setDrawerLockMode(1);
		if (getActionBar().isShowing()) {
			if (navButton.getVisibility() == View.GONE) {
				navButton.setVisibility(View.VISIBLE);
			}
			getActionBar().hide();
		}
		switchPanels(true, false);
	}

	public final boolean isPanelExpanded() {
		return slidingPanel != null && slidingPanel.isExpanded();
	}

	@Override
	public final void refreshQueuePosition() {
		int queueLength = -1;
		String playQueueString = "";
		if (TrackActions.getQueue() != null) {
			queueLength = TrackActions.getQueue().length;
		}
		
		try {
			int queuePosition = TrackActions.sService.getQueuePosition();
			playQueueString = MusicStringUtils.formatQueuePosition(getApplicationContext(),
					queuePosition + 1, queueLength);
			trackPositionText.setText(playQueueString);
		} catch (Exception ex) {
			queueLength = -1;
		}

		if (queueLength <= 0) {
			trackPositionText.setText("");
		}
		
		buildOptionsMenu();
	}

	/**
	 * Counterpart of updateModeButton: shows page 1 of the fragment with the queue icon and label.
	 */
	public final void activateModeButton() {
		if (nowPlayingFragment != null) {
			nowPlayingFragment
					.setCurrentPage(1, true);
			modeButton.setImageResource(R.drawable.queue_flip_icon);
			modeLabel.setText(R.string.action_now_playing);
		}
	}

	public final void buildOptionsMenu() {
		if (nowPlayingFragment == null) {
			return;
		}
		// The menu is rebuilt from scratch on every call, from refreshQueuePosition and onResume.
		optionsMenu.reset();

		// With the playlist shown, only item 4 is added, and only when the converted track list is
		// non-empty.
		if (nowPlayingFragment.isPlaylistShown()) {
			List<TrackSource> tracks = nowPlayingFragment.getPlaylistTracks();
            if (TrackSource.fromList(tracks).size() != 0) {
                optionsMenu.add(4, R.string.menu_add_all_to_playlist);
            }
		} else {
			TrackSource currentTrack = TrackActions.getCurrentSource();

			if (currentTrack == null) {
				Log.w(TAG, "Add playback options mMenu with null source");
			} else {
				if (!currentTrack.isCloudTrack()) {
					optionsMenu.add(3, R.string.add_to_playlist);
				}
				// Play-to status values outside 0 to 2 offer connect like status 0.
				if (MusicUtils.isPlayToAvailable(this)) {
					switch (playToStatus) {
					case 0:
						optionsMenu.add(101, R.string.play_to_connect);
						break;
					case 1:
						break;
					case 2:
						optionsMenu.add(101, R.string.play_to_disconnect);
						break;
					default:
						optionsMenu.add(101, R.string.play_to_connect);
						break;
					}
				}

				// Edit, share and ringtone items need a positive audio id.
				if (currentTrack != null && currentTrack.audioId > 0) {
					optionsMenu.add(17, R.string.edit_info);
					if (MusicUtils.isFolderBrowseEnabled()) {
						optionsMenu.add(18, R.string.edit_lyrics);
                    }
					optionsMenu.add(20, R.string.share);
					optionsMenu.add(21, R.string.set_as);
                }

				// Only tracks with extra info get a download item; a local copy switches it to
				// delete-from-download.
				if (currentTrack != null
						&& currentTrack.extraInfo != null) {
					if (CloudHelper.hasLocalFile(currentTrack)) {
						optionsMenu.add(1001, R.string.delete_from_download);
                    } else {
						optionsMenu.add(1000, R.string.download);
                    }
				}
			}
		}
		// The stop, sleep timer, settings and feedback items are added in every branch; ids 2000
		// to 2002 reach MusicUtils.onMenuItemSelected through the default case.
		optionsMenu.add(100, R.string.stop_music);

		MusicUtils.checkCarMode(this);

		if (MusicUtils.isCarModeAvailable(this)) {
            optionsMenu.add(120, R.string.car_mode);
        }

		optionsMenu.add(2001, R.string.sleep_timer);

		optionsMenu.add(2000, R.string.settings);

        optionsMenu.add(2002, R.string.feedback);

		// The listener sends clicks to handleOptionsItem, and the overflow button icon is updated
		// from the finished menu.
		optionsMenu.setItemListener(new MenuActionListener(this));

		MenuUtils.applyButtonIcon(this, overflowButton, optionsMenu);
	}

	public final PermissionState getPermissionState() {
		return permissionState;
	}

	public final AlertDialog getDialog() {
		return mDialog;
	}

	public final void closeDrawer() {
		if (drawerLayout.isDrawerOpen(drawerTarget)) {
			drawerLayout.closeDrawer(drawerTarget);
		}
	}

	/**
	 * Removes groups 300, 400 and 500 and rebuilds them from the current settings, keeping the
	 * fixed 100 and 200 groups from setContentView. Local music, cloud and playlist sections each
	 * appear only when enabled.
	 */
	public final void refreshListItems() {
		menuAdapter.removeGroup(300);
		menuAdapter.removeGroup(400);
		menuAdapter.removeGroup(500);
		
		ArrayList<CloudMenuItem> menuList = new ArrayList<CloudMenuItem>();
		if (MusicUtils.isLocalMusicEnabled()) {
			CloudMenuListener header = CloudMenuListener
					.createHeader(300,
							sectionTitles[2]);
			menuList.add(header);
			menuList.add(CloudMenuItem.create(301,
					customTitle != null ? (customTitle) : (getString(R.string.local_music).toString()),
					R.drawable.ic_drawer_local_music, header));
		}
		if (MusicUtils.isCloudEnabled()) {
			CloudMenuListener header = CloudMenuListener.createHeader(
					400, sectionTitles[3]);
			menuList.add(header);

			CloudHelper.addCloudMenuItems(this, menuList, header);
		}

		if (MusicUtils.isPlaylistSectionEnabled(this)) {
			if (PreferenceStore.getInstance(this).isPlaylistDrawerEnabled()) {
				populatePlaylistItems(menuList);
			}
		}
		menuAdapter.addAll(menuList);
		// Marks as selected each type 1 item whose hash equals the stored selectedItemHash, so the
		// selection survives the rebuild.
		for (CloudMenuItem item : menuAdapter.getItems()) {
			if (item.getType() == 1
					&& item.hashCode() == BaseActivity.selectedItemHash) {
				item.setSelected(true);
			}
		}
		menuAdapter.notifyDataSetChanged();
		// scroll down to the selection when the drawer list gets long
		if (menuAdapter.getCount() > 8 && menuAdapter.getSelectedPosition() > 8) {
			drawerListView.setSelection(menuAdapter.getSelectedPosition());
		}
	}

	@Override
	protected final void refreshNowPlayingBar() {
		final View panelNowPlaying = findViewById(R.id.now_playing_bar);
		if (panelNowPlaying != null) {
			try {
				if (TrackActions.sService != null && !TrackActions.isQueueEmpty()) {
					TrackActions.sService.refreshMetadata();
					elapsedTimeView.setText(TrackActions.sService.getTrackName());
					String currentTitle = TrackActions.sService
							.getArtistName();
					trackInfoView.setText(MusicStringUtils.getArtistDisplayName(this,
							currentTitle));

					if (panelNowPlaying.getVisibility() == View.GONE
							) {
						panelNowPlaying.setVisibility(View.VISIBLE);
						if (nowPlayingFragment != null) {
							nowPlayingFragment.hideNowPlaying();
						}
					}

					albumArtView.setVisibility(View.GONE);
					idlePanel.setVisibility(View.GONE);
					nowPlayingPanel.setVisibility(View.VISIBLE);
					nowPlayingPanel.setEnabled(true);

					slidingPanel.setSlidingEnabled(true);
					return;
				}
			} catch (RemoteException ex) {
			}
			if (!keepNowPlayingVisible) {
				panelNowPlaying.setVisibility(View.GONE);
			}
			nowPlayingPanel.setEnabled(false);
			nowPlayingPanel.setVisibility(View.GONE);
			idlePanel.setVisibility(View.VISIBLE);
			slidingPanel.setSlidingEnabled(false);
		}
	}
	
	public final void collapsePanelIfOpen() {
		if (slidingPanel.isExpanded() && slidingPanel.isEnabled()) {
			slidingPanel.collapsePanel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3 and 4 match the add-to-playlist dialogs in handleOptionsItem. Code 820 collapses
		// an anchored panel 800 ms later. Code 830 handles a contact picked for a ringtone.
		switch (requestCode) {
		case 3:
		case 4:
			if (resultCode != RESULT_OK) {
				break;
			}
			List<TrackSource> sources = null;
			if (requestCode == 3) {
				sources = new ArrayList<TrackSource>();
				TrackSource source = TrackActions.getCurrentSource();
				sources.add(source);
			} else {
				sources = nowPlayingFragment.getPlaylistTracks();
			}
			// Any null track ends the method without adding anything.
			for (TrackSource currentTrack : sources) {
				if (currentTrack == null) {
					// nothing is added when a track is missing
					return;
				}
			}
			// A missing playlist_id extra gives -1, which is passed to addToPlaylist as is.
			long playlistId = data.getLongExtra(
					"playlist_id", -1);
			data.getStringExtra("playlist_name");
			PlaylistUtils.addToPlaylist(this,
					TrackSource.fromList(sources), playlistId);
			break;
		case 820:
			if (resultCode != RESULT_OK) {
				break;
			}
			if (slidingPanel.isPanelAnchored()) {
				new Handler().postDelayed(new DelayedPanelCollapse(this), 800);
			}
			break;
		case 830:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri contactData = data.getData();

					String contactId = contactData.getLastPathSegment();

					String name = "";
					String[] projection = new String[] {
							ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER };
					// The _ID column read from the picked contact builds the Contacts URI that is
					// updated; the last path segment of the result goes into RAW_CONTACT_ID.
					Cursor c = getContentResolver().query(contactData,
							projection, null, null, null);

					if (c != null) {
						if (c.moveToFirst()) {
							name = c.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						}
						c.close();
					}
					Uri contactUriNeedToUpdate = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI, name);

					// Track id and name come from static fields in MusicUtils, so they must be set
					// before the contact picker opens.
					long trackId = MusicUtils.sRingtoneTrackId;
					TrackActions.setRingtone(this, trackId);
					Uri trackUri = Uri.withAppendedPath(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(trackId));
					String strTrackName = MusicUtils.sRingtoneTrackName;

					ContentValues mContentValues = new ContentValues();
					mContentValues.put(
							ContactsContract.Data.RAW_CONTACT_ID,
							contactId);
					mContentValues.put(
							ContactsContract.RawContacts.CUSTOM_RINGTONE,
							trackUri.toString());

					getContentResolver().update(contactUriNeedToUpdate,
							mContentValues, null, null);
					Log.i("BaseActivity.Ringtone",
							"Set ringtone to contact: " + contactUriNeedToUpdate);

					String toastStr = getString(R.string.ringtone_set,
							strTrackName);
					Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Tracks the last non-player fragment so onKeyUp can cancel its selection.
		if (!(fragment instanceof NowPlayingFragment))
			currentFragment = fragment;
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
	
		// Back first collapses an open panel, then goes to a registered back listener, and only
		// then uses the default behavior.
		if (slidingPanel.isExpanded()) {
			slidingPanel.collapsePanel();
		} else if (backListener != null) {
			backListener.isAvailable();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (MusicUtils.needsActionBarResize()) {
			actionBarLayout.getLayoutParams().height = MusicUtils
					.getActionBarHeight(this);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super gets null instead of the saved bundle, so the framework does not restore saved
		// fragments; the now-playing fragment is added fresh in onServiceConnected.
		super.onCreate(null);

		appHelper = (ApplicationHelper) getApplication();

		// The binding is kept so onDestroy and onResume can unbind the same connection.
		this.playbackBinding = TrackActions.bindToService(this, this);

		ThemeUtils.applyActivityTheme(this);
	}

	@Override
	protected void onDestroy() {
		TrackActions.unbindFromService(playbackBinding);

		try {
			// The receiver is only registered once the service connects, so unregistering may fail
			// and the error is ignored.
			unregisterReceiver(playStatusReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key: ignored while the drawer is open, opens the overflow menu when the panel is
		// expanded, otherwise cancels the selection in a BaseFragment.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerTarget))
				return true;

			if (slidingPanel.isExpanded()) {
				if (overflowButton != null) {
					overflowButton.performClick();
				}
				return true;
			}

			if (currentFragment != null && currentFragment.isAdded()
					&& currentFragment instanceof BaseFragment) {
				BaseFragment castFragment = (BaseFragment) currentFragment;
				castFragment.cancelSelection();
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			MusicUtils.startSearch(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The up button goes to the back listener when one is set, otherwise finishes the
		// activity.
		case android.R.id.home:
			if (backListener != null) {
				backListener.isAvailable();
			}
			else{
				finish();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// The flag is set only after onResume registers the receiver.
		if (receiverRegistered)
			unregisterReceiver(encourageReceiver);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu mMenu) {
		ThemeUtils.applyMenuIconTint(mMenu);
		return super.onPrepareOptionsMenu(mMenu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 0 is the storage request sent from onResume; once granted, data paths are synced if
		// needed. Codes 1 and 3 take no action on grant.
		if (requestCode == 0 /* READ_EXTERNAL_STORAGE */) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Context appContext = getApplicationContext();
				if (MusicDataUtils.isDataPathSyncNeeded()) {
					MusicDatabase db = MusicDatabase.getInstance(appContext);
					db.syncDataPaths(appContext);
				}
			}
		} else if (requestCode == 3) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
		} else if (requestCode == 2) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Code 2 resumes picking a contact for the ringtone with the id and name stored in
				// permissionState.
				if (MusicUtils.hasContactsPermission(this)) {
					MusicUtils.pickContactForRingtone(this, this.permissionState.pendingId,
							this.permissionState.pendingName);
				}
			}
		} else if (requestCode == 1) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);
		// A panel restored as expanded needs the browse bar, since the views were built in the
		// player state.
		if (slidingPanel.isExpanded()) {
			showBrowsePanel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without storage permission the method ends early: the request is sent at most once per
		// activity instance, a refresh runs 200 ms later, and no receiver, drawer or menu work is
		// done.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			receiverRegistered = false;

			ActivityCompat
					.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			if (permissionAsked) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
								0);
				permissionAsked = false;
			}
			new Handler().postDelayed(new DeferredRefreshRunnable(this), 200);
			return;
		} else {
			Fragment permissionDenied = getSupportFragmentManager()
					.findFragmentByTag(
							"fragment_permission_denied");
			// A visible permission-denied page means the permission arrived while it was showing,
			// so the drawer and spinner locked by disableDrawer are released and the subclass
			// reloads its content.
			if (permissionDenied != null && permissionDenied.isVisible()) {
				Log.d(TAG,
						"Permission Granted, rederect to previous fragment");
				drawerLayout.setDrawerLockMode(0);
				drawerToggle.setDrawerIndicatorEnabled(true);
				drawerToggle.syncState();
				View spinner = findFirstSpinner();
				if (spinner != null) {
					spinner.setEnabled(true);
					spinner.setClickable(true);
				}
				onPermissionGranted();

			}
		}

		// A lost service connection is rebound with a fresh binding.
		if (TrackActions.sService == null) {
			TrackActions.unbindFromService(this.playbackBinding);
			this.playbackBinding = TrackActions.bindToService(this, this);
		}

		registerReceiver(encourageReceiver, new IntentFilter(
				"com.teltario.music.encourageus.message"));
		receiverRegistered = true;

		refreshListItems();
		invalidateOptionsMenu();

		buildOptionsMenu();

		// The mode comes from mIntent when set; otherwise from the launch intent, whose extra is
		// blanked after reading so a later resume does not repeat a widget launch.
		String value = null;
		if (mIntent != null) {
			value = mIntent.getStringExtra("launch_music_mode");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				value = intent.getStringExtra("launch_music_mode");
				intent.putExtra("launch_music_mode", "");
			}
		}
		if ("com.android.music.launchappbywidget".equals(value)) {
			if (!ColorThemeBanner.isShowing(this)) {
				if (TrackActions.sService != null) {
					// Without a service the widget launch waits; onServiceConnected runs
					// restoreBrowseState and clears the flag.
					restoreBrowseState();
				} else {
					// wait for the service connection
					pendingWidgetLaunch = true;
				}
			}
		}

		Context appContext = getApplicationContext();
		// Sync failures are logged rather than thrown so a resume still completes.
		try {
			if (MusicDataUtils.isDataPathSyncNeeded()) {
				MusicDatabase db = MusicDatabase.getInstance(appContext);
				db.syncDataPaths(appContext);
			}
		} catch (Exception ex) {
			Log.e(TAG, "onResume syncDataPath exception= ", ex);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (!isFinishing()) {
			onServiceReady();

			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.teltario.playto.action.PLAYTO_STATUS_CHANGED");
			registerReceiver(playStatusReceiver, iFilter);

			// Bind a new fragment with the Now Playing container
            nowPlayingFragment = new NowPlayingFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.now_playing_container,
					nowPlayingFragment, "fragment_nowplaying_container");
			// Allows state loss because the connection can arrive after the activity state was
			// saved.
			fragmentTransaction.commitAllowingStateLoss();
			TrackActions.sendBroadcast(this, "com.android.music.metachanged");
            
			if (pendingWidgetLaunch) {
				restoreBrowseState();
				pendingWidgetLaunch = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void setContentView(int layoutResId) {

		// The window feature has to be requested before content is set, so this stays first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// The subclass layout is inflated into the inner R.id.layout of the shared frame; a layout
		// id of 0 or less adds nothing.
		LinearLayout mainView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.custom_view_group, null);

		LinearLayout layout = (LinearLayout) mainView
				.findViewById(R.id.layout);

		ThemeUtils.applyBackgroundColor(layout);

		final TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
				true)) {

			actionBarLayout = (LinearLayout) mainView
					.findViewById(R.id.actionMusicIdle);
			final int actionBarHeight = MusicUtils
					.getActionBarHeight(this);
			actionBarLayout.getLayoutParams().height = actionBarHeight;

		}

		if (layoutResId > 0) {
			getLayoutInflater().inflate(layoutResId, layout, true);
		}

		super.setContentView(mainView);

		// Drawer section titles are loaded here, so refreshListItems and populatePlaylistItems
		// only work after this call.
		sectionTitles = getResources().getStringArray(R.array.drawer_sections);
		defaultTitle = getResources().getString(R.string.local_music_tracks);
		title = defaultTitle;

		if (!(this instanceof MusicMainActivity)) {
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The hook runs after the frame is attached and before the drawer and panels are looked
		// up.
		onContentSetup();

		this.contentContainer = (ColorfulLinearLayout) findViewById(R.id.BaseLayout_Content);

		drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
		drawerLayout.setBackgroundColor(ThemeUtils.currentTheme.getHighlightColor());
		drawerListView = (ListView) findViewById(R.id.BaseLayout_DrawerListView);
		// The drawer opens and closes a tab view when the layout has one, otherwise the list
		// itself.
		View drawerTabs = findViewById(R.id.BaseLayout_DrawerTab);
		if (drawerTabs != null) {
			drawerTarget = drawerTabs;
		} else {
			drawerTarget = drawerListView;
		}

		drawerLayout.setShadowEnabled(false);
		drawerLayout.setScrimEnabled(true);
		drawerLayout.setDrawingCacheEnabled(true);

		int logoId = ThemeUtils.isCustomTheme() ? R.drawable.theme_logo_lg
				: R.drawable.logo_lg;
		drawerToggle = new DrawerToggleListener(this, this, drawerLayout,
				logoId, R.string.ab_title_collapse,
				R.string.ab_title_expand);

		drawerLayout.setupColorfulLayout(this,
				contentContainer,
				ThemeUtils.currentTheme.getStatusBarColor());
		drawerLayout.setDrawerListener(drawerToggle);

		// The adapter lives in the application and is reused across activities; an existing one is
		// cleared and then refilled below.
		menuAdapter = appHelper.getDrawerAdapter();
		if (menuAdapter == null) {
			menuAdapter = new ItemAdapter(this, R.layout.abc_list_menu_item_layout);
			appHelper.setDrawerAdapter(menuAdapter);
		} else {
			menuAdapter.clear();
		}

		// Until an item has been chosen, the stored hash comes from the adapter's selection or
		// from a new Tracks item with id 101.
		if (BaseActivity.selectedItemHash == -1) {
			CloudMenuItem item = menuAdapter.getSelectedItem();
			if (item != null) {
				BaseActivity.selectedItemHash = item.hashCode();
			} else {
				item = CloudMenuItem.create(
						101,
						getString(R.string.local_music_tracks).toString(),
						R.drawable.ic_drawer_local_music_selector, null);
				BaseActivity.selectedItemHash = item.hashCode();
			}
		}

		// When Tracks (101) is missing, the fixed groups are added: header 100 with Tracks, and
		// header 200 with albums, artists, folders and recent (201 to 204).
		if (menuAdapter.findItem(101) == null) {
			ArrayList<CloudMenuItem> menuList = new ArrayList<CloudMenuItem>();
			CloudMenuListener header = CloudMenuListener
					.createHeader(100,
							sectionTitles[0]);
			menuList.add(header);
			menuList.add(CloudMenuItem.create(
					101,
					getString(R.string.local_music_tracks).toString(),
					R.drawable.ic_drawer_local_music_selector, header));
			header = CloudMenuListener.createHeader(200,
					sectionTitles[1]);
			menuList.add(header);
			menuList.add(CloudMenuItem.create(
					201, getString(R.string.local_music_albums).toString(),
					R.drawable.ic_drawer_albums, header));
			menuList.add(CloudMenuItem.create(
					202,
					getString(R.string.local_music_artists).toString(),
					R.drawable.ic_drawer_artists, header));
			menuList.add(CloudMenuItem.create(
					203,
					getString(R.string.local_music_folders).toString(),
					R.drawable.ic_drawer_folders, header));
			menuList.add(CloudMenuItem.create(
					204, getString(R.string.local_music_recent).toString(),
					R.drawable.ic_drawer_recent, header));
			menuAdapter.clear();
			menuAdapter.addAll(menuList);
		}

		drawerListView.setOnItemClickListener(new PlaylistItemClick(this));
		drawerListView.setAdapter(menuAdapter);

		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		slidingPanel.setShadowDrawable(new ColorDrawable(
				ThemeUtils.currentTheme.getSeparatorColor()));
		slidingPanel.setOverlayed(true);
		slidingPanel.setPanelSlideListener(new PanelSlideListener(this));

		browsePanel = findViewById(R.id.browse_bar);
		nowPlayingPanel = findViewById(R.id.player_bar);

		View browseBackButton = browsePanel
				.findViewById(R.id.browse_background);
		browseBackButton.setOnClickListener(new BrowseBackClick(this));

		View pbBackButton = nowPlayingPanel
				.findViewById(R.id.player_background);
		pbBackButton.setOnClickListener(new NowPlayingBackClick(this));

		idlePanel = findViewById(R.id.idleMusicScreen);
		idlePanel.setBackgroundColor(ThemeUtils.currentTheme.getHighlightColor());
		ThemeUtils.applyTextAccentColor((TextView) idlePanel
				.findViewById(R.id.primaryMessage));

		slidingPanel.setDragView(nowPlayingPanel);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.now_playing_bar));
		ThemeUtils.applyBackgroundColor(browsePanel);
		ThemeUtils.applyBackgroundColor(nowPlayingPanel);
		playPauseButton = (ColorfulImageButton) nowPlayingPanel
				.findViewById(R.id.player_play);
		rewindButton = (ColorfulRepeatingImageButton) nowPlayingPanel
				.findViewById(R.id.player_previous);
		// Held rewind and forward buttons call their repeat listeners with an interval of 260.
		rewindButton.setRepeatListener(rewindAction, 260);
		forwardButton = (ColorfulRepeatingImageButton) nowPlayingPanel
				.findViewById(R.id.player_next);
		forwardButton.setRepeatListener(forwardAction, 260);

		elapsedTimeView = (TextView) nowPlayingPanel
				.findViewById(R.id.player_elapsedTime);
		trackInfoView = (TextView) nowPlayingPanel
				.findViewById(R.id.player_trackInfo);
		albumArtView = (ImageView) nowPlayingPanel
				.findViewById(R.id.player_albumArt);

		ThemeUtils.applyButtonStyle(rewindButton,
				4);
		ThemeUtils.applyButtonStyle(forwardButton,
				4);
		ThemeUtils.applyTextAccentColor(elapsedTimeView);
		ThemeUtils.applyTextTertiaryColor(trackInfoView);

		playPauseButton.setOnClickListener(new PlayPauseClick(this));
		rewindButton.setOnClickListener(new RewindClick(this));
		forwardButton.setOnClickListener(new ForwardClick(this));

		menuButton = (ColorfulImageButton) browsePanel
				.findViewById(R.id.slidingbar_menu);
		overflowButton = (ImageButton) browsePanel
				.findViewById(R.id.nowplaying);
		modeButton = (ColorfulImageButton) browsePanel
				.findViewById(R.id.playback_mode);
		navButton = (ColorfulImageButton) browsePanel
				.findViewById(R.id.slidingbar_shuffle);
		modeLabel = (TextView) browsePanel
				.findViewById(R.id.playback_mode_label);
		trackPositionText = (TextView) browsePanel
				.findViewById(R.id.playing_mode_queue);

		ThemeUtils.applyTextDarkColor((TextView) browsePanel
				.findViewById(R.id.playback_mode_label));
		ThemeUtils.applyTextDarkColor(trackPositionText);

		ThemeUtils.applyButtonStyle(menuButton,
				3);
		ThemeUtils.applyButtonStyle(navButton,
				3);
		ThemeUtils.applyButtonStyle(modeButton,
				3);

		menuButton.setOnClickListener(new ActionClickListener(
				this));

		modeButton.setOnClickListener(new ToggleViewClickListener(
				this));

		overflowButton.setOnClickListener(new RefreshClickListener(
				this));

		navButton.setOnClickListener(new PlayClickListener(this));

		// Runs last because it writes into trackPositionText and rebuilds the menu, both found
		// above.
		refreshQueuePosition();
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	/**
	 * Keeps the raw title and shows a copy styled by the current theme in the action bar.
	 */
	@Override
	public void setTitle(CharSequence newTitle) {
		title = newTitle;
		getActionBar().setTitle(
				ThemeUtils.currentTheme.styleText(this, title));
	}
}
