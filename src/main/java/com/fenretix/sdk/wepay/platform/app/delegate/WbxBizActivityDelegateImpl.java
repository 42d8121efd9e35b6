/*
 * Finds the evoke through the bundle delegate on the same activity and posts its auth type, the
 * status and the message to EvokeResultMonitor. Without an evoke it logs an error, unless
 * allowNullCallback has been called.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.widget.TextView;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;
import com.fenretix.sdk.wepay.utlis.PLogUtil;

/** Tells the evoke listeners the result, under the business the app evoked. */
public class WbxBizActivityDelegateImpl implements WbxBizActivityDelegate {
    private Activity activity;
    private boolean allowNullCallback;

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(Status status, String msg) {
        // The cast requires the activity to be a WbxBaseAppCompatActivity. getDelegate may return
        // null when no bundle delegate was mixed in, and that counts as having no evoke.
        WbxBundleActivityDelegate bundle = ((WbxBaseAppCompatActivity) activity).getDelegate(WbxBundleActivityDelegate.class);
        EvokeBO evoke = bundle != null ? bundle.getEvoke() : null;
        if (evoke == null) {
            if (!allowNullCallback) PLogUtil.e("no evoke to tell " + status + " " + msg);
            return;
        }
        // A null message is posted as an empty string.
        EvokeResultMonitor.getInstance().post(evoke.getAuthType(), status, msg == null ? "" : msg);
    }

    @Override
    public void allowNullCallback() {
        allowNullCallback = true;
    }

    /** A disabled button is dimmed. */
    @Override
    public void setButtonWidgetDecorationByEnable(TextView button, boolean enable) {
        button.setEnabled(enable);
        button.setAlpha(enable ? 1f : 0.5f);
    }
}
