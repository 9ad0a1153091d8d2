/*
 * Hosts PlayListEditFragment in the basic container layout. The fragment is added only on a fresh
 * start. After recreation the fragment manager restores the existing one, and adding another would
 * stack a duplicate.
 */
package com.teltario.music.ui.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.ThemedActivity;

public class PlayListEditActivity extends ThemedActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_container);
		if (savedInstanceState != null)
			return;
		PlayListEditFragment fragment = new PlayListEditFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_container, fragment);
		ft.setTransition(0);
		ft.commit();
	}
}
