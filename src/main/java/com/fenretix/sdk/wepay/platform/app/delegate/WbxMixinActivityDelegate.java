package com.fenretix.sdk.wepay.platform.app.delegate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The delegate implementations mixed into an activity. Without append the list replaces the one
 * inherited from the super classes; with append it is added to it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WbxMixinActivityDelegate {
    Class<? extends MixinActivityDelegate>[] value();

    boolean append() default false;
}
