/*
 * Reacts to the sleep timer's play-till-end check box inside SleepTimer. If the bound service
 * reports a running timer, it switches the action button to the cancel label and sets
 * activity.timerDirty. TimerStartListener then cancels and restarts the timer with the new
 * setting. Otherwise the box state goes straight into PreferenceStore.
 */
package com.teltario.music.ui.dialogs;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltario.music.R;
import com.teltario.music.util.PreferenceStore;

final class TimerCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final Button button;
	final CheckBox checkBox;
	final Context context;
	final SleepTimer activity;

	TimerCheckListener(SleepTimer activity, Button button, CheckBox checkBox, Context context)
	{
		this.activity = activity;
		this.button = button;
		this.checkBox = checkBox;
		this.context = context;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A RemoteException from the service is swallowed, so neither the button text nor the
		// preference changes.
		try
		{
			// While a timer runs, a change only marks the dialog dirty. The preference is saved
			// only when it is false.
			if (this.activity.timerService.isSleepTimerRunning())
			{
				this.button.setText(R.string.sleep_timer_cancel);
				this.activity.timerDirty = true;
			}
			else
			{
				isChecked = this.checkBox.isChecked();
				PreferenceStore.getInstance(this.context).setSleepTimerPlayTillEnd(isChecked);
			}
		}
		catch (RemoteException e)
		{
		}
	}
}
