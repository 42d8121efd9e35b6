/*
 * Builds insertion-ordered maps from string-keyed pairs. A repeated key keeps the position of its
 * first pair but takes the later value, because LinkedHashMap.put overwrites without moving the
 * key.
 */
package com.fenretix.utils.extentions;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds a map from pairs; a later pair of the same key wins. */
public final class MapX {
    private MapX() {
    }

    @SafeVarargs
    public static <V> Map<String, V> toMap(Pair<String, ? extends V>... pairs) {
        // LinkedHashMap keeps keys in the order the pairs were given.
        Map<String, V> map = new LinkedHashMap<>();
        for (Pair<String, ? extends V> p : pairs) map.put(p.first, p.second);
        return map;
    }

    public static Map<String, Object> toMap(List<Pair<String, Object>> pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, Object> p : pairs) map.put(p.first, p.second);
        return map;
    }
}
