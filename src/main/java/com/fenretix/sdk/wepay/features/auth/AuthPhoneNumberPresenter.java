package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

/**
 * The wallet server checks the code it sent for the card in the evoke; a right code binds a new
 * card (or confirms a bound one) and the business moves on. A new code may be asked once the wait
 * is over.
 */
public class AuthPhoneNumberPresenter extends AbstractWbxPresenter<AuthPhoneNumberApi> implements AuthPhoneNumberPresenterApi {
    private String smsCode = "";
    private String expiry = "";
    private String cvv = "";

    @Override
    public void setSmsCode(Editable code) {
        smsCode = code.toString();
    }

    @Override
    public void setCreditCardEffectiveDate(Editable date) {
        expiry = date.toString();
    }

    @Override
    public void setCreditCardSecurityCode(Editable code) {
        cvv = code.toString();
    }

    @Override
    public void onHttpFetchSmsCodeForNewBankCardBind() {
        AuthPhoneNumberApi view = mViewAPI;
        getWePayApi().sendCardSms(view.getWbxBundle().getEvoke(), ok -> startSmsCodeCoolTimer(),
                failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    @Override
    public void onHttpFetchSmsCodeForAlreadyBoundBankCard() {
        onHttpFetchSmsCodeForNewBankCardBind();
    }

    @Override
    public void onHttpSubmitNewBankCardBind() {
        AuthPhoneNumberApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().confirmCardSms(view.getWbxBundle().getEvoke(), smsCode, expiry, cvv, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            view.getWbxController().nextBusiness();
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    @Override
    public void onHttpSubmitAlreadyBoundBankCard() {
        onHttpSubmitNewBankCardBind();
    }

    @Override
    public void startSmsCodeCoolTimer() {
        ((WbxBaseAppCompatActivity) getContext()).getPresenterAPI(SmsAuthCodeCoolTimePresenterApi.class).startTimer();
    }
}
