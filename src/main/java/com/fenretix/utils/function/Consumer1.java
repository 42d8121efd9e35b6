package com.fenretix.utils.function;

/** Takes two values. */
public interface Consumer1<A, B> {
    void accept(A a, B b);
}
