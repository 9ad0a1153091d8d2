/*
 * Handles the sleep timer's start or cancel button. A dirty dialog first cancels the running timer
 * so the new slider value and check-box setting take effect. If no timer then runs, it saves the
 * check-box preference, starts a timer and shows a toast with the minutes. A timer still running
 * is cancelled instead. The dialog is dismissed in every case except a RemoteException.
 */
package com.teltario.music.ui.dialogs;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.clockslider.SeekArc;

final class TimerStartListener implements View.OnClickListener
{
	final SeekArc seekArc;
	final CheckBox checkBox;
	final Context context;
	final SleepTimer activity;

	TimerStartListener(SleepTimer activity, CheckBox checkBox, Context context, SeekArc seekArc)
	{
		this.activity = activity;
		this.checkBox = checkBox;
		this.context = context;
		this.seekArc = seekArc;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			if (this.activity.timerDirty)
			{
				this.activity.timerService.cancelSleepTimer();
				// Clearing the flag here means the running check below sees the timer as stopped
				// and starts a fresh one.
				this.activity.timerDirty = false;
			}

			if (!this.activity.timerService.isSleepTimerRunning())
			{
				boolean isChecked = this.checkBox.isChecked();
				PreferenceStore.getInstance(this.context).setSleepTimerPlayTillEnd(isChecked);

				// Example: progress 6 starts a 6 × 5 × 60 = 1800-second timer, and the toast
				// reports 30 minutes.
				this.activity.timerService.startSleepTimer(this.seekArc.getProgress() * 5 * 60);

				String message = String.format(this.activity.getResources().getString(R.string.sleep_timer_toast), new Object[] { String.valueOf(this.seekArc.getProgress() * 5) });
				Toast.makeText(this.activity.getApplication(), message, Toast.LENGTH_SHORT).show();
			}
			else
			{
				this.activity.timerService.cancelSleepTimer();
			}
			this.activity.dialog.dismiss();
		} catch (RemoteException e) {
		}
	}
}
