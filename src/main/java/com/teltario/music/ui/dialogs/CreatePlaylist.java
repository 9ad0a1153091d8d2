package com.teltario.music.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;

/**
 * Asks for a new playlist's name and creates it; the result carries playlist_id and
 * playlist_name. A name already in the app's database or the media store is refused.
 */
public class CreatePlaylist extends ThemedDialogActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.new_playlist).setView(nameEdit)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            return;
        }
        MusicDatabase database = MusicDatabase.getInstance(getApplicationContext());
        if (database.hasPlaylistNamed(name) || MusicDatabase.existsInMediaStore(getApplicationContext(), name)) {
            Toast.makeText(this, R.string.msg_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        long id = database.createPlaylist(name);
        setResult(RESULT_OK, new Intent().putExtra("playlist_id", id).putExtra("playlist_name", name));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
