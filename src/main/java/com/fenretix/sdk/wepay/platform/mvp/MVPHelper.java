/*
 * Builds presenters for a view and wires them to it. attach first walks the view's class chain,
 * creating each presenter listed in @InjectPresenter with its no-argument constructor, attaching
 * the view and collecting it. Only then does a second walk fill the @InjectPresenterFiled fields
 * by type, so every presenter exists before any injection. onCreate and detach forward the
 * lifecycle to the collected presenters, and detach empties the list.
 */
package com.fenretix.sdk.wepay.platform.mvp;

import android.os.Bundle;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.utlis.PLogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the presenters a view names (@InjectPresenter, on its class or a super class), gives them
 * the view, and sets the view's @InjectPresenterFiled fields to the presenter of the field's type.
 */
public class MVPHelper {
    private final List<AbstractWbxPresenter<?>> presenters = new ArrayList<>();

    public void attach(Object view) {
        for (Class<?> c = view.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            InjectPresenter a = c.getDeclaredAnnotation(InjectPresenter.class);
            if (a == null) continue;
            for (Class<?> p : a.value()) {
                try {
                    // A presenter that fails to construct is logged and skipped, so fields of its
                    // type later get null.
                    AbstractWbxPresenter<?> presenter = (AbstractWbxPresenter<?>) p.getDeclaredConstructor().newInstance();
                    presenter.attachView(view);
                    presenters.add(presenter);
                } catch (ReflectiveOperationException e) {
                    PLogUtil.e("cannot make presenter " + p.getName(), e);
                }
            }
        }
        for (Class<?> c = view.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(InjectPresenterFiled.class)) continue;
                // Matching is by assignability. A field typed as an interface gets the first
                // presenter implementing it, subclass annotations being collected first; with no
                // match the field is set to null.
                Object presenter = getPresenterAPI(f.getType());
                try {
                    f.setAccessible(true);
                    f.set(view, presenter);
                } catch (IllegalAccessException e) {
                    PLogUtil.e("cannot inject " + f.getName(), e);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (AbstractWbxPresenter<?> p : presenters) p.onCreate(savedInstanceState);
    }

    public void detach() {
        for (AbstractWbxPresenter<?> p : presenters) p.onDestroy();
        presenters.clear();
    }

    /** The presenter that is an apiClazz, or null. */
    public <T> T getPresenterAPI(Class<T> apiClazz) {
        for (AbstractWbxPresenter<?> p : presenters) {
            // The first match wins: with two presenters of the same API, the one collected earlier
            // is returned.
            if (apiClazz.isInstance(p)) return apiClazz.cast(p);
        }
        return null;
    }
}
