package com.jallalia.lib.framework.presenter.factory;

import com.jallalia.lib.framework.presenter.XPresenter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the presenter class that an MVP screen creates for itself.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPresenter {
    Class<? extends XPresenter> value();
}
