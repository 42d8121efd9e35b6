package com.fenretix.sdk.wepay.platform.app.delegate;

import android.widget.TextView;

import com.fenretix.sdk.wepay.interfaces.Status;

/** Reports how the business went to the app, and dresses the screen's buttons. */
public interface WbxBizActivityDelegate extends MixinActivityDelegate {
    void onCallback(Status status, String msg);

    void setButtonWidgetDecorationByEnable(TextView button, boolean enable);
}
