package com.teltario.music.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;

/**
 * Dialog activity that asks for a new playlist's name and creates the playlist. RESULT_OK carries
 * "playlist_id" (long) and "playlist_name". An empty name is ignored and a name already in the
 * app's database or the media store is refused; in both cases the dialog stays open.
 */
public class CreatePlaylist extends ThemedDialogActivity
		implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, View.OnClickListener
{
	EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		nameEdit = RenamePlaylist.createNameEdit(this);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.create_playlist_create_text_prompt)
				.setView(nameEdit).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).create();
		dialog.setOnShowListener(this);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String name = nameEdit.getText().toString();
		if (name.trim().length() == 0)
			return;

		MusicDatabase database = MusicDatabase.getInstance(getApplicationContext());
		if (database.hasPlaylistNamed(name) || MusicDatabase.existsInMediaStore(getApplicationContext(), name))
		{
			Toast.makeText(this, R.string.msg_name_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		long playlistId = database.createPlaylist(name);
		setResult(RESULT_OK, new Intent().putExtra("playlist_id", playlistId).putExtra("playlist_name", name));
		finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		finish();
	}
}
