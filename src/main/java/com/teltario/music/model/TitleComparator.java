package com.teltario.music.model;

import android.text.TextUtils;

import java.util.Comparator;

final class TitleComparator implements Comparator<Category> {

    @Override
    public final int compare(Category lhs, Category rhs) {
        // Null or empty sortTitles compare as equal to each other and sort before titled ones.
        boolean lhsEmpty = TextUtils.isEmpty(lhs.sortTitle);
        boolean rhsEmpty = TextUtils.isEmpty(rhs.sortTitle);
        if (!lhsEmpty && !rhsEmpty) {
            return lhs.sortTitle.compareTo(rhs.sortTitle);
        }
        if (lhsEmpty && rhsEmpty) {
            return 0;
        }
        return lhsEmpty ? -1 : 1;
    }

}
