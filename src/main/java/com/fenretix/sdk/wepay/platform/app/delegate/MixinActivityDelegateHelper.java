/*
 * Walks the WbxMixinActivityDelegate annotations up the activity's class chain to choose the
 * delegate classes. It makes each one with its no-argument constructor and attaches it, then fills
 * the activity's @InjectDelegate fields with the matching delegates. Every other method forwards
 * one callback to all delegates in list order. attach must therefore run first, or the forwarders
 * reach nothing.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenretix.sdk.wepay.utlis.PLogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the delegates that the activity's class (and its super classes, see
 * {@link WbxMixinActivityDelegate}) names, and forwards the lifecycle to each, in the listed order.
 */
public class MixinActivityDelegateHelper {
    /**
     * Holds one instance per delegate class, in the order attach chose; only attach fills it.
     */
    private final List<MixinActivityDelegate> delegates = new ArrayList<>();

    public void attach(Activity activity) {
        // A LinkedHashSet drops a class listed on more than one level and keeps it at its first
        // position.
        Set<Class<? extends MixinActivityDelegate>> classes = new LinkedHashSet<>();
        List<List<Class<? extends MixinActivityDelegate>>> levels = new ArrayList<>();
        // The walk starts at the concrete class and goes upward; a class without the annotation is
        // skipped and does not end the walk.
        for (Class<?> c = activity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            WbxMixinActivityDelegate a = c.getDeclaredAnnotation(WbxMixinActivityDelegate.class);
            if (a == null) continue;
            // Inserting at index 0 puts superclass levels first. If Base lists [A, B] and Child
            // lists [C] with append true, the order is A, B, C.
            levels.add(0, Arrays.asList(a.value()));
            // A class with append false ends the walk, so the delegates its superclasses list are
            // not added.
            if (!a.append()) break;
        }
        for (List<Class<? extends MixinActivityDelegate>> level : levels) classes.addAll(level);
        // Clearing first keeps a second attach from holding two instances of the same class.
        delegates.clear();
        for (Class<? extends MixinActivityDelegate> c : classes) {
            try {
                // The class needs an accessible no-argument constructor. A class that cannot be
                // made is logged and left out, and getDelegate then returns null for it.
                MixinActivityDelegate d = c.getDeclaredConstructor().newInstance();
                d.attach(activity);
                delegates.add(d);
            } catch (ReflectiveOperationException e) {
                PLogUtil.e("cannot make delegate " + c.getName(), e);
            }
        }
        // This second walk covers every class up to Object, whatever append says, since
        // getDeclaredFields only returns the fields a class declares itself.
        for (Class<?> c = activity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                InjectDelegate a = f.getAnnotation(InjectDelegate.class);
                if (a == null) continue;
                try {
                    f.setAccessible(true);
                    // Injection runs after all delegates exist. A field whose type has no delegate
                    // in the list is set to null.
                    f.set(activity, getDelegate(a.value()));
                } catch (IllegalAccessException e) {
                    PLogUtil.e("cannot inject " + f.getName(), e);
                }
            }
        }
    }

    /** The first delegate that is a delegateClazz, or null. */
    public <T> T getDelegate(Class<T> delegateClazz) {
        for (MixinActivityDelegate d : delegates) {
            // isInstance also matches subtypes, so asking for an interface returns the first
            // delegate in list order that implements it.
            if (delegateClazz.isInstance(d)) return delegateClazz.cast(d);
        }
        // The exception is only logged, for its stack trace, and never thrown; callers must handle
        // the null result.
        PLogUtil.e("", new NotFoundDelegateException("Not found " + delegateClazz.getName()));
        return null;
    }

    public void onActivityCreated(Activity a, Bundle b) {
        // Like every forwarder below, this calls the delegates in the order attach built,
        // base-class levels first.
        for (MixinActivityDelegate d : delegates) d.onActivityCreated(a, b);
    }

    public void onActivityInitView(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityInitView(a);
    }

    public void onActivityInitViewData(Activity a, Bundle b) {
        for (MixinActivityDelegate d : delegates) d.onActivityInitViewData(a, b);
    }

    public void onActivityStarted(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityStarted(a);
    }

    public void onActivityResumed(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityResumed(a);
    }

    public void onActivityPaused(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityPaused(a);
    }

    public void onActivityStopped(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityStopped(a);
    }

    public void onActivityDestroyed(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityDestroyed(a);
    }

    public void onActivityFinish(Activity a) {
        for (MixinActivityDelegate d : delegates) d.onActivityFinish(a);
    }

    public void onActivitySaveInstanceState(Activity a, Bundle b) {
        for (MixinActivityDelegate d : delegates) d.onActivitySaveInstanceState(a, b);
    }

    public void onActivityRestoreInstanceState(Activity a, Bundle b) {
        for (MixinActivityDelegate d : delegates) d.onActivityRestoreInstanceState(a, b);
    }

    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        for (MixinActivityDelegate d : delegates) d.onActivityResult(a, requestCode, resultCode, data);
    }

    public void onActivityNewIntent(Activity a, Intent intent) {
        for (MixinActivityDelegate d : delegates) d.onActivityNewIntent(a, intent);
    }

    public void onActivityOverridePendingTransition(Activity a, int enterAnim, int exitAnim) {
        for (MixinActivityDelegate d : delegates) d.onActivityOverridePendingTransition(a, enterAnim, exitAnim);
    }
}
