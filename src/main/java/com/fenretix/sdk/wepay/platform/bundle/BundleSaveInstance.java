package com.fenretix.sdk.wepay.platform.bundle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.fenretix.utils.function.Supplier;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Saves the values an activity registers (its saveInstancePool) into its saved state. */
public class BundleSaveInstance {
    private Activity activity;
    private Map<String, Supplier<?>> pool = new HashMap<>();

    public BundleSaveInstance(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState, Map<String, Supplier<?>> pool) {
        this.pool = pool != null ? pool : new HashMap<>();
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Map.Entry<String, Supplier<?>> e : pool.entrySet()) {
            Object v = e.getValue().get();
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
