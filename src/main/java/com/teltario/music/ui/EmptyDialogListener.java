/*
 * Ignores every click, serving as a dialog button listener that adds no action.
 */
package com.teltario.music.ui;

import android.content.DialogInterface;

final class EmptyDialogListener  implements DialogInterface.OnClickListener {

	final MusicSettingsActivity activity;
	
	EmptyDialogListener(MusicSettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
