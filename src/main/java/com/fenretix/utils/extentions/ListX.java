package com.fenretix.utils.extentions;

import com.fenretix.utils.function.Function;

import java.util.ArrayList;
import java.util.List;

/** Lists. */
public final class ListX {
    private ListX() {
    }

    /** Each item mapped, in order. */
    public static <T, R> List<R> map(List<T> list, Function<T, R> fn) {
        List<R> out = new ArrayList<>();
        if (list != null) for (T t : list) out.add(fn.apply(t));
        return out;
    }
}
