/*
 * Loads further decoding candidates off the UI thread when the preview dialog's "more" button is
 * pressed. After 500 ms it shows a loading footer. It then adds the new items to the adapter on
 * the UI thread and removes both footers when done.
 */
package com.teltario.encoding;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.music.R;

import java.util.List;

final class LoadMoreTask extends AsyncTask
{
    private Context mContext = null;
    private Activity mActivity = null;

  PreviewAdapter previewListAdapter = null;
  ListView candidateList = null;
  LinearLayout moreFooterContent = null;
  LinearLayout loadingFooterContent = null;
  
  public LoadMoreTask(Context context, PreviewAdapter adapter,
      ListView prevList, LinearLayout moreFooter)
  {
    mContext = context;
    // The context must be an Activity, or this cast throws ClassCastException; doInBackground
    // needs it for runOnUiThread.
    mActivity = (Activity) context;
    previewListAdapter = adapter;
    candidateList = prevList;
    moreFooterContent = moreFooter;
    loadingFooterContent = (LinearLayout) View.inflate(mContext,
        R.layout.loading_footer, null);
  }
  
  @Override
  protected final Object doInBackground(final Object[] arg0)
  {
    // Argument order must match PreviewClickListener's execute call: store, boxed item type, then
    // the current decoded list.
    final TagStore tagStore = (TagStore) arg0[0];
    final int itemType = ((Integer) arg0[1]).intValue();
    final List mDecodedItems = (List) arg0[2];

    final List<DecodedText> newItems = EncodingDetector.decodeWithCandidates(tagStore, itemType, mContext,
        true, mDecodedItems);

    mActivity.runOnUiThread(new AddItemsRunnable(this, newItems));

    return null;
  }

  protected final void onPostExecute(final Object result)
  {
    candidateList.removeFooterView(moreFooterContent);
    candidateList.removeFooterView(loadingFooterContent);
  }

  protected final void onPreExecute()
  {
    // The Handler is created on the UI thread here. If decoding finishes within 500 ms,
    // onPostExecute has already removed the "more" footer, so the toggle finds nothing to replace
    // and the loading footer never appears.
    new Handler().postDelayed(new FooterToggleRunnable(this),
        500);
  }
}
