package com.fenretix.sdk.wepay.platform.app.delegate;

/** The see-through window of a dialog-style screen. */
public interface WbxInvisibleActivityDelegate extends MixinActivityDelegate {
}
