package com.teltario.versioncheck;

/**
 * Inflated through the client's context, so this must match the client build's ID.
 */
public final class ViewIds {
	/**
     * ID of a TextView for detail description which reside in an update dialog
     */
	public static final int messageViewId = 2131689589;
}
