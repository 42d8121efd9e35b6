package com.fenretix.utils.function;

/** Maps a value to another. */
public interface Function<T, R> {
    R apply(T t);
}
