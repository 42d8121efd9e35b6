/*
 * Holds a value that the supplier builds on the first getValue. Every method synchronizes on the
 * instance, so concurrent callers never build the value twice.
 */
package com.fenretix.utils.property;

import com.fenretix.utils.function.Supplier;

/** A value made on first use; dispose drops it and the maker for good. */
public class Lazy<T> {
    private Supplier<T> supplier;
    private T value;
    private boolean initialized;
    private boolean disposed;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public synchronized T getValue() {
        // After dispose the supplier is gone, and getValue returns null without calling it.
        if (!initialized && !disposed) {
            value = supplier.get();
            initialized = true;
        }
        return value;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized boolean isDispose() {
        return disposed;
    }

    public synchronized void dispose() {
        disposed = true;
        initialized = false;
        value = null;
        supplier = null;
    }
}
