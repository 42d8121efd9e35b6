package com.fenretix.utils.function;

/** Takes a value. */
public interface Consumer<T> {
    void accept(T t);
}
