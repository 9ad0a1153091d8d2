/*
 * Checks the playlist name as it is typed into PlayListEditFragment.nameEdit. Each change is
 * cleared of illegal file characters and capped at 60 characters. Either correction rewrites the
 * field and returns, and that setText runs this watcher again on the corrected text. Text that
 * passes both checks marks the name as changed, flags a blank name as invalid and rebuilds the
 * options menu, so Done follows nameValid.
 */
package com.teltario.music.ui.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.util.MusicStringUtils;

final class NameTextWatcher implements TextWatcher
{
	private String previousText;
	final PlayListEditFragment fragment;

	NameTextWatcher(PlayListEditFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		this.previousText = s.toString();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		// Valid is assumed first, so a name that was blank becomes valid again as soon as it has
		// content.
		this.fragment.nameValid = true;

		String oldContent = this.fragment.nameEdit.getText().toString();
		String newContent = MusicStringUtils.removeIllegalFileChars(s.toString());

		if (!oldContent.equals(newContent))
		{
			this.fragment.nameEdit.setText(newContent);
			this.fragment.nameEdit.setSelection(this.fragment.nameEdit.length());
			return;
		}

		// The field's LengthFilter allows 61 characters, so a 61-character entry reaches this
		// branch, is cut back to 60 and shows the too-long toast.
		if (newContent.length() > 60)
		{
			this.fragment.nameEdit.setText(newContent.subSequence(0, 60));
			this.fragment.nameEdit.setSelection(60);
			Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.name_too_long), Toast.LENGTH_SHORT).show();
			return;
		}

		// A whitespace-only name such as three spaces passes the cleanup but disables Done.
		if (s.toString().trim().length() == 0)
			this.fragment.nameValid = false;

		this.fragment.nameChanged = true;
		this.fragment.getActivity().invalidateOptionsMenu();
	}
}
