/*
 * Clicking the cover image opens the image picker through AlbumArtUtils.pickImage for the playlist
 * edit fragment.
 */
package com.teltario.music.ui.edit;

import android.view.View;

import com.teltario.music.util.AlbumArtUtils;

final class CoverPickClickListener implements View.OnClickListener
{
	final PlayListEditFragment fragment;

	CoverPickClickListener(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v)
	{
		AlbumArtUtils.pickImage(this.fragment);
	}
}
