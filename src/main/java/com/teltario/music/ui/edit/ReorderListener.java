/*
 * Applies a drag-and-drop move in the playlist editor: the item at from is removed and reinserted
 * at to, so drop(0, 2) makes the first track third. It then marks the tracks as changed and
 * rebuilds the menu so Done appears.
 */
package com.teltario.music.ui.edit;

import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.view.dslv.DropListener;

final class ReorderListener implements DropListener
{
	final PlayListEditFragment fragment;

	ReorderListener(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void drop(int from, int to)
	{
		PlayListSource obj = (PlayListSource) this.fragment.adapter.getItem(from);
		this.fragment.adapter.remove(obj);
		this.fragment.adapter.insert(obj, to);
		this.fragment.tracksChanged = true;
		this.fragment.getActivity().invalidateOptionsMenu();
	}
}
