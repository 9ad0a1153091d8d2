package com.teltario.music.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;

/**
 * Dialog activity that renames the playlist whose id comes in the long extra "rename". The name
 * field starts with the current name; RenameClickListener checks and saves the new one and sets
 * RESULT_OK. Closing the dialog finishes the activity.
 */
public class RenamePlaylist extends ThemedDialogActivity implements DialogInterface.OnDismissListener
{
	/** The longest name a playlist takes, as in the playlist editor. */
	static final int MAX_NAME_LENGTH = 60;

	EditText nameEdit;
	long playlistId;
	String playlistName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		playlistId = getIntent().getLongExtra("rename", -1);
		playlistName = MusicDatabase.getInstance(getApplicationContext()).getPlaylistName(playlistId);

		nameEdit = createNameEdit(this);
		nameEdit.setText(playlistName);
		nameEdit.selectAll();
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rename_playlist_menu).setView(nameEdit)
				.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).create();
		// The positive button gets its listener once shown, so a refused name keeps the dialog open.
		dialog.setOnShowListener(new RenameDialogListener(this));
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/** A one-line name field that takes at most MAX_NAME_LENGTH characters. */
	static EditText createNameEdit(android.content.Context context)
	{
		EditText edit = new EditText(context);
		edit.setSingleLine(true);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NAME_LENGTH) });
		return edit;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		finish();
	}
}
