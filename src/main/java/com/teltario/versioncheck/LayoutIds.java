/*
 * Holds the fixed layout resource id that VersionChecker inflates for its update dialog.
 */
package com.teltario.versioncheck;

public final class LayoutIds {
	public static final int dialogLayoutId = 2130968606;
}
