/*
 * Updates the SleepTimer dialog from the countdown and stop broadcasts that TimerServiceConnection
 * registers it for. A countdown shows the timer_time extra in sleep_text. While followCountdown is
 * true it also moves the arc to the remaining time. A stop broadcast finishes the activity.
 */
package com.teltario.music.ui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.view.clockslider.SeekArc;

final class TimerReceiver extends BroadcastReceiver
{
	final SleepTimer activity;

	TimerReceiver(SleepTimer activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The view is looked up on every broadcast, so activity.dialog must already exist when the
		// receiver is registered.
		TextView timerText = (TextView)this.activity.dialog.findViewById(R.id.sleep_text);
		if (action.equals("com.vendor.ACTION_TIMER_COUNTDOWN"))
		{
			String time = intent.getStringExtra("timer_time");
			timerText.setVisibility(View.VISIBLE);
			timerText.setText(time);
			SeekArc seek = (SeekArc)this.activity.dialog.findViewById(R.id.sleep_timer_slider);
			if (this.activity.followCountdown)
			{
				// Example: 1500 seconds left gives 1500 / 60 = 25 minutes, then 25 / 5 = 5, plus 1
				// = step 6. Integer division rounds down, and the +1 keeps a partly used step
				// visible.
				try
				{
					// seconds left, shown in 5-minute steps
					seek.setProgress(this.activity.timerService.getSleepTimerRemaining() / 60 / 5 + 1);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (action.equals("com.vendor.ACTION_TIMER_STOP"))
		{
			this.activity.finish();
		}
	}
}
