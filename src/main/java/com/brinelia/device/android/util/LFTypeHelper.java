/*
 * Copies every element of a wire-format set into a new java.util HashSet.
 */
package com.brinelia.device.android.util;

import java.util.HashSet;
import java.util.Set;

public class LFTypeHelper {

    public static <T extends Comparable<T>> Set<T> fromLF(com.brinelia.linguafranca.wire.types.Set<T> values) {
        // Duplicates collapse by equals and hashCode, and the source order is not kept.
        Set<T> hashValues = new HashSet<>();

        for (T value : values) {
            hashValues.add(value);
        }

        return hashValues;
    }

}
