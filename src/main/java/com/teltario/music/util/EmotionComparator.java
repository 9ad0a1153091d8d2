package com.teltario.music.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders play counts (track id to count) from the most played down, so the first entry is the
 * track played most.
 */
final class EmotionComparator implements Comparator<Map.Entry<String, Integer>> {
    @Override
    public int compare(Map.Entry<String, Integer> first, Map.Entry<String, Integer> second) {
        return second.getValue().compareTo(first.getValue());
    }
}
