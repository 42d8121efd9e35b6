package com.jallalia.lib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jallalia.lib.framework.presenter.XPresenter;
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter;

/**
 * A screen with a presenter: the class named by @RequiresPresenter is created before the layout
 * is set, and holds this screen as its view until onDestroy.
 * Order: initViewBefore, layout, initUI, initViewClick, initEventAndData.
 */
public abstract class BaseMVPActivity<P extends XPresenter> extends BaseActivity {

    private P presenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RequiresPresenter requires = getClass().getAnnotation(RequiresPresenter.class);
        if (requires == null) {
            throw new IllegalStateException(getClass().getName() + " has no @RequiresPresenter");
        }
        try {
            presenter = (P) requires.value().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + requires.value().getName(), e);
        }
        presenter.takeView(this);
        presenter.onCreate(savedInstanceState);
        initViewBefore();
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    /** Before the layout is set: window flags. */
    protected void initViewBefore() {
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        presenter.dropView();
        super.onDestroy();
    }
}
