package com.fenretix.utils.function;

/** Maps two values to one. */
public interface Function1<A, B, R> {
    R apply(A a, B b);
}
