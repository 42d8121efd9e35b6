package com.jallalia.lib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jallalia.lib.framework.presenter.XPresenter;
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter;

/**
 * A fragment with a presenter: the class named by @RequiresPresenter is created with the fragment
 * and holds it as its view until onDestroy.
 */
public abstract class BaseMVPFragment<P extends XPresenter> extends BaseFragment {

    private P presenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        presenter.dropView();
        super.onDestroy();
    }
}
