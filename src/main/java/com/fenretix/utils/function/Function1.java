/*
 * A function of two arguments that returns a result.
 */
package com.fenretix.utils.function;

public interface Function1<A, B, R> {
    R apply(A a, B b);
}
