/*
 * Listens to the sleep timer's arc slider, where one progress unit is five minutes. Each move
 * writes progress × 5 to the minutes label, so progress 6 shows 30. Touching the slider sets
 * timerDirty and clears followCountdown, which stops TimerReceiver from moving the arc under the
 * user's finger.
 */
package com.teltario.music.ui.dialogs;

import android.os.RemoteException;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.view.clockslider.SeekArcListener;

final class TimerSeekListener implements SeekArcListener
{
	final Button button;
	final TextView timeLabel;
	final SleepTimer activity;

	TimerSeekListener(SleepTimer activity, Button button, TextView timeLabel)
	{
		this.activity = activity;
		this.button = button;
		this.timeLabel = timeLabel;
	}

	@Override
	public final void onSeekProgress(int timeInMin)
	{
		try
		{
			// The cancel label appears only when a timer is already running and the user has
			// changed something.
			if ((this.activity.timerService.isSleepTimerRunning()) && (this.activity.timerDirty))
				this.button.setText(R.string.sleep_timer_cancel);
		}
		catch (RemoteException e)
		{
		}
		this.timeLabel.setText(String.valueOf(timeInMin * 5));
	}

	@Override
	public final void onSeekStart()
	{
		this.activity.timerDirty = true;
		this.activity.followCountdown = false;
	}
}
