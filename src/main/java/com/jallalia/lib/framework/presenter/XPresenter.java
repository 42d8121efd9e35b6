package com.jallalia.lib.framework.presenter;

import android.os.Bundle;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The logic half of a screen: it holds the screen's view while the screen lives.
 * The MVP activity creates it from @RequiresPresenter, hands it the view, then calls onCreate,
 * and at the end onDestroy and dropView.
 * Java, so that Kotlin subclasses can read mView both as nullable and as not-null.
 */
public class XPresenter<V> {

    public V mView;

    /** The requests this presenter made: disposed of when the screen ends. */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public void addSubscribe(Disposable subscription) {
        subscriptions.add(subscription);
    }

    public void takeView(V view) {
        mView = view;
    }

    public void dropView() {
        subscriptions.clear();
        mView = null;
    }

    public void onCreate(@Nullable Bundle savedState) {
    }

    public void onDestroy() {
    }

    /** takeView for a screen that made its presenter itself. */
    public void attachView(V view) {
        takeView(view);
    }

    /** onCreate for a screen that made its presenter itself. */
    public void onCreated() {
        onCreate(null);
    }
}
