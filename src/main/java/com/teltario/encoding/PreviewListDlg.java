/*
 * Builds and shows a dialog listing encoding candidates for one tag field or for all fields, and
 * reports the chosen candidate through OnItemClickCallBack. showPreviewListDlg checks its
 * arguments, shows a toast and returns when the target field is empty, and fills a
 * PreviewItemArrayAdapter with samples from EncodingCorrection. It can also add a footer "more"
 * button that runs loadMoreListView, which calls genEncodingPreviewSample again with the extra
 * flag and the current list, appends the result on the UI thread and then removes the footers.
 * Picking a row calls the callback, dismisses the dialog and shows a done toast.
 */
package com.teltario.encoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.music.R;

import java.util.List;

public final class PreviewListDlg {
    final static boolean previewListMoreBtn = true; // Enables the "more" button
                                                    // for extra preview
                                                    // candidates.

    public static class PreviewOnItemClickListener implements AdapterView.OnItemClickListener {
        AlertDialog mTargetDlg = null;
        Context mContext = null;
        OnItemClickCallBack mListener = null;

        public PreviewOnItemClickListener(AlertDialog targetDlg, Context context,
                OnItemClickCallBack listener) {
            mTargetDlg = targetDlg;
            mContext = context;
            mListener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A missing listener is only logged; the dialog is still dismissed and the toast still
            // shown.
            if (mListener != null) {
                EncodingPreviewItem temp = (EncodingPreviewItem) parent.getItemAtPosition(position);
                mListener.onItemClick(temp);
            } else {
                Log.e("MOJIBAKE", "onClickCallBack is null");
            }

            // mTargetDlg must be non-null, so this listener can only be built after the dialog has
            // been created.
            mTargetDlg.dismiss();

            Toast.makeText(mContext, R.string.edit_info_auto_transform_done_msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * execute must receive, in order, the TagByteInfo, an Integer item type and the list already
     * shown, because doInBackground casts them by position.
     */
    private static class loadMoreListView extends AsyncTask<Object, Void, Void> {
        private Context mContext = null;
        private Activity mActivity = null;
        private PreviewItemArrayAdapter mPreviewAdater = null;
        private ListView mPreviewList = null;
        private LinearLayout mMoreLL = null;
        private LinearLayout loading = null;

        public loadMoreListView(Context context, PreviewItemArrayAdapter previewAdater,
                ListView previewList, LinearLayout moreLL) {
            mContext = context;
            mActivity = (Activity) context;
            mPreviewAdater = previewAdater;
            mPreviewList = previewList;
            mMoreLL = moreLL;
            loading = (LinearLayout) View.inflate(mContext,
                    R.layout.mojibake_preview_list_progress_bar, null);

        }

        protected void onPreExecute() {
            // The Handler is created in onPreExecute on the UI thread. After 500 ms it swaps the
            // "more" footer for the progress footer. If loading has already finished and removed
            // the "more" footer, removeFooterView returns false and the spinner is not added.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mPreviewList.removeFooterView(mMoreLL)) {
                        mPreviewList.addFooterView(loading);
                    }
                }
            }, 500);

        }

        @Override
        protected Void doInBackground(final Object... params) {
            final List<EncodingPreviewItem> mHidedPreview = EncodingCorrection
                    .genEncodingPreviewSample((TagByteInfo) params[0],
                            (Integer) params[1], mContext, true, (List<EncodingPreviewItem>)params[2]);
            // Adapter changes must happen on the UI thread, so addAll is posted from the
            // background thread instead of being called directly.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPreviewAdater.addAll(mHidedPreview);
                }
            });

            return null;
        }

        protected void onPostExecute(Void arg0) {
            // Both footers are removed; ListView.removeFooterView simply returns false for a
            // footer that is not attached.
            mPreviewList.removeFooterView(mMoreLL);
            mPreviewList.removeFooterView(loading);
        }

    }

    public static void showPreviewListDlg(final int itemType, final TagByteInfo tag,
            final OnItemClickCallBack listener, boolean showDefault, final Context context) {

        // time1 is the start point for the elapsed-time debug log at the end.
        long time1 = System.currentTimeMillis();

        // layout
        final LinearLayout previewLayout = (LinearLayout) View.inflate(
                context, R.layout.mojibake_preview_list_for_dlg, null);

        // ListView object
        final ListView previewList = (ListView) previewLayout
                .findViewById(R.id.preview_list_view);

        // Each failed check is only logged, and no dialog is shown.
        if (previewList == null) {
            Log.e("MOJIBAKE", "Preview list is null");
        } else if (listener == null) {
            Log.e("MOJIBAKE", "OnItemClickCallBack function is null");
        } else if (tag == null) {
            Log.e("MOJIBAKE", "Tag info. is null");
        } else if (context == null) {
            Log.e("MOJIBAKE", "context is null");
        } else {
            // For ALL, isAllTagNull(false) ignores lyrics, so a tag holding only lyrics counts as
            // empty here.
            if (isTargetFieldNull(tag, itemType)) {
                Toast.makeText(context, R.string.mojibake_correction_none_msg, Toast.LENGTH_SHORT)
                .show();
                return;
            }
            // preview item sample list
            List<EncodingPreviewItem> sample;
            // The default preview comes from genDefaultPreviewSample and never gets a "more"
            // button.
            if (showDefault) {
                sample = EncodingCorrection.genDefaultPreviewSample(tag, itemType);
            } else {
                sample = EncodingCorrection
                        .genEncodingPreviewSample(tag, itemType, context, false, null);
            }

            // adapter
            final PreviewItemArrayAdapter previewAdater = new PreviewItemArrayAdapter(context,
                    R.layout.mojibake_multiline_list_item, sample, true);
            // The footer is added before setAdapter below, because older ListView versions reject
            // footers added after an adapter is set.
            if (!showDefault && previewListMoreBtn) {
                // A final copy is needed so the anonymous click listener can capture the list.
                final List<EncodingPreviewItem> sample_forFianl = sample;
                final LinearLayout moreLL = (LinearLayout) View.inflate(context,
                        R.layout.mojibake_preview_list_more_btn, null);
                Button moreBtn = (Button) moreLL.findViewById(R.id.moreBtn);
                previewList.addFooterView(moreLL);
                moreBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Each click starts a new task.
                        new loadMoreListView(context, previewAdater, previewList, moreLL).execute(
                                tag, itemType, sample_forFianl);

                    }

                });
            }
            previewList.setAdapter(previewAdater);

            // dialog title
            String DlgTitle = context.getResources().getString(
                    R.string.mojibake_correction_dlg_title);

            // dialog builder
            AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setTitle(DlgTitle)
                    .setView(previewLayout);
            // The dialog is created before the item listener because the listener keeps it so that
            // it can dismiss it.
            final AlertDialog previewDlg = builder.create();

            // click listener
            previewList.setOnItemClickListener(new PreviewOnItemClickListener(previewDlg, context,
                    listener));

            // show the dialog
            previewDlg.show();
            long time2 = System.currentTimeMillis();
            Log.d("MojibakeTime", "time(ms): " + (time2 - time1));
        }
    }

    // Judge whether the target field of the tag is null or not.
    private static boolean isTargetFieldNull(TagByteInfo tag, final int itemType) {
        // Unknown types keep the default of true, so the caller treats them as empty and shows the
        // "none" toast.
        boolean result = true;

        switch (itemType) {
            case TagByteInfo.TITLE:
            case TagByteInfo.ALBUM:
            case TagByteInfo.ARTIST:
            case TagByteInfo.GENRES:
            case TagByteInfo.COMPOSER:
            case TagByteInfo.LYRICS:
                result = tag.isTagNull(itemType);
                break;
            case PreviewItemArrayAdapter.ALL:
                result = tag.isAllTagNull(false);
                break;
            default:
                Log.d("MOJIBAKE", "Unknown item type!");
                break;
        }

        return result;
    }
}
