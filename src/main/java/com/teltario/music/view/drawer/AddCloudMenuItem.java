/*
 * Builds a fixed drawer entry with id 499, the add_cloud_service string as title and an add icon,
 * tied to the given parent and listener; its TYPE_ADD type gives it its own row layout in
 * ItemAdapter.
 */
package com.teltario.music.view.drawer;

import android.content.Context;
import android.view.View;

import com.teltario.music.R;

public class AddCloudMenuItem extends CloudMenuItem {

	public static AddCloudMenuItem create(Context context,
			View.OnClickListener listener, CloudMenuItem parent) {
		AddCloudMenuItem i = new AddCloudMenuItem();
		i.setId(499);
		i.setTitle(context.getString(R.string.add_cloud_service));
		i.setIcon( R.drawable.asus_music_drawers_ic_add);
		i.setParent(parent);
		i.setOnClickListener(listener);
		return i;
	}

	@Override
	public int getType() {
		return CloudMenuItem.TYPE_ADD;
	}
}
