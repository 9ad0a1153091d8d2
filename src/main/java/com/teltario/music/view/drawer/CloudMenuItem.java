/*
 * Holds the state of one navigation drawer row: id, title, icon resource, optional account, flags
 * for selection, refreshing and home cloud status, a parent link and a click listener. The static
 * create methods set id, title and icon, and optionally the parent. Subclasses override getType so
 * that ItemAdapter can pick a row layout and view type. Selection moves up the parent chain.
 * ItemAdapter calls release before it takes a plain or add item out of the list.
 */
package com.teltario.music.view.drawer;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class CloudMenuItem {

    /**
     * Type codes are also ListView view types, so they must stay within 0 to 3 to fit
     * ItemAdapter.getViewTypeCount.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ADD = 2;
    public static final int TYPE_SEARCH = 3;

	protected int mId;
	protected String mTitle;
	protected int mIcon;
	protected String mAccount;

	protected boolean mIsSelected = false;
	protected CloudMenuItem mParent = null;
	// by default, set state to false which means it isn't refreshing
	protected boolean mIsRefreshing = false;
	/**
	 * Starts at UNKNOWN, and for that state ItemAdapter hides the status icon.
	 */
	protected int mHomeCloudState = HOMECLOUD_STATE_UNKNOWN;
	protected boolean mShowAccount = false;
	// The media server uuid of a play-from entry (id 501).
	protected String mPlaylistId;

	protected View.OnClickListener mListener;

	// Create a CloudMenuItem with specify id, title, resource id.
	public static CloudMenuItem create(int id, String title, int res) {
		CloudMenuItem item = new CloudMenuItem();
		item.setId(id);
		item.setTitle(title);
		item.setIcon(res);
		return item;
	}

	public static CloudMenuItem create(int id, String title, int res,
			CloudMenuItem parent) {
		CloudMenuItem item = create(id, title, res);
		item.setParent(parent);
		return item;
	}
	
	/**
	 * Mixes id, title, icon and account by multiplying by 31 at each step; a null title or account
	 * adds 0.
	 */
	@Override
	public int hashCode() {
	    int result = 31 * 1 + mId;
	    result = 31 * result + ((mTitle == null) ? 0 : mTitle.hashCode());
	    result = 31 * result + mIcon;
	    result = 31 * result + ((mAccount != null) ? mAccount.hashCode() : 0);
	    return result;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}

	/**
	 * Calls the listener with a null View, so listeners reached this way must not rely on the view
	 * argument.
	 */
	public void onClick() {
		if (mListener != null) {
			mListener.onClick(null);
		} else {
			Log.w("CloudMenuItem", "onClick but there is no listener!");
		}
	}

	public int getType() {
		return CloudMenuItem.TYPE_ITEM;
	}

	public void setPlaylistId(String playlistId) {
		mPlaylistId = playlistId;
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		mIcon = icon;
	}

	public void setRefreshing(boolean tag) {
		mIsRefreshing = tag;
	}

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	/**
	 * Each state except UNKNOWN selects a status icon for the home cloud row (id 301) in
	 * ItemAdapter.
	 */
	public static final int HOMECLOUD_STATE_UNKNOWN = 0;
	public static final int HOMECLOUD_STATE_OFF = 10;
	public static final int HOMECLOUD_STATE_ON = 11;
	public static final int HOMECLOUD_STATE_IDEL = 13;
	public static final int HOMECLOUD_STATE_OVERDUE = 14;

	public void setHomeCloudState(int state) {
		mHomeCloudState = state;
	}

	public int getHomeCloudState() {
		return mHomeCloudState;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Sets the parent first, which in turn sets its own parent, so selecting or clearing a child
	 * does the same to every ancestor.
	 */
	public void setSelected(boolean flag) {
		if (mParent != null) {
			mParent.setSelected(flag);
		}
		mIsSelected = flag;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setParent(CloudMenuItem parent) {
		mParent = parent;
	}

	public CloudMenuItem getParent() {
		return mParent;
	}

	/**
	 * Drops the parent and listener so that a removed item no longer keeps them reachable.
	 */
	public void release() {
		mParent = null;
		mListener = null;
	}

	public void setShowAccount() {
		mShowAccount = true;
	}

	public boolean isShowAccount() {
		return mShowAccount;
	}

	/**
	 * Yields "title (name)" using getAccountName; ItemAdapter draws the bracketed part smaller.
	 */
	public String getTitleWithAccount() {
		return mTitle + " (" + getAccountName() + ")";
	}

	public void setAccount(String str) {
		mAccount = str;
	}

	public String getAccount() {
		return mAccount;
	}

	/**
	 * Returns the text before the first '@', or the whole account when it has no '@'. An account
	 * made only of '@' signs splits into an empty array, so the caught exception leaves the
	 * initial empty string.
	 */
	public String getAccountName() {
		String accountName = "";
		try {
			if (!TextUtils.isEmpty(mAccount) && mAccount.contains("@")) {
				accountName = mAccount.split("@")[0];
			} else {
				accountName = mAccount;
			}
		} catch (Exception e) {
		}

		return accountName;
	}
}
