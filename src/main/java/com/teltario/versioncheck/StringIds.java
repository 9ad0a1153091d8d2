package com.teltario.versioncheck;

/**
 * Client strings used when AZS lacks a string of the requested name or is absent.
 */
public final class StringIds {
	/**
	 * ID of the title used in the 'not-found' dialog
	 */
	public static final int notFoundTitleId = 2131165218;
	/**
	 * ID of the title used in the update dialogs
	 */
	public static final int updateTitleId = 2131165219;
	/**
	 * ID of the message used in the 'not-found' dialog
	 */
	public static final int notFoundMessageId = 2131165220;
	/**
	 * ID of the message used in the client update dialog
	 */
	public static final int clientUpdateMessageId = 2131165221;
	/**
	 * ID of the message used in the AZS update dialog
	 */
	public static final int azsUpdateMessageId = 2131165222;
}
