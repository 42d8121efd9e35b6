package com.fenretix.utils.extentions;

import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Function;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Null-safe runs on a value. */
public final class ObjectX {
    private ObjectX() {
    }

    /** Runs block on value when value is not null. */
    public static <T> void safeRun(T value, Consumer<T> block) {
        if (value != null) block.accept(value);
    }

    /**
     * The block's result on value, or null when value is null. The block comes as varargs so that
     * an expression lambda that fits both forms picks the Consumer one; only the first is used.
     */
    @SafeVarargs
    public static <T, R> R safeRun(T value, Function<T, R>... block) {
        return value != null && block.length > 0 ? block[0].apply(value) : null;
    }

    /** The future's value, or def when it fails or is null. */
    public static <T> T get(Future<T> future, T def) {
        try {
            T t = future.get();
            return t != null ? t : def;
        } catch (Exception e) {
            return def;
        }
    }

    /** The future's value within the time, or def when it fails, is late or is null. */
    public static <T> T get(Future<T> future, T def, long timeout, TimeUnit unit) {
        try {
            T t = future.get(timeout, unit);
            return t != null ? t : def;
        } catch (Exception e) {
            return def;
        }
    }

    /** The block's result on value, or def when value or the result is null. */
    public static <T, R> R safeRun(T value, Function<T, R> block, R def) {
        if (value == null) return def;
        R r = block.apply(value);
        return r != null ? r : def;
    }
}
