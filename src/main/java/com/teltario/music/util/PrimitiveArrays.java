/*
 * Converts between boxed and primitive long arrays element by element, keeping the order; a null
 * element in the boxed input throws NullPointerException when unboxed.
 */
package com.teltario.music.util;

public final class PrimitiveArrays {

    public static long[] toPrimitiveLongs(Long... input) {
        long[] result = new long[input.length];

        for (int i = 0; i < input.length; ++i) {
            result[i] = input[i];
        }

        return result;
    }

    public static Long[] toLongObjects(long[] input) {
        Long[] result = new Long[input.length];

        for (int i = 0; i < input.length; ++i) {
            result[i] = input[i];
        }

        return result;
    }
}
