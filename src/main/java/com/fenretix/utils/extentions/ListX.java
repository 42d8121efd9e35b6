package com.fenretix.utils.extentions;

import com.fenretix.utils.function.Function;

import java.util.ArrayList;
import java.util.List;

/** Lists. */
public final class ListX {
    private ListX() {
    }

    /** The first item, or null. */
    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The last item, or null. */
    public static <T> T last(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The first item the test holds for, or null. */
    public static <T> T find(List<T> list, Function<T, Boolean> test) {
        if (list != null) for (T t : list) if (Boolean.TRUE.equals(test.apply(t))) return t;
        return null;
    }

    /** Each item mapped, in order. */
    public static <T, R> List<R> map(List<T> list, Function<T, R> fn) {
        List<R> out = new ArrayList<>();
        if (list != null) for (T t : list) out.add(fn.apply(t));
        return out;
    }
}
