package com.fenretix.utils.extentions;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a map from pairs; a later pair of the same key wins. */
public final class MapX {
    private MapX() {
    }

    @SafeVarargs
    public static Map<String, Object> toMap(Pair<String, ?>... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, ?> p : pairs) map.put(p.first, p.second);
        return map;
    }
}
