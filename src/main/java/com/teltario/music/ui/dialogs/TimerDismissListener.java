/*
 * Finishes the SleepTimer activity when its dialog is dismissed, so closing the dialog also closes
 * its host.
 */
package com.teltario.music.ui.dialogs;

import android.content.DialogInterface;

final class TimerDismissListener implements DialogInterface.OnDismissListener
{
	final SleepTimer activity;

	TimerDismissListener(SleepTimer activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		this.activity.finish();
	}
}
