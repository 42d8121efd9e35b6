package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.utlis.ShadowColor;

/** The see-through window of a dialog-style screen. */
public interface WbxInvisibleActivityDelegate extends MixinActivityDelegate {
    /** The shade over what lies below, set before the screen is created. */
    void setShadowColorBeginCreated(ShadowColor color);
}
