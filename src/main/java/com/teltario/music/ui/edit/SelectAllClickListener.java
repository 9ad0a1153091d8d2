/*
 * Shared by the select-all row and its button. Once the fragment's adapter exists, it toggles the
 * selection of every track through selectAll.
 */
package com.teltario.music.ui.edit;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener
{
	final PlayListEditFragment fragment;

	SelectAllClickListener(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v)
	{
		if (this.fragment.adapter != null)
			this.fragment.selectAll();
	}
}
