/*
 * Lists the cloud account rows that CloudUtils returns for a parent id and a cloud id, as
 * MediaItem objects carrying each row's _id and name. Each load clears and refills the same list,
 * so the result object is reused.
 */
package com.teltario.music.loader.cloud;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.media.MediaItem;

import java.util.ArrayList;

public final class CloudFolderLoader extends BaseMediaLoader {
    private final ArrayList<MediaItem> folders = new ArrayList<MediaItem>();
    private int parentId;
    private String cloudId;

    /**
     * Constructor of <code>CloudFolderLoader</code>
     *
     * @param context The {@link Context} to use
     */
    public CloudFolderLoader(final Context context, final int parentId, final String cloudId) {
        super(context);
        this.parentId = parentId;
        this.cloudId = cloudId;
    }

    @Override
    public final Object loadInBackground() {
        folders.clear();
        final Context context = getContext();
        // The cursor is closed after the walk; a null cursor yields an empty list.
        final Cursor c = CloudUtils.queryCloudAccounts(context, parentId, cloudId);

        if (c != null && c.moveToFirst()) {
            // Walk through the cloud DB and add the accounts.
            do {
                MediaItem account = new MediaItem();
                final int index = c.getInt(c.getColumnIndex("_id"));
                final String name = c.getString(c.getColumnIndex("name"));
                account.setIndex(index);
                account.setName(name);

                // Rows whose name is null or empty are skipped, so the result can be shorter than
                // the cursor.
                if (!TextUtils.isEmpty(name)) {
                    folders.add(account);
                }
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        return folders;
    }
}
