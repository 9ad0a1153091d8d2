/*
 * Handles a tap on a preview row: the row's DecodedText goes to the callback, then the dialog
 * closes and a "selected" toast appears.
 */
package com.teltario.encoding;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.teltario.music.R;

public final class PreviewItemClickListener implements AdapterView.OnItemClickListener
{
  AlertDialog dialog = null;
  Context mContext = null;
  DecodedItemListener callback = null;

  public PreviewItemClickListener(final AlertDialog ad, final Context context, final DecodedItemListener callback)
  {
    this.dialog = ad;
    this.mContext = context;
    this.callback = callback;
  }
  
  @Override
  public final void onItemClick(final AdapterView<?> adapterView, final View arg1, final int index, final long arg3)
  {
    // Without a callback the choice is only logged as an error, but the dialog is still dismissed
    // and the toast still shown.
    if (callback != null)
    {
      final DecodedText dt = (DecodedText) adapterView.getItemAtPosition(index);
      callback.onItemDecoded(dt);
    }
    else
    {
      Log.e("MOJIBAKE", "onClickCallBack is null");
    }
    
    dialog.dismiss();
    Toast.makeText(mContext, R.string.selected, Toast.LENGTH_SHORT).show();
  }
}
