package com.fenretix.utils.function;

/** Gives a value. */
public interface Supplier<T> {
    T get();
}
