/*
 * Shows the password-free payment agreement as a web dialog. The factory builds it with a cancel
 * button and a submit button, each labelled from string resources and wired to the caller's
 * two-argument listener. The overrides give the base web-auth fragment its title, the agreement
 * URI read from the current environment, and the checkbox hint.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.platform.app.impl.WbxWebAuthDialogFragment;
import com.fenretix.utils.function.Consumer1;

/**
 * 功能描述：
 * 面容支付协议的dialog
 */
public class AuthFreePasswordWebDialog extends WbxWebAuthDialogFragment {


    public static DialogFragment getInstance(
            Context context,
            Consumer1<DialogFragment, Boolean> submitListener,
            Consumer1<DialogFragment, Boolean> cancelListener) {
        WbxWebAuthDialogFragment fragment = new AuthFreePasswordWebDialog();
        // Labels are read through the passed Context rather than the fragment, because a fragment
        // that has just been constructed is not attached yet and cannot resolve resources.
        fragment.setCancelListener(context.getString(
                        R.string.wbx_sdk_tip_let_me_think_again), cancelListener)
                .setSubmitListener(context.getString(
                        R.string.wbx_sdk_tip_agree_to_open), submitListener);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.wbx_sdk_title_tip_pwd_free_auth_description);
    }

    @Override
    public Uri getUri() {
        return Uri.parse(WbxSdkConstants.INSTANCE.getEnvironment()
                .getFreePasswordAgreementUrl());
    }

    @Override
    public String getCheckboxHint() {
        // Unlike the factory, this method and getTitle resolve strings through the fragment
        // itself, so they only work once the fragment is attached to a host.
        return getResources().getString(R.string.wbx_sdk_tip_no_reminder_for_30_days);
    }
}
