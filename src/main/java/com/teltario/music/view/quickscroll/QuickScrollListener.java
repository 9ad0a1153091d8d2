package com.teltario.music.view.quickscroll;

/**
 * Supplies the section text the quick scroller shows for a list position (headers included).
 */
public interface QuickScrollListener {
    String getSectionName(int position);
}
