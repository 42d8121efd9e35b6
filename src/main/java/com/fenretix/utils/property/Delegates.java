package com.fenretix.utils.property;

import com.fenretix.utils.function.Function1;

/**
 * A value that tells an observer of each write (old and new value), even a write of the same
 * value; a vetoing observer (returning false) keeps the old value.
 */
public class Delegates<T> {
    /** An observer of the writes. */
    public interface Observer<T> {
        void onChanged(T oldValue, T newValue);
    }

    private T value;
    private final Observer<T> observer;
    private final Function1<T, T, Boolean> veto;

    public Delegates(T initial) {
        this(initial, (Observer<T>) null);
    }

    public Delegates(T initial, Observer<T> observer) {
        this.value = initial;
        this.observer = observer;
        this.veto = null;
    }

    @SafeVarargs
    public Delegates(T initial, Function1<T, T, Boolean>... veto) {
        this.value = initial;
        this.observer = null;
        this.veto = veto.length > 0 ? veto[0] : null;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        T old = value;
        if (veto != null && !Boolean.TRUE.equals(veto.apply(old, newValue))) return;
        value = newValue;
        if (observer != null) observer.onChanged(old, newValue);
    }
}
