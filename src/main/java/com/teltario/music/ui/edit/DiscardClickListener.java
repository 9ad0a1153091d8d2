/*
 * Positive button of the lose-changes dialog. Finishing the fragment's activity drops all unsaved
 * name, track and cover edits without writing them.
 */
package com.teltario.music.ui.edit;

import android.content.DialogInterface;

final class DiscardClickListener implements DialogInterface.OnClickListener
{
	final PlayListEditFragment fragment;

	DiscardClickListener(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.fragment.getActivity().finish();
	}
}
