/*
 * Handles messages from a paired wearable. The start-play path opens the main music activity and
 * sends a play command to MediaPlaybackService, and any other path goes to the base class. Either
 * way the service stops itself after each message.
 */
package com.teltario.music.wear;

import android.content.Intent;

import com.teltario.music.MediaPlaybackService;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService{
	@Override
	public final void onMessageReceived(MessageEvent messageEvent)
	{
		if (messageEvent.getPath().equalsIgnoreCase("/start_play_music")) 
		{
			Intent i = new Intent().setClassName(this, "com.teltario.music.MusicMainActivity");
			// NEW_TASK is required here because the activity is started from a service context
			// rather than from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			
			Intent startPlayIntent = new Intent(this, MediaPlaybackService.class);
			startPlayIntent.setAction("com.android.music.musicservicecommand");
			startPlayIntent.putExtra("command", "play");
			startService(startPlayIntent);
		}
		else
		{
			super.onMessageReceived(messageEvent);
		}
		stopSelf();
	}
}
