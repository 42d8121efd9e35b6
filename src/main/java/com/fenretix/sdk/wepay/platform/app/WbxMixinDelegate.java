package com.fenretix.sdk.wepay.platform.app;

/** A screen made of mixin delegates. */
public interface WbxMixinDelegate {
    <T> T getDelegate(Class<T> delegateClazz);
}
