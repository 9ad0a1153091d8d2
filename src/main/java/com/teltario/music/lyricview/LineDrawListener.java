/*
 * Callback that receives the vertical bounds of a highlighted text row.
 */
package com.teltario.music.lyricview;

public abstract interface LineDrawListener {
    abstract void drawHighlightRect(int top, int bottom);
}
