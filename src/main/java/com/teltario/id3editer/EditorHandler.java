/*
 * Main-thread handler that applies results posted by the editor's worker tasks to the activity,
 * chosen by message code: 1 updates the progress dialog text, 2 fills the lyrics field, 3
 * completes a save and 4 reports a failed write.
 */
package com.teltario.id3editer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.teltario.id3editer.id3common.TagUtils;
import com.teltario.music.util.TrackActions;

@SuppressLint({ "HandlerLeak" })
public final class EditorHandler extends Handler
{
    final ID3EditActivity activity;

    public EditorHandler(final ID3EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            // Loaded lyrics text
            case 2: {
                // A null text means the lyrics file could not be read, so the field keeps its
                // current contents.
                final String s = (String)message.obj;
                if (s != null) {
                    this.activity.lyricsEdit.setText(s);
                    return;
                }
                break;
            }
            // Progress of writing the picture to every track
            case 1: {
                final int arg2 = message.arg2;
                final int arg3 = message.arg1;
                if (this.activity.progressDialog != null) {
                    // arg1 is a zero-based row position, so arg1 0 with arg2 12 shows 1/12.
                    this.activity.progressDialog.setMessage(arg3 + 1 + "/" + arg2);
                    return;
                }
                break;
            }
            // Tag writing finished
            case 3: {
                // When picture bytes are pending, the save continues in writeAlbumArt, and this
                // branch neither dismisses the progress dialog nor finishes the activity.
                if (this.activity.artJpegBytes != null) {
                    ID3EditActivity.writeAlbumArt(this.activity, this.activity.artJpegBytes, String.valueOf(this.activity.trackSource.albumId));
                    return;
                }
                // MediaStore is updated when updateMediaStoreFields returns true; when it returns
                // false, the broadcast is sent only if the lyrics field text differs from
                // tagData's composer.
                if (ID3EditActivity.updateMediaStoreFields(this.activity, this.activity.trackSource, false)) {
                    ID3EditActivity.updateMediaStore(this.activity, this.activity.trackSource);
                }
                else if (!this.activity.lyricsEdit.getText().toString().equals(this.activity.tagData.getComposer())) {
                    TrackActions.sendBroadcast(this.activity, "com.teltario.music.id3tagchanged");
                }
                this.activity.dismissProgress();
                this.activity.finish();
                break;
            }
            // Tag writing failed
            case 4: {
                this.activity.dismissProgress();
                TagUtils.showErrorToast(this.activity, 15);
                break;
            }
            default: {
                break;
            }
        }
    }
}
