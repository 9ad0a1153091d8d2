/*
 * Runs the shared screen of pick mode, where the user chooses tracks to add to a playlist. The
 * constructor turns on the inherited pick flags before any lifecycle callback runs, and the
 * overrides of the now-playing bar do nothing. setContentView ignores the layout it is given and
 * always shows music_base_pick_activity, wrapped in a colored layout when AsusUtils asks for it.
 * Back presses and child results are forwarded so that a chain of nested pick activities unwinds:
 * a top-level screen asks or cancels, and a nested screen returns one level.
 */
package com.teltario.music.ui.pick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.music.R;
import com.teltario.music.ui.MusicStateObserverActivity;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.utils.AsusUtils;

public class BasePickActivity extends MusicStateObserverActivity {

    /**
     * Request code that onActivityResult matches; a child started with it has its RESULT_OK or
     * RESULT_CANCELED passed back up, and this activity then finishes too.
     */
    public static final int PICK_SOURCE_TO_PLAYLIST = 1009;

    /**
     * Vertical wrapper, built once on first use and reused by later setContentView calls.
     */
    private ColorfulLinearLayout mLinearLayout;

    /**
     * Colored spacer at the top of the wrapper; its height is fixed when it is first created.
     */
    private TextView mTextViewColorful;

    public BasePickActivity() {
        mIsPickMode = true;
        mIsPickLocal = true;
    }

    @Override
    public void onBackPressed() {
        // The top-level pick activities ask before discarding the current picks

        if (this instanceof PickLocalActivity || this instanceof PickCloudActivity) {
            // When this call returns false, the pick is cancelled at once; in both cases the
            // activity does not finish here.
            boolean needShowCancelDialog =
                BaseFragment.showCancelCheckDialog(this);
            if (!needShowCancelDialog) {
                BaseFragment.doPickCancel(this);
            }
            return;
        }

        // A nested pick screen returns RESULT_FIRST_USER, which a parent's onActivityResult
        // matches to neither branch, so the parent stays open and back goes up only one level.
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    /**
     * Left empty so that pick screens keep their own action bar instead of the now-playing one.
     */
    @Override
    protected void updateNowplayingBarStatus() {
        // disable updating action bar for pick

    }

    @Override
    protected void updateNowplayingBarInfo() {
        // disable updating action bar for pick
    }

    @Override
    protected void updateNowplayingActionBarInfo() {
        // disable updating action bar for pick
    }
    
	@Override
	public void setContentView(int layoutResID) {
		// layoutResID is never used: both branches inflate the same base pick layout.
		if (AsusUtils.isColorfulTextViewNeeded()) {
			createColorfulLayoutIfNeeded();
			// The wrapper is passed as parent only for layout params, with attach false, because
			// relayoutContent adds the view itself.
			View view = getLayoutInflater().inflate(R.layout.music_base_pick_activity, mLinearLayout, false);
			// This resolves to the View overload of setContentView, so it does not call this
			// method again.
			setContentView(relayoutContent(view));
		} else {
			setContentView(getLayoutInflater().inflate(R.layout.music_base_pick_activity, null));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // The title is cleared, leaving only the home-as-up arrow.
        getActionBar().setTitle(null);
	}
	
	private void createColorfulLayoutIfNeeded() {
		if (mLinearLayout == null) {
			mLinearLayout = new ColorfulLinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	private ViewGroup relayoutContent(View view) {
		// Emptied first because the spacer is reused, and adding a view that still has a parent
		// throws IllegalStateException on a second call.
		mLinearLayout.removeAllViews();
		if (mTextViewColorful == null) {
			mTextViewColorful = new TextView(this);
			int statusbarHeight = AsusUtils.getStatusBarHeight(this);
			int actionbarHeight = AsusUtils.getActionBarHeight(this);
			// For example, a 24 px status bar plus a 56 px action bar gives an 80 px strip.
			mTextViewColorful.setHeight(statusbarHeight + actionbarHeight);
			mTextViewColorful.setBackgroundColor(getResources().getColor(R.color.asus_music_theme));
		}
		mLinearLayout.addView(mTextViewColorful);
		mLinearLayout.addView(view);
		return mLinearLayout;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results for any other request code are ignored.
        switch (requestCode) {

            case PICK_SOURCE_TO_PLAYLIST:
                // pass the pick result of the child activity back to the caller
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
