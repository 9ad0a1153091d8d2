/*
 * Text view that, after a layout that changed its bounds, stores its wrapped row count as an
 * Integer tag for LineOffsetUpdater to read.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.widget.TextView;

public final class LyricTextView extends TextView {
    public LyricTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && getLineCount() > 0) {
            String content = getText().toString();
            if (content != null) {
                final int lineCount = getLineCount();
                // A padding line holding only "\n" is always tagged 1, whatever row count its
                // layout reports, so padding adds no extra row offset.
                if (content.equals("\n")) {
                    setTag(1);
                } else {
                    setTag(lineCount);
                }
            }
        }
    }
}
