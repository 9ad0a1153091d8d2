/*
 * Line background span that reports the top and bottom of each text row it covers to a listener,
 * as the rows are drawn; the scroll view attaches itself as that listener.
 */
package com.teltario.music.lyricview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class HighlightSpan implements LineBackgroundSpan {

    LineDrawListener listener;

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top,
            int baseLine, int bottom, CharSequence text, int start, int end, int lineNumber) {
        // Without a listener the span only reads and restores the paint color.
        if (listener != null) {
            this.listener.drawHighlightRect(top, bottom);
        }

        int color = paint.getColor();
        paint.setColor(0xFF14B68E);
        paint.setColor(color);
    }
}
