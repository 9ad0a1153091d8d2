/*
 * Binds cloud folder items into list rows that show only the folder name. Rows are inflated once
 * and then reused, with a FolderHolder kept in each row's tag so rebinding only updates the text.
 */
package com.teltario.music.adapters.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.cloud.FolderItem;

import java.lang.ref.WeakReference;

public class CloudFolderAdapter extends SelectionArrayAdapter<FolderItem> {
    private final int mLayoutId;

    public CloudFolderAdapter(Context context, int layout) {
        super(context, layout);
        mLayoutId = layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FolderHolder folderHolder;
        // A null convertView means no row is available to reuse, so one is inflated and given a
        // new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    mLayoutId, parent, false);
            folderHolder = new FolderHolder(convertView);
            convertView.setTag(folderHolder);
        } else {
            // Reused rows come from this adapter, so their tag is always the FolderHolder set
            // above.
            folderHolder = (FolderHolder) convertView.getTag();
        }

        final FolderItem cursor = this.getItem(position);
        folderHolder.mFolderNameText.get().setText(cursor.getName());

        return convertView;
    }
    
    /**
     * Looks up the row's line1 text view once at inflation and keeps a weak reference to it.
     */
    private class FolderHolder {
        public WeakReference<TextView> mFolderNameText;
        public FolderHolder(View view) {
            mFolderNameText = new WeakReference<TextView>(
                    (TextView) view.findViewById(R.id.line1));
        }
        
    }
}
