/*
 * Restarts every bar animator when a notification-change broadcast arrives. It does so only if
 * animators exist, the intent does not ask to show the notification, a hidden-activity pause set
 * pendingRestart, and TrackActions reports playback. The flag is cleared on every broadcast.
 */
package com.teltario.music.view.beatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.util.TrackActions;

final class NotificationReceiver
  extends BroadcastReceiver
{
  final BeatView owner;
  
  NotificationReceiver(BeatView beatView)
  {
    owner = beatView;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    if ((owner.animators != null) && 
      (!intent.getBooleanExtra("should_show_notification", false)) && (owner.pendingRestart) && 
      (TrackActions.isPlaying())) 
    {
      for (int i = 0; i < owner.barCount; i++) {
        owner.animators[i].start();
      }
    }
    owner.pendingRestart = false;
  }
}
