/*
 * Passes a click on the dialog's positive button to the update callback; any other button does
 * nothing.
 */
package com.teltario.versioncheck;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final UpdateCallback updateCallback;
	final int buttonWhich;

	DialogClickListener(UpdateCallback callback, int which) {
		super();
		updateCallback = callback;
		buttonWhich = which;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// A null callback makes the confirm button only close the dialog.
				if (updateCallback != null) {
					updateCallback.onUpdateConfirmed();
				}
		
			default:
				break;
		}
	}
}
