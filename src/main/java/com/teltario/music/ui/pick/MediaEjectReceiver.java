/*
 * Keeps the shared pick selection in step with removable storage: on a MEDIA_EJECT broadcast while
 * tracks are selected, each selected TrackSource whose uri is the ejected path or lies under it is
 * removed from PlaylistUtils.selectedTracks, and the owning PickLocalActivity is given the
 * remaining count.
 */
package com.teltario.music.ui.pick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.PlaylistUtils;

import java.util.ArrayList;
import java.util.Collection;

final class MediaEjectReceiver extends BroadcastReceiver {
	final PickLocalActivity activity;

	MediaEjectReceiver(PickLocalActivity activity) {
      this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
      // Other actions, such as the MEDIA_MOUNTED the activity also listens for, skip the whole
      // block and leave the count as it is.
      String action = intent.getAction();
      String path = intent.getData().getPath();
      if(action.equals("android.intent.action.MEDIA_EJECT")
              && !PlaylistUtils.isSelectionEmpty()) {
          Collection selectedItems = PlaylistUtils.selectedTracks.values();
          // Matches are gathered from a copy of the map's values, so the removals below never
          // alter the collection being scanned.
          ArrayList items = new ArrayList(selectedItems);
          ArrayList ejectedItems = new ArrayList();
          int i = 0;

          while(i < items.size()) {
              // This matches whole path segments: path "/storage/sdcard1" matches uri
              // "/storage/sdcard1/a.mp3".
              String uri = ((TrackSource)items.get(i)).uri;
              if(uri.equals(path) || uri.startsWith(path.endsWith("/") ? path : path + "/")) {
                  ejectedItems.add(items.get(i));
              }

              ++i;
          }

          if(ejectedItems.size() > 0) {
              for(i = 0; i < ejectedItems.size(); ++i) {
                  if(PlaylistUtils.selectedTracks.containsKey(((TrackSource)ejectedItems.get(i)).getUniqueId())) {
                      PlaylistUtils.selectedTracks.remove(((TrackSource)ejectedItems.get(i)).getUniqueId());
                  }
              }
          }

          // The count is pushed even when nothing was removed, so the navigation count is
          // refreshed on every eject.
          int trackCount = PlaylistUtils.selectedTracks.size();
          activity.refreshTrackCount(trackCount);
      }
  }
}
