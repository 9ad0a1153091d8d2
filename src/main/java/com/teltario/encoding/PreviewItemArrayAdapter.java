/*
 * Renders EncodingPreviewItem objects as list rows for the preview dialog. getView chooses the
 * text for each row from the item's type: one decoded tag, the lyrics sample, or, for ALL, every
 * non-empty tag followed by the lyrics, joined by newlines. When showEncoding is set, the row
 * layout must contain preview_content and encoding TextViews, and the encoding name is shown
 * beside the text. Otherwise the row root itself must be a TextView. getDropDownView reuses the
 * same rendering.
 */
package com.teltario.encoding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.List;

public class PreviewItemArrayAdapter extends ArrayAdapter<EncodingPreviewItem> {
    private int mResource;
    private LayoutInflater mInflater;
    private boolean mShowEncoding = false;

    public static final int TITLE = 0;
    public static final int ALBUM = 1;
    public static final int ARTIST = 2;
    public static final int GENRES = 3;
    public static final int COMPOSER = 4;
    public static final int LYRICS = 5;
    /**
     * ALL lies outside 0..5, so it never collides with a single-field index.
     */
    public static final int ALL = 0x10000;

    public PreviewItemArrayAdapter(Context context, int resource,
            List<EncodingPreviewItem> objects, boolean showEncoding) {
        super(context, resource, objects);

        mResource = resource;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mShowEncoding = showEncoding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item;
        TextView text;
        TextView encodeTextView = null;

        // Get View
        if (convertView == null) {
            item = mInflater.inflate(mResource, parent, false);
        } else {
            item = convertView;
        }

        // Without encoding display, the inflated root is cast straight to TextView, so a layout
        // with any other root throws ClassCastException.
        if (!mShowEncoding) {
            text = (TextView) item;
        } else {
            text = (TextView) item.findViewById(R.id.preview_content);
            encodeTextView = (TextView) item.findViewById(R.id.encoding);
        }

        // set string
        EncodingPreviewItem obj = getItem(position);
        if (obj instanceof CharSequence) {
            text.setText((CharSequence) obj);
        } else {
            String outStr = null;
            int itemType = obj.getItemType();

            switch (itemType) {
                case TITLE:
                case ALBUM:
                case ARTIST:
                case GENRES:
                case COMPOSER:
                    outStr = obj.getItem(itemType);
                    break;

                case LYRICS:
                    outStr = obj.getLyricsSample();
                    break;

                case ALL:
                    String temp;

                    String lyrics = obj.getLyricsSample();
                    outStr = "";
                    // Only TITLE through COMPOSER are visited here (i < 5), and lyrics come from
                    // the separate sample afterwards. For example, title "A", an empty album,
                    // artist "B" and lyrics "L" give "A\nB\nL".
                    for (int i = 0; i < LYRICS; ++i) {
                        temp = obj.getItem(i);
                        if (temp != null && !temp.equals("")) {
                            outStr = outStr.equals("") ? temp : outStr + "\n"
                                    + temp;
                        }
                    }

                    if (lyrics != null && !lyrics.equals("")) {
                        outStr = outStr.equals("") ? lyrics : outStr + "\n" + lyrics;
                    }
                    break;
                default:

            }

            // A null or empty result skips setText, so a reused convertView keeps the text it
            // already had.
            if (outStr != null && !outStr.equals("")) {
                text.setText(outStr);
            }

            // This is non-null only in showEncoding mode, and only when the layout contains the
            // encoding id.
            if (encodeTextView != null) {
                String encode = obj.getEncoding();
                encode = encode == null ? "" : encode;
                encodeTextView.setText(encode);
            }
        }

        return item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
