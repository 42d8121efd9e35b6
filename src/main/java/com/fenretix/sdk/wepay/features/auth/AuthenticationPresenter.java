/*
 * Collects the identity card number and the SMS code, asks the server to send the code, and
 * installs the certificate with both plus the device model. On success it stores the returned
 * certId in KeyStorage and then shows the success dialog.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.os.Build;
import android.text.Editable;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

/** The wallet server checks the owner's identity card number and the SMS code it sent; this device then holds the certificate it answers. */
public class AuthenticationPresenter extends AbstractWbxPresenter<AuthenticationApi> implements AuthenticationPresenterApi {
    private String idCardNo = "";
    private String smsCode = "";

    @Override
    public void setIdentificationNumber(Editable number) {
        // Spaces are removed, so "1234 5678" is sent as "12345678".
        idCardNo = number.toString().replace(" ", "");
    }

    @Override
    public void setSmsVersionCode(Editable code) {
        smsCode = code.toString();
    }

    /**
     * The context must be a WbxBaseAppCompatActivity that has a presenter for
     * SmsAuthCodeCoolTimePresenterApi.
     */
    @Override
    public void startSmsCodeCoolTimer() {
        ((WbxBaseAppCompatActivity) getContext()).getPresenterAPI(SmsAuthCodeCoolTimePresenterApi.class).startTimer();
    }

    @Override
    public void onHttpFetchSmsCode() {
        AuthenticationApi view = mViewAPI;
        getWePayApi().sendCertSms(view.getWbxBundle().getEvoke(), ok -> {
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    @Override
    public void onHttpInstallCert() {
        AuthenticationApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().installCert(view.getWbxBundle().getEvoke(), idCardNo, smsCode, Build.MODEL, certId -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // The answer is read as an object with a string member certId. It is stored before the
            // dialog shows.
            KeyStorage.getInstance().setCertId(certId.get("certId").getAsString());
            view.onInstallCertSuccessfulDialog();
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }
}
