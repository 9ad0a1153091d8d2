/*
 * The spacer color is read in onCreate, so it must run before the first setContentView. The
 * wrapper layout and the spacer are built once and reused by later setContentView calls, and only
 * the spacer height follows configuration changes.
 */
package com.teltario.music.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.MusicUtils;

/**
 * The base of the editors and the app's other single screens: applies the colour theme, shows Up
 * in the action bar, and below Lollipop wraps every content layout in a vertical LinearLayout
 * under a theme-colored spacer that is as tall as the status bar plus the action bar.
 */
public class ThemedActivity extends FragmentActivity {

    /**
     * Read once in onCreate; the spacer keeps the color it had when first built.
     */
    private int mThemeColor;
    private LinearLayout mLinearLayout;
    private TextView mTextViewColorful;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ThemeUtils.applyActivityTheme(this);
		mThemeColor = ThemeUtils.getPrimaryColor();
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void setContentView(int layoutResID) {
        // A resource ID of zero or less is ignored and no content is set.
        if (layoutResID > 0) {
            if (MusicUtils.isBelowLollipop()) {
                createColorfulLayoutIfNeeded();
                // Inflated against the LinearLayout without attaching, so the XML root's layout
                // params resolve as LinearLayout params while relayoutContent does the adding.
                View content = getLayoutInflater().inflate(layoutResID,
                        mLinearLayout, false);
                super.setContentView(relayoutContent(content));
            } else {
                super.setContentView(layoutResID);
            }
        }
    }

    private void createColorfulLayoutIfNeeded() {
        if (mLinearLayout == null) {
            mLinearLayout = new LinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

    // Puts a theme-colored spacer behind the status bar and action bar above the content.
    private ViewGroup relayoutContent(View view) {
        // Clearing first lets a later setContentView replace the old content under the same
        // spacer.
        mLinearLayout.removeAllViews();
        if (mTextViewColorful == null) {
            mTextViewColorful = new TextView(this);
            int statusbarHeight = MusicUtils.getStatusBarHeight(this);
            int actionbarHeight = MusicUtils.getActionBarHeight(this);
            // Spacer height is the two bar heights added, e.g. 24 + 56 = 80 px.
            mTextViewColorful.setHeight(statusbarHeight + actionbarHeight);
            mTextViewColorful.setBackgroundColor(mThemeColor);
        }

        mLinearLayout.addView(mTextViewColorful);
        mLinearLayout.addView(view);
        return mLinearLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the height is recomputed here; the spacer keeps its color and position.
        if (MusicUtils.isBelowLollipop()) {
            if (mTextViewColorful != null) {
                int statusbarHeight = MusicUtils.getStatusBarHeight(this);
                int actionbarHeight = MusicUtils.getActionBarHeight(this);
                mTextViewColorful.setHeight(statusbarHeight + actionbarHeight);
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen; every other item's result comes from the superclass.
		boolean consume = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
	}

}
