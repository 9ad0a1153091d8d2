/*
 * Dialog button handler whose click does nothing, leaving any closing to the dialog itself.
 */
package com.teltario.music.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	final int action;

	NoOpClickListener(int action) {
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
