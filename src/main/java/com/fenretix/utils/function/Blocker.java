package com.fenretix.utils.function;

/** A block of work run later. */
public interface Blocker {
    void block();
}
