package com.teltario.versioncheck;

/**
 * A callback to bridge the processing after user has selected an item in the
 * update dialog.
 * 
 */
public interface UpdateCallback {
	/**
	 * The callback function.
	 * Used for notifying that the user has confirmed to update.
	 */
	void onUpdateConfirmed();
}
