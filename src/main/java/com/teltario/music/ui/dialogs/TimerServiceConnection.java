/*
 * Connects SleepTimer to the playback service. On connect it stores the service interface in
 * activity.timerService, registers activity.timerReceiver for the countdown and stop actions, and
 * calls updateTimerState. On disconnect it sets timerService to null.
 */
package com.teltario.music.ui.dialogs;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltario.music.MediaPlaybackServiceStub;

final class TimerServiceConnection implements ServiceConnection
{
	final SleepTimer activity;

	TimerServiceConnection(SleepTimer activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder obj)
	{
		// The interface is stored before the receiver is registered, so a broadcast that arrives
		// at once finds timerService set.
		this.activity.timerService = MediaPlaybackServiceStub.asInterface(obj);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vendor.ACTION_TIMER_COUNTDOWN");
		filter.addAction("com.vendor.ACTION_TIMER_STOP");
		this.activity.registerReceiver(this.activity.timerReceiver, filter);

		this.activity.updateTimerState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.activity.timerService = null;
	}
}
