/*
 * Null-tolerant helpers for default values and for emptiness checks on strings and collections.
 */
package com.pritario.bpo.rcutil.edifact.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ObjectUtils {

    /**
     * Mutual containsAll ignores order and counts, so [a, a, b] equals [b, a].
     */
    public static boolean equal(Collection<?> c1, Collection<?> c2) {
        return c1.containsAll(c2) && c2.containsAll(c1);
    }

    public static <T> T nvl(T value, T onNullValue) {
        return (value != null) ? value : onNullValue;
    }

    public static <T> List<T> emptyOnNull(List<T> list) {
        return nvl(list, Collections.emptyList());
    }

    /**
     * Blank text counts as empty, so a string of only spaces gives true.
     */
    public static boolean isEmpty(String key) {
        return key == null || key.trim().length() == 0;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
