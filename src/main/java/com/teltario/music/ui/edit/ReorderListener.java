package com.teltario.music.ui.edit;

import com.teltario.music.model.source.PlayListSource;
import com.mobeta.android.dslv.DragSortListView;

final class ReorderListener implements DragSortListView.DropListener
{
	final PlayListEditFragment fragment;

	ReorderListener(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void drop(int from, int to)
	{
		// The target index applies after removal. Moving 0 to 2 in [A,B,C] gives [B,C,A].
		PlayListSource obj = (PlayListSource) this.fragment.adapter.getItem(from);
		this.fragment.adapter.remove(obj);
		this.fragment.adapter.insert(obj, to);
		this.fragment.tracksChanged = true;
		this.fragment.getActivity().invalidateOptionsMenu();
	}
}
