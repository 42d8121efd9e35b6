package com.fenretix.sdk.wepay.platform.app.delegate;

import android.widget.TextView;

import com.fenretix.sdk.wepay.interfaces.Status;

/** Reports how the business went to the app, and dresses the screen's buttons. */
public interface WbxBizActivityDelegate extends MixinActivityDelegate {
    void onCallback(Status status, String msg);

    /** The screen may run without an evoke to tell (a page opened on its own); no error is logged then. */
    void allowNullCallback();

    void setButtonWidgetDecorationByEnable(TextView button, boolean enable);
}
