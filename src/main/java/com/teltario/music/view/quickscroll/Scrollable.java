/*
 * Declares one lookup from child and group positions to indicator text.
 */
package com.teltario.music.view.quickscroll;

public interface Scrollable {
    public String getIndicatorForPosition(int childposition, int groupposition);
}
