/*
 * Forwards a selection from the fragment's more-menu to onOptionsItemSelected, dropping the result
 * it returns.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class MenuItemListener implements MenuItemSelectedListener {

	final HomeCloudFragment fragment;
	
	MenuItemListener(HomeCloudFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemSelected(MenuItem item) {
		fragment.onOptionsItemSelected(item);
	}

}
