/*
 * Base ArrayAdapter for the list adapters. It adds a selection-mode flag that subclasses read
 * while binding rows, and a shared AlbumArtDisplayListener passed to art loads and reset on clear.
 * It also provides a copy of the current items and a click debounce.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.teltario.music.util.AlbumArtDisplayListener;

import java.util.ArrayList;

public class SelectionArrayAdapter<T> extends ArrayAdapter<T> {
	protected long lastClickTime;
	protected boolean selectionMode = false;
	protected AlbumArtDisplayListener imageCache = new AlbumArtDisplayListener();

	public SelectionArrayAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
	}

	@Override
	public void clear () {
		imageCache.reset();
		super.clear();
	}
	
	public void enableSelection() {
		selectionMode = true;
	}
	
	public final ArrayList<T> snapshotItems() {
		final ArrayList<T> result = new ArrayList<T>();
		for (int i = 0; i < getCount(); i++) {
			result.add(getItem(i));
		}
		return result;
	}
	
	// ignores clicks that follow the previous accepted one within 500 ms
	public final boolean canClickNow() {
		// Example: after a tap accepted at 1000 ms, a tap at 1400 fails and leaves lastClickTime
		// unchanged, and one at 1501 passes; a gap of exactly 500 ms fails.
		boolean result = ((System.currentTimeMillis() - lastClickTime) > 500);
		if (result) {
			lastClickTime = System.currentTimeMillis();
		}
		return result;
	}
}
