/*
 * Turns a flat list of CloudMenuItem objects into drawer rows. getView sends sections to
 * getSectionView and every other type to getItemView. getItemView inflates the layout for that
 * type and fills in title, icon, selection styling, the account suffix, and the status or progress
 * views for the special ids 301 and 599. Item types are used directly as view types, so recycled
 * views come back matched to their row kind. Lookup helpers scan a snapshot from getItems in list
 * order, and removal follows parent links so that a group leaves the list along with all its
 * descendants.
 */
package com.teltario.music.view.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<CloudMenuItem> {

	private LayoutInflater mInflater;

	/**
	 * The adapter starts with no items; callers fill it with addAll.
	 */
	public ItemAdapter(Context context, int resource) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CloudMenuItem menuItem = getItem(position);

		// Section rows reuse a view whose holder sits in its tag; all other types go through
		// getItemView.
		if (menuItem.getType() == CloudMenuItem.TYPE_SECTION) {
			view = getSectionView(convertView, parent, menuItem);
		} else {
			view = getItemView(convertView, parent, menuItem);
		}
		return view;
	}

	public View getItemView(View convertView, ViewGroup parentView,
			CloudMenuItem navDrawerItem) {
		// For ITEM, ADD and SEARCH the layout is inflated on every call and convertView is not
		// used; the holder built below only bundles views for this call and is not set as a tag.
		if (navDrawerItem.getType() == CloudMenuItem.TYPE_ITEM) {
			convertView = mInflater.inflate(R.layout.drawer_item, parentView,
					false);
		} else if (navDrawerItem.getType() == CloudMenuItem.TYPE_ADD) {
			convertView = mInflater.inflate(R.layout.drawer_item_add,
					parentView, false);
		} else if (navDrawerItem.getType() == CloudMenuItem.TYPE_SEARCH) {
			convertView = mInflater.inflate(R.layout.drawer_item_search,
					parentView, false);
		}
		// status and progressBar are read only for id 301 and progressBar_front only for id 599,
		// so only those rows' layouts need to contain them.
		TextView labelView = (TextView) convertView
				.findViewById(R.id.drawer_item_text);
		ImageView iconView = (ImageView) convertView
				.findViewById(R.id.drawer_item_icon);
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.drawer_progressing);
		ImageView status = (ImageView) convertView
				.findViewById(R.id.drawer_homecloud_status);

		ProgressBar progressBar_front = (ProgressBar) convertView
				.findViewById(R.id.search_state_progressbar);

		MenuItemHolder menuItemHolder = new MenuItemHolder();
		menuItemHolder.labelView = labelView;
		menuItemHolder.iconView = iconView;
		menuItemHolder.progressBar = progressBar;
		menuItemHolder.progressBar_front = progressBar_front;
		menuItemHolder.status = status;
		menuItemHolder.labelView.setText(navDrawerItem.getTitle());
		menuItemHolder.iconView.setImageResource(navDrawerItem.getIcon());
		// A selected plain item gets bold text on the theme color, and others get the light font
		// and the list selector background; ADD and SEARCH rows keep their layout's styling.
		if (navDrawerItem.getType() == CloudMenuItem.TYPE_ITEM) {
			if (navDrawerItem.isSelected()) {
				menuItemHolder.labelView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
				convertView
						.setBackgroundResource(R.color.asus_music_theme);
			} else {
				menuItemHolder.labelView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				convertView.setBackgroundResource(R.drawable.drawer_list_selector);
			}
		}

		// Replaces the plain title with "title (name)", and the bracketed part is drawn at 90%
		// size.
		if (navDrawerItem.isShowAccount()) {
			String accountStr = navDrawerItem.getTitleWithAccount();
			menuItemHolder.labelView.setText(getAccountString(accountStr));
		}

		// home cloud entry
		if (navDrawerItem.getId() == 301) {
			switch (navDrawerItem.getHomeCloudState()) {
			case CloudMenuItem.HOMECLOUD_STATE_UNKNOWN:
				menuItemHolder.status.setVisibility(View.GONE);
				break;
			case CloudMenuItem.HOMECLOUD_STATE_OFF:
				menuItemHolder.status
						.setImageResource(R.drawable.asus_music_drawer_home_box_03);
				break;
			case CloudMenuItem.HOMECLOUD_STATE_ON:
				menuItemHolder.status
						.setImageResource(R.drawable.asus_music_drawer_home_box_01);
				break;
			case CloudMenuItem.HOMECLOUD_STATE_IDEL:
				menuItemHolder.status
						.setImageResource(R.drawable.asus_music_drawer_home_box_02);
				break;
			case CloudMenuItem.HOMECLOUD_STATE_OVERDUE:
				menuItemHolder.status.setImageResource(R.drawable.asus_music_drawer_status_refresh);
				break;
			}
			// Any state but UNKNOWN shows the icon; a value outside the five constants keeps the
			// layout's image but still makes it visible.
			if (navDrawerItem.getHomeCloudState() != CloudMenuItem.HOMECLOUD_STATE_UNKNOWN) {
				menuItemHolder.status.setVisibility(View.VISIBLE);
			}
			// Refreshing wins over the state icon: the spinner replaces it, which is why this
			// check comes after the visibility set above.
			if (navDrawerItem.isRefreshing()) {
				menuItemHolder.progressBar.setVisibility(View.VISIBLE);
				menuItemHolder.status.setVisibility(View.GONE);
			} else {
				menuItemHolder.progressBar.setVisibility(View.GONE);
			}

		}
		// search entry
		if (navDrawerItem.getId() == 599) {
			// While refreshing, the spinner takes the icon's place; the else branch brings the
			// icon back when refreshing ends.
			if (navDrawerItem.isRefreshing()) {
				menuItemHolder.progressBar_front.setVisibility(View.VISIBLE);
				menuItemHolder.iconView.setVisibility(View.GONE);
			} else {
				menuItemHolder.progressBar_front.setVisibility(View.GONE);
				menuItemHolder.iconView.setVisibility(View.VISIBLE);
			}
		}

		// A listener is attached to the whole row only when the item has one; otherwise this item
		// sets none.
		View.OnClickListener listener = navDrawerItem.getOnClickListener();
		if (listener != null) {
			convertView.setOnClickListener(listener);
		}

		return convertView;
	}

	public View getSectionView(View convertView, ViewGroup parentView,
			CloudMenuItem navDrawerItem) {
		// A section item must be a CloudMenuListener or this cast throws.
		CloudMenuListener menuSection = (CloudMenuListener) navDrawerItem;
		MenuItemHolder menuItemHolder;
		// Lookups run only when a section view is first inflated. A recycled one already carries
		// its holder, and getItemViewType makes sure the ListView hands back only section views
		// for section positions.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_section,
					parentView, false);
			TextView labelView = (TextView) convertView
					.findViewById(R.id.drawer_section_text);
			ImageView highline = (ImageView) convertView
					.findViewById(R.id.drawer_selection_highline);
			menuItemHolder = new MenuItemHolder();
			menuItemHolder.labelView = labelView;
			menuItemHolder.sectionHighline = highline;
			convertView.setTag(menuItemHolder);
		} else {
			menuItemHolder = (MenuItemHolder) convertView.getTag();
		}
		menuItemHolder.labelView.setText(menuSection.getTitle());
		// INVISIBLE rather than GONE keeps the space the highline takes in the layout.
		if (menuSection.isSelected()) {
			menuItemHolder.sectionHighline.setVisibility(View.VISIBLE);
		} else {
			menuItemHolder.sectionHighline.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than every code getType returns, because getItemViewType passes those
		// codes through unchanged.
		return 4; // 0 section; 1 item; 2 add; 3 search
	}

	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).getType();
		return type;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	/**
	 * Returns -1 when no plain item is selected, otherwise the adapter position of the first
	 * selected one.
	 */
	public int getSelectedPosition() {
		int pos = -1;
		CloudMenuItem selectedItem = getSelectedItem();
		if (selectedItem != null) {
			pos = getPosition(selectedItem);
		}
		return pos;
	}

	/**
	 * Only TYPE_ITEM rows qualify, so ancestors of other types that setSelected also marked are
	 * skipped; among plain items, the first in list order wins.
	 */
	public CloudMenuItem getSelectedItem() {
		CloudMenuItem result = null;
		for (CloudMenuItem item : getItems()) {
			if ((item.getType() == CloudMenuItem.TYPE_ITEM) && item.isSelected()) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the first match in list order, or null when the id is absent. removeGroup is then
	 * a no-op.
	 */
	public CloudMenuItem findItem(int id) {
		CloudMenuItem result = null;
		for (CloudMenuItem item : getItems()) {
			if (item.getId() == id) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes the item with this id together with its descendants, as removeDrawerItem does.
	 */
	public void removeGroup(int id) {
		CloudMenuItem item = findItem(id);
		removeDrawerItem(item);
	}

	/**
	 * Plain and add items are released and removed directly. Any other type is treated as a
	 * parent: children whose getParent() equals it are removed first, recursively, and then the
	 * item itself. Each loop runs over a copy from getItems(), so removing during the loop is
	 * allowed.
	 */
	public void removeDrawerItem(CloudMenuItem targetItem) {
		if (targetItem == null) {
			return;
		}
		if ((targetItem.getType() == CloudMenuItem.TYPE_ITEM)
				|| (targetItem.getType() == CloudMenuItem.TYPE_ADD)) {
			// Each entry equal to the target leads to one release and one remove call, so every
			// duplicate is taken out.
			for (CloudMenuItem item : getItems()) {
				if (item.equals(targetItem)) {
					targetItem.release();
					remove(targetItem);
				}
			}
		} else {
			// Descendants go first, each through this same method, so nested groups are cleared
			// level by level before their parent is removed.
			for (CloudMenuItem item : getItems()) {
				if ((item.getParent() != null)
						&& item.getParent().equals(targetItem)) {
					removeDrawerItem(item);
				}
			}
			remove(targetItem);
		}
	}

	/**
	 * Copies the current contents through getCount and getItem, giving loops a snapshot that later
	 * add or remove calls do not change.
	 */
	public ArrayList<CloudMenuItem> getItems() {
		ArrayList<CloudMenuItem> items = new ArrayList<CloudMenuItem>();
		for (int i = 0; i < getCount(); i++) {
			CloudMenuItem item = getItem(i);
			items.add(item);
		}
		return items;
	}

	/**
	 * Per-row view references: getSectionView keeps it in the view's tag, while getItemView uses
	 * it only within one call.
	 */
	private static class MenuItemHolder {
		private TextView labelView;
		private ImageView iconView;
		private ImageView sectionHighline;
		private ProgressBar progressBar;
		private ProgressBar progressBar_front;
		private ImageView status;
	}

	/**
	 * Shrinks everything from the first '(' to the end to 90% size. For "Music (abc)", start is 6
	 * and end is 11, so "(abc)" is scaled; with no '(' the text is left as it is.
	 */
	private SpannableStringBuilder getAccountString(String string) {
		SpannableStringBuilder str = new SpannableStringBuilder(string);
		if (string != null) {
			int start = string.indexOf("(");
			int end = string.length();

			if (start >= 0)
				str.setSpan(new RelativeSizeSpan(0.9f), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}
}
