/*
 * Hosts QueueEditFragment in the basic container layout. A fresh start adds the fragment. A
 * restored start has a non-null bundle and returns early, because the fragment manager brings the
 * earlier fragment back.
 */
package com.teltario.music.ui.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.ThemedActivity;

@Deprecated
public class QueueEditActivity extends ThemedActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_container);
		if (savedInstanceState != null)
			return;
		QueueEditFragment fragment = new QueueEditFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_container, fragment);
		ft.setTransition(0);
		ft.commit();
	}
}
