package com.teltario.music.model;

import android.text.TextUtils;

import java.util.Comparator;

final class TitleComparator implements Comparator<Category> {

    @Override
    public final int compare(Category lhs, Category rhs) {
        // When either sortTitle is null or empty, the pair compares as equal.
        if (!TextUtils.isEmpty(lhs.sortTitle) && !TextUtils.isEmpty(rhs.sortTitle)) {
            return lhs.sortTitle.compareTo(rhs.sortTitle);
        }
        return 0;
    }

}
