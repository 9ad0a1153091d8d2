/*
 * Base for the pick screens: it sets a themed pick layout whose fragment_pick_content container
 * the subclasses fill, sets up an up-enabled action bar, turns the now-playing refresh hooks into
 * no-ops, and decides how the screen finishes on Back or on a result from request 1009.
 */
package com.teltario.music.ui.pick;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.BaseMusicFragmentActivity;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.PreferenceStore;

public class PickBaseActivity extends BaseMusicFragmentActivity {
	private ColorfulLinearLayout themedContainer;
	private TextView statusBarSpacer;

	public PickBaseActivity() {
		active = true;
		visible = true;		
         // active is set just above, so this reloads the remembered playlist id and name from
         // PreferenceStore whenever either shared value is still null.
         if (active && (PlaylistUtils.lastQuery == null || PlaylistUtils.lastFilter == null)) { 
             PlaylistUtils.lastQuery = PreferenceStore.getInstance(this).getPlaylistId(); 
             PlaylistUtils.lastFilter = PreferenceStore.getInstance(this).getPlaylistName(); 
         } 
	}
	
	@Override
	protected final void refreshPlayPauseButton() {
		/*Do nothing here*/
	}

	@Override
	protected final void refreshQueuePosition() {
		/*Do nothing here*/
	}

	@Override
	protected final void refreshNowPlayingBar() {
		/*Do nothing here*/
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	        case 1009:
	            // -1 is RESULT_OK and 0 is RESULT_CANCELED: the child's outcome is passed on and
	            // this screen closes too; any other code, or any other request, leaves it open.
	            if(resultCode == -1) {
	                this.setResult(-1);
	                this.finish();
	            } else if(resultCode == 0) {
	                this.setResult(0);
	                this.finish();
	            }
	        default:
	    }
	}
	
	@Override
	public void onBackPressed() 
	{
		// PickLocalActivity and PickCloudActivity go through the no-storage check and otherwise
		// cancel; other pick screens finish with RESULT_FIRST_USER, a code the 1009 handler above
		// neither forwards nor acts on.
		if (this instanceof PickLocalActivity || this instanceof PickCloudActivity) 
		{
			if (!BaseFragment.showNoStorageDialog(this)) 
			{
				BaseFragment.cancelAndFinish(this);
			}
		}
		else 
		{
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ThemeUtils.applyMenuIconTint(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void setContentView(int layoutResId) {
		ThemeUtils.applyActivityTheme(this);

		// Wrap the pick layout in a vertical container topped by a colored spacer
		// as high as the status bar and the action bar together
		if (MusicUtils.isBelowLollipop()) {
			// Kept across calls; removeAllViews below clears its old children, so repeated calls
			// never stack views.
			if (themedContainer == null) {
				themedContainer = new ColorfulLinearLayout(this);
				themedContainer.setOrientation(ColorfulLinearLayout.VERTICAL);
				themedContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Passing the container as parent without attaching gives the inflated root layout
			// params from the container.
			View view = getLayoutInflater().inflate(R.layout.music_base_pick_activity, themedContainer, false);
			themedContainer.removeAllViews();

			if (statusBarSpacer == null) {
				statusBarSpacer = new TextView(this);

				int statusBarHeight = MusicUtils.getStatusBarHeight(this);
				int actionBarHeight = MusicUtils.getActionBarHeight(this);
				// The spacer covers both bars: for example, a 24 px status bar and a 56 px action
				// bar give 80 px.
				statusBarSpacer.setHeight(statusBarHeight + actionBarHeight);
                statusBarSpacer.setBackgroundColor(ThemeUtils.getPrimaryColor());
			}

			themedContainer.addView(statusBarSpacer);
			themedContainer.addView(view);
			super.setContentView(themedContainer);
		} else {
			super.setContentView(getLayoutInflater().inflate(R.layout.music_base_pick_activity, null));
		}
		// 8 is DISPLAY_SHOW_TITLE and replaces all other display options; the next call then adds
		// the home-as-up flag back.
		getActionBar().setDisplayOptions(8);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// PickLocalActivity fills that space with its tab list instead.
		if (this instanceof PickLocalActivity) {
			getActionBar().setTitle(null);
		}
	}
}
