/*
 * Base for the music fragments: it registers with its host activity as a PlaybackListener, holds
 * shared view references, and runs a track selection mode whose state lives in PlaylistUtils'
 * static selection. toggleItemSelection and selectAllItems change that selection, then refresh the
 * title, the adapter, the options menu and the onSelectionChanged hook in that order.
 * setContentShown and showContent fade the root view out or in and flip inSelectMode, which the
 * menu builders read when the activity rebuilds its menu. Menus are filled through an IconMenu
 * controller whose listener sends picks back to onOptionsItemSelected.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.TrackSourceAdapter;
import com.teltario.music.menu.IconMenu;
import com.teltario.music.menu.MenuUtils;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.ui.BaseMusicFragmentActivity;
import com.teltario.music.ui.pick.PickBaseActivity;
import com.teltario.music.ui.pick.PickCloudActivity;
import com.teltario.music.ui.pick.PickLocalActivity;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.view.quickscroll.QuickScroll;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseFragment extends Fragment implements
    PlaybackListener {

  private final String TAG = "BaseFragment";

  // The View for the fragment's UI, or null.
  public ViewGroup rootView;

  // The player the fragments are embedded in
  protected BaseMusicFragmentActivity host;

  /**
   * Set in onAttach from host.isActive() when the host is a BaseMusicFragmentActivity; otherwise
   * it stays false.
   */
  protected boolean pickMode = false;

  /**
   * Set true by setContentShown and false by showContent; onCreateOptionsMenu, addSelectionMenu
   * and addPickMenu read it to show the select action view instead of its icon.
   */
  protected boolean inSelectMode = false;

  /**
   * Must be assigned by a subclass before addSelectHeader runs, since the header is added to it.
   */
  public ListView listView;
  protected View headerView;

  protected QuickScroll quickScroll;
  protected CheckBox selectAllCheckBox;
  protected TextView selectAllText;
  protected TextView titleView;
  /**
   * One controller per fragment; each menu build resets it and adds its items again.
   */
  protected IconMenu actionMenuController = new IconMenu();
  /**
   * Used by toggleItemSelection, selectAllItems and updateSelectAllState; only
   * updateSelectAllState tolerates it being null.
   */
  public TrackSourceAdapter adapter;
  protected ColorfulImageButton actionButton;

  public static void cancelAndFinish(Activity activity1) {
    PlaylistUtils.reset(activity1);
    // Result code 0 is Activity.RESULT_CANCELED, after the selection has been cleared.
    activity1.setResult(0);
    activity1.finish();
  }

  /* Asks for confirmation when tracks are selected; returns true if the dialog was shown */
  public static boolean showNoStorageDialog(Activity activity) {
    boolean shown;
    // With tracks selected, a dialog asks first; its positive button runs cancelAndFinish through
    // ConfirmExitListener and its negative button only closes it. Callers finish at once only when
    // this returns false.
    if (!PlaylistUtils.isSelectionEmpty()) {
      new AlertDialog.Builder(activity).setMessage(R.string.exit_pick_message)
          .setTitle(R.string.exit_pick_title)
          .setPositiveButton(R.string.exit_pick, new ConfirmExitListener(activity))
          .setNegativeButton(R.string.cancel, null).show();
      shown = true;
    } else {
      shown = false;
    }
    return shown;
  }

  protected static void startForResult(Intent intent, Fragment fragment) {
    Activity activity = fragment.getActivity();
    // The intent is launched with request code 1009 only from a PickBaseActivity; from any other
    // activity nothing happens.
    if (activity != null && activity instanceof PickBaseActivity) {
      activity.startActivityForResult(intent, 1009);
    }
  }

  protected final void setContentShown(boolean shown) {
    // Does nothing until the fragment is added to an activity.
    if (isAdded()) {

      if (rootView != null) {

        View view = rootView.findViewById(R.id.loading_view);
        if (view != null) {
          view.setVisibility(View.GONE);
        }

        if (shown) {
          rootView.setVisibility(View.VISIBLE);
        } else {
          // Fades from opaque to clear over 300 ms; HideOnAnimationEndListener then sets the root
          // view to GONE.
          AlphaAnimation anim = new AlphaAnimation(1, 0);
          anim.setDuration(300);
          anim.setAnimationListener(new HideOnAnimationEndListener(this));
          rootView.startAnimation(anim);
        }
      } else {
        Log.w(TAG, "mRootView is null");
      }
      // Runs even when rootView is null, and the invalidation makes the activity rebuild its menu
      // with select mode on.
      inSelectMode = true;
      getActivity().invalidateOptionsMenu();

    }
  }

  protected final void handleActionItem(Activity host1, MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home: {
      String name = host1.getClass().getName();
      // Class names are compared exactly, so only these two activities get the confirm-or-cancel
      // path; every other host finishes with RESULT_FIRST_USER.
      boolean isPickActivity = name.equals(PickLocalActivity.class
          .getName())
          || name.equals(PickCloudActivity.class.getName());

      if (isPickActivity) {
        boolean status = showNoStorageDialog(host1);
        if (!status) {
          cancelAndFinish(host1);
        }
      } else {
        host1.setResult(Activity.RESULT_FIRST_USER);
        host1.finish();
      }
      break;
    }
    case R.id.done: {
      if (!showNoStorageDialog(host1)) {
        cancelAndFinish(host1);
      }
      break;
    }
    case R.id.add_to_playlist: {
      Collection selectedTrackList = PlaylistUtils.selectedTracks
          .values();
      // Copies the selected tracks into a list before reset clears the selection.
      ArrayList tracks = new ArrayList(selectedTrackList);

      // lastQuery must hold a decimal playlist id, or Long.parseLong throws NumberFormatException.
      long playlistId = Long.parseLong(PlaylistUtils.lastQuery);
      String name = PlaylistUtils.lastFilter;
      PlaylistUtils.addTracksToPlaylist(host1, tracks, playlistId);

      PlaylistUtils.reset(host1);
      host1.setResult(Activity.RESULT_OK);
      host1.finish();
      break;
    }
    }
  }

  protected void onInflateHeader(LayoutInflater inflater) {
  };

  public final void inflateSelectMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.select_menu, menu);

    // Resetting first keeps items from piling up across menu rebuilds; the device item is added
    // before the common items.
    actionMenuController.reset();
    getActivity();
    MusicUtils.addDeviceMenuItem(actionMenuController);
    MusicUtils.addMenuItems(actionMenuController);
    actionMenuController.setItemListener(new MenuActionListener(this));

    MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
  }

  /**
   * position indexes adapter. The title, list, menu and subclass hook are all refreshed
   * after the toggle.
   */
  protected final void toggleItemSelection(int position) {
    PlaylistUtils.toggleTrackSelection(adapter.getItem(position));
    updateTitle();
    adapter.notifyDataSetChanged();

    getActivity().invalidateOptionsMenu();
    onSelectionChanged();
  }

  public final void addSelectHeader(LayoutInflater inflater) {
    // Inflating against listView with attachToRoot false gives the header list layout params while
    // addHeaderView adds it to the list.
    headerView = inflater.inflate(R.layout.list_header_title, listView, false);

    View layout = headerView.findViewById(R.id.selectall_layout_id);
    // Tapping the row or the checkbox both call selectAllItems.
    layout.setOnClickListener(new SelectAllClickListener(this));
    selectAllText = (TextView) headerView.findViewById(R.id.title);
    selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
    selectAllCheckBox
        .setOnClickListener(new ToggleAllClickListener(this));

    // for dynamic theme
    ThemeUtils.applyTextColor(selectAllText);
    ThemeUtils.applyBackgroundDrawable(layout);

    listView.addHeaderView(headerView);

    listView
        .setOnKeyListener(MusicUtils.createEnterKeyListener(listView,
            layout));
  }

  public final void addSelectionMenu(Menu menu, MenuInflater inflater) {
    MenuItem item = menu.add(Menu.NONE, 200, 0,
        R.string.enter_select_mode);

    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    // In select mode the item shows the action view layout; otherwise it shows the select icon.
    if (inSelectMode) {
      item.setActionView(R.layout.menu_select_actionview);
    } else {
      item.setIcon(R.drawable.action_select);
    }

    MenuItem refresh = menu.add(Menu.NONE, 16, 0,
        R.string.local_query);
    refresh.setIcon(R.drawable.action_search);
    refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Unlike inflateSelectMenu, no device menu item is added here, and its listener is
    // MenuActionListenerAlt.
    inflater.inflate(R.menu.select_menu, menu);
    actionMenuController.reset();

    MusicUtils.addMenuItems(actionMenuController);
    actionMenuController.setItemListener(new MenuActionListenerAlt(this));

    MenuUtils.applyMenuIcon(getActivity(), menu, actionMenuController);
  }

  protected final void addPickMenu(Menu menu, MenuInflater inflater) {
    /* only display the menu when the fragment activity is not visible */
    if (getActivity() instanceof BaseMusicFragmentActivity
        && !((BaseMusicFragmentActivity) getActivity()).isVisible()) {
      MenuItem item = menu.add(Menu.NONE, 200, 0,
          R.string.enter_select_mode);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      if (inSelectMode) {
        item.setActionView(R.layout.menu_select_actionview);
      } else {
        item.setIcon(R.drawable.action_select);
      }
    }

    // The pick selection menu appears only while at least one track is selected.
    if (!PlaylistUtils.isSelectionEmpty()) {
      inflater.inflate(R.menu.pick_selection_menu, menu);
    }
  }

  public void showContent() {
    if (isAdded()) {
      if (rootView != null) {
        // Drops any running fade-out before the visibility check below.
        rootView.clearAnimation();

        // A hidden root view fades in from clear over 300 ms; an already visible one just has its
        // alpha set to fully opaque.
        if (rootView.getVisibility() != View.VISIBLE) {
          rootView.setVisibility(View.VISIBLE);
          AlphaAnimation anim = new AlphaAnimation(0, 1);
          anim.setDuration(300);
          rootView.startAnimation(anim);
        } else {
          rootView.setAlpha(1f);
        }
      }
      inSelectMode = false;
      getActivity().invalidateOptionsMenu();
    }
  }

  protected void onSelectionChanged() {
  };

  protected final void hideContent() {
    setContentShown(false);
  }

  public final void cancelSelection() {
    // The options menu is shown with no anchor view, then the activity menu is rebuilt, with
    // BaseActivity hosts also rebuilding their own.
    MenuUtils.showOptionsMenu((Activity) getActivity(), (View) null,
        actionMenuController);

    getActivity().invalidateOptionsMenu();
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).buildOptionsMenu();
    }
  }

  protected final void updateTitle() {
    Activity activity = getActivity();

    int numSelected = PlaylistUtils.selectedTracks.size();
    // With 3 tracks selected, the selectedTracks string is formatted with 3; PickLocalActivity
    // gets the count through refreshTrackCount instead of a title.
    String title = String.format(activity.getResources().getString(
        R.string.selectedTracks), numSelected);

    if (activity instanceof PickLocalActivity) {
      ((PickLocalActivity) activity).refreshTrackCount(numSelected);
    } else {
      activity.setTitle(ThemeUtils.currentTheme.styleText(activity, title));
    }

  }

  protected final void selectAllItems() {
    // The adapter's current items are handed to PlaylistUtils.toggleTracks, followed by the same
    // refresh steps as toggleItemSelection.
    PlaylistUtils.toggleTracks(adapter
        .snapshotItems());

    updateTitle();
    adapter.notifyDataSetChanged();

    getActivity().invalidateOptionsMenu();
    onSelectionChanged();
  }

  public final void updateSelectAllState() {
    // Needs the header views from addSelectHeader; when every item is selected the label becomes
    // unselect_all and the box is checked.
    if (adapter != null) {
      if (PlaylistUtils.isAllSelected(adapter
          .snapshotItems())) {
        selectAllText.setText(R.string.unselect_all);
        selectAllCheckBox.setChecked(true);
      } else {
        selectAllText.setText(R.string.select_all);
        selectAllCheckBox.setChecked(false);
      }
    }
  }

  @Override
  public void onAttach(Activity activity1) {
    // Registers as a track listener before the superclass attach; other hosts leave host null.
    if (activity1 instanceof BaseMusicFragmentActivity) {
      host = (BaseMusicFragmentActivity) activity1;

      host.addTrackListener(this);
      pickMode = host.isActive();
    }

    super.onAttach(activity1);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // In select mode the select action view item is added; outside it this adds nothing.
    if (inSelectMode) {
      MenuItem item = menu.add(Menu.NONE, 200, 0,
          R.string.enter_select_mode);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      item.setActionView(R.layout.menu_select_actionview);
    }
  }

  @Override
  public void onDetach() {
    // When onAttach saw no BaseMusicFragmentActivity, host is null and this check is false, so
    // nothing is removed.
    if (host instanceof BaseMusicFragmentActivity) {
      host.removeTrackListener(this);
    }
    super.onDetach();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.more: {
      cancelSelection();
      break;
    }
    default:
      // Ids other than more go to MusicUtils.handleMenuItem, whose result is returned.
      handled = MusicUtils.handleMenuItem(getActivity(), item);
    }
    return handled;
  }

  @Override
  public void onStop() {
    // Notifies the controller of dismissal before the superclass stop.
    actionMenuController.notifyDismiss();
    super.onStop();
  }

}
