package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

/**
 * The wallet server sends an SMS code to the owner's phone; the owner's ID number and that code
 * install the wallet's certificate.
 */
public class AuthenticationPresenter extends AbstractWbxPresenter<AuthenticationApi> implements AuthenticationPresenterApi {
    private String identificationNumber = "";
    private String smsCode = "";

    @Override
    public void setIdentificationNumber(Editable number) {
        identificationNumber = number.toString().replace(" ", "");
    }

    @Override
    public void setSmsVersionCode(Editable code) {
        smsCode = code.toString();
    }

    @Override
    public void startSmsCodeCoolTimer() {
        ((WbxBaseAppCompatActivity) getContext()).getPresenterAPI(SmsAuthCodeCoolTimePresenterApi.class).startTimer();
    }

    @Override
    public void onHttpFetchSmsCode() {
        AuthenticationApi view = mViewAPI;
        getWePayApi().sendCertSms(view.getWbxBundle().getEvoke(), ok -> {
        }, view.getWbxFailureHandler()::handleFailure);
    }

    @Override
    public void onHttpInstallCert() {
        AuthenticationApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().installCert(view.getWbxBundle().getEvoke(), identificationNumber, smsCode, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            view.onInstallCertSuccessfulDialog();
        }, view.getWbxFailureHandler()::handleFailure);
    }
}
