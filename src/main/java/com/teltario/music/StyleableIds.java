/*
 * Holds public int arrays of resource-style constants, one per widget-like name. In each array the
 * values ascend, and no value appears in two arrays. A reader picks an entry by its position, so
 * inserting or reordering values shifts every later index in that array.
 */
package com.teltario.music;

public final class StyleableIds {
    public static final int[] badgeAttrs = {2130772016};
    public static final int[] checkAttrs = {2130771974};
    /**
     * This array holds sixteen consecutive values, so positions 0 to 15 map one to one onto them.
     */
    public static final int[] chipAttrs = {2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015};
    public static final int[] dividerAttrs = {2130772026};
    public static final int[] ratingAttrs = {2130771977, 2130771978};
    public static final int[] slidingAttrs = {2130771971, 2130771972, 2130771973};
    /**
     * This array holds eighteen consecutive values; adding one in the middle would move the index
     * of every entry after it.
     */
    public static final int[] sliderAttrs = {2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999};
    public static final int[] spinnerAttrs = {2130771979, 2130771980};
    public static final int[] switchAttrs = {2130771981};
    public static final int[] tabAttrs = {2130771968, 2130771969, 2130771970};
    public static final int[] toolbarAttrs = {2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037};
    public static final int[] trackListAttrs = {2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
}
