/*
 * Confirms a playlist rename. It reads the new name from the owning activity's nameEdit field
 * through listener.activity and ignores empty input. Names already used by a playlist in
 * MusicDatabase or by a media store entry get a toast. Any other name is written with
 * renamePlaylist for activity.playlistId.
 */
package com.teltario.music.ui.dialogs;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;

final class RenameClickListener implements View.OnClickListener
{
	final RenameDialogListener listener;

	RenameClickListener(RenameDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onClick(View v)
	{
		boolean duplicate = false;
		String newName = this.listener.activity.nameEdit.getText().toString();

		// An empty name returns without any feedback, and the activity stays open.
		if ((newName == null) || (newName.length() <= 0))
			return;

		MusicDatabase database = MusicDatabase.getInstance(this.listener.activity.getApplicationContext());

		if (database.hasPlaylistNamed(newName) || MusicDatabase.existsInMediaStore(this.listener.activity.getApplicationContext(), newName))
			duplicate = true;

		if (duplicate)
		{
			Toast.makeText(this.listener.activity, R.string.msg_name_exists, Toast.LENGTH_SHORT).show();
		}
		else
		{
			int updated = database.renamePlaylist(this.listener.activity.getApplicationContext(), this.listener.activity.playlistId, newName);
			if (updated > 0)
			{
				// -1 is Activity.RESULT_OK, so it is only reported when renamePlaylist changed at
				// least one row.
				this.listener.activity.setResult(-1);
				Toast.makeText(this.listener.activity, R.string.msg_updated, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Log.w("RenamePlaylist", "Rename failed for " + this.listener.activity.playlistName);
			}
			// Finishing also follows a failed rename, so only a duplicate name keeps the screen
			// open for another try.
			this.listener.activity.finish();
		}
	}
}
