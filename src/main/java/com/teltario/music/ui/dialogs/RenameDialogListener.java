package com.teltario.music.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Puts RenameClickListener on the shown dialog's positive button, in place of the button's own
 * handler that would close the dialog.
 */
final class RenameDialogListener implements DialogInterface.OnShowListener
{
	final RenamePlaylist activity;

	RenameDialogListener(RenamePlaylist activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onShow(DialogInterface dialog)
	{
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameClickListener(this));
	}
}
