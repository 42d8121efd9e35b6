/*
 * Keeps an activity's @SaveInstance fields across re-creation. onCreate stores the pool of named
 * suppliers and walks the class chain up to Object. It sets each annotated field from the saved
 * bundle when that holds the name, else from the pool's supplier, else to null.
 * onSaveInstanceState writes each supplier's current value under its name, so the next onCreate
 * finds it.
 */
package com.fenretix.sdk.wepay.platform.bundle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.function.Supplier;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Saves the values an activity registers (its saveInstancePool) into its saved state, and sets its @SaveInstance fields. */
public class BundleSaveInstance {
    private Activity activity;
    private Map<String, Supplier<?>> pool = new HashMap<>();

    public BundleSaveInstance(Activity activity) {
        this.activity = activity;
    }

    /** Sets the activity's @SaveInstance fields: from the saved state, else from the pool. */
    public void onCreate(Bundle savedInstanceState, Map<String, Supplier<?>> pool) {
        // A null pool becomes an empty map, so onSaveInstanceState can iterate without a check.
        this.pool = pool != null ? pool : new HashMap<>();
        for (Class<?> c = activity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                SaveInstance a = f.getAnnotation(SaveInstance.class);
                if (a == null) continue;
                // Example: a field annotated "amount", a bundle without that key, and a pool
                // supplier for "amount" returning 5; the field gets 5. With neither source, the
                // field is set to null.
                Object v = savedInstanceState != null && savedInstanceState.containsKey(a.value())
                        ? savedInstanceState.get(a.value())
                        : this.pool.containsKey(a.value()) ? this.pool.get(a.value()).get() : null;
                try {
                    f.setAccessible(true);
                    f.set(activity, v);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    PLogUtil.e("cannot restore " + f.getName(), e);
                }
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Map.Entry<String, Supplier<?>> e : pool.entrySet()) {
            Object v = e.getValue().get();
            // Values that are neither Parcelable nor Serializable, null included, are not written;
            // on the next create the field falls back to the pool.
            if (v instanceof Parcelable) outState.putParcelable(e.getKey(), (Parcelable) v);
            else if (v instanceof Serializable) outState.putSerializable(e.getKey(), (Serializable) v);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void dispose() {
        pool.clear();
        activity = null;
    }
}
