/*
 * Drives a certificate-install screen where the user enters an ID number and an SMS verification
 * code, passing each edit to the authentication presenter and enabling submit only when both
 * fields have text. Text watchers and click handling are attached in onResume and removed in
 * onPause, so edits and taps only reach the presenters while the screen is resumed. The SMS
 * cooldown is restarted from scratch when the certificate status is INSTALL, and otherwise only
 * resumed if the cooldown presenter still reports it is cooling. The AuthenticationApi callbacks
 * update the resend button's countdown and show a success dialog whose confirm action depends on
 * the certificate status.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.UserBO;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatNumberByIdentificationNumber;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;

import java.util.Locale;

@SuppressWarnings({"all"})
@ScanField
@InjectPresenter({
        AuthenticationPresenter.class,
        SmsAuthCodeCoolTimePresenter.class
})
public class AuthenticationActivity extends WbxBizBaseAppCompatActivity implements AuthenticationApi, ViewX.OnClickRestrictedListener {

    /**
     * Presenter
     */
    @InjectPresenterFiled
    private AuthenticationPresenterApi mAuthenticationPresenterApi;

    // Neither presenter field is assigned in this class; both rely on the injection annotations
    // and must be populated before onInitViewData runs, or the timer calls there throw.
    @InjectPresenterFiled
    private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;

    /*
     * View
     */
    private ClearEditTextView mIdentificationNumberEdit;
    private ClearEditTextView mSmsVerificationCodeEdit;
    private TextView mMobilePhoneNumberTv;
    private Button mFetchSmsCodeBtn;
    private Button mSubmitBtn;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_authentication;
    }

    @Override
    public void onInitView() {
        super.onInitView();

        mIdentificationNumberEdit = (ClearEditTextView) findViewById(R.id.webox_edit_authentication_num);
        mSmsVerificationCodeEdit = (ClearEditTextView) findViewById(R.id.webox_edit_authentication_msgCode);
        mMobilePhoneNumberTv = (TextView) findViewById(R.id.mobile);
        mFetchSmsCodeBtn = (Button) findViewById(R.id.webox_btn_authentication_send);
        mSubmitBtn = (Button) findViewById(R.id.webox_btn_authentication_install);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_page_label_for_authentication);

        // setFilters replaces the whole filter array, so any filters declared in the layout for
        // this field are dropped in favour of the ID-number formatter.
        mIdentificationNumberEdit.setFilters(new InputFilter[]{
                new FormatNumberByIdentificationNumber(mIdentificationNumberEdit)
        });

        mFetchSmsCodeBtn.setText(R.string.wbx_sdk_fetch_sms_code);

        // The evoke, its plus BO and its user BO are all dereferenced without checks, so a missing
        // one fails screen initialisation.
        EvokeBO evoke = getWbxBundle().getEvoke();

        UserBO userBO = evoke.getPlusBO().getUserBO();

        mMobilePhoneNumberTv.setText(new StringBuilder()
                .append(getString(R.string.wbx_sdk_accept_sms_code)).append(":").append(userBO.getMobileDesc())
        );

        mIdentificationNumberEdit.setHint(new StringBuilder()
                .append(getString(R.string.wbx_sdk_enter_hint))
                .append(userBO.getRealName())
                .append(getString(R.string.wbx_sdk_of_hint))
                .append(getString(R.string.wbx_sdk_id_number_hint))
        );

        // Sets the initial submit state here because the watchers that normally keep it current
        // are only attached later, in onResume.
        checkSubmitBtnEnableState();

        // For INSTALL the old timer is disposed before starting so the countdown restarts from its
        // beginning; otherwise a cooldown still running from an earlier visit is picked up again
        // so the button does not become usable early.
        if (evoke.getCertStatus() == CertStatus.INSTALL) {
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
        } else {
            if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
                mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mIdentificationNumberEdit.removeTextChangedListener(mIdentificationNumberEditWatcher);
        mSmsVerificationCodeEdit.removeTextChangedListener(mSmsVerificationCodeEditWatcher);
        ViewX.setOnClickRestrictedListener(null, mFetchSmsCodeBtn, mSubmitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();

        mIdentificationNumberEdit.addTextChangedListener(mIdentificationNumberEditWatcher);
        mSmsVerificationCodeEdit.addTextChangedListener(mSmsVerificationCodeEditWatcher);
        ViewX.setOnClickRestrictedListener(AuthenticationActivity.this, mFetchSmsCodeBtn, mSubmitBtn);

    }

    // Created at construction, so the same instance is available for the add in onResume and the
    // remove in onPause.
    private final TextWatcherAdapter mIdentificationNumberEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            // The button state is refreshed before the presenter gets the new text; both run on
            // every edit, including clears.
            checkSubmitBtnEnableState();
            mAuthenticationPresenterApi.setIdentificationNumber(s);
        }
    };

    private final TextWatcherAdapter mSmsVerificationCodeEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthenticationPresenterApi.setSmsVersionCode(s);
        }
    };

    @Override
    public void onRefreshSmsCodeCoolTime(boolean disabled, int second) {
        // The body runs through the UI handler so the view updates happen on the main thread.
        // Examples: disabled=false, second=42 leaves the button disabled with "42s"; second=-1, or
        // disabled=true, enables it with the resend text.
        AndroidX.runOnUiThread(getUIHandler(), () -> {
            mFetchSmsCodeBtn.setEnabled(disabled || second < 0);

            if (disabled || second < 0) {
                mFetchSmsCodeBtn.setText(R.string.wbx_sdk_send_kaptcha_again);
            } else {
                // A fixed locale keeps the digit formatting independent of the device locale.
                mFetchSmsCodeBtn.setText(String.format(Locale.CHINA, "%ds", second));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; then an auth-item flow reports a FAIL status with
        // the cancel message and disposes the business controller, while any other flow steps back
        // to the previous business.
        super.onBackPressed();

        if (getWbxBundle().isAuthItem()) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));

            getWbxController().disposeBusinessController();
        } else {
            getWbxController().prevBusiness();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            // Clears any code typed for an earlier request; safeRun is used because getText() may
            // return null.
            ObjectX.safeRun(mSmsVerificationCodeEdit.getText(), Editable::clear);
        } else {
            if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
                mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            }
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // Every click is ignored while the support bar does not allow business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) return;

        if (v == mFetchSmsCodeBtn) {
            // The cooldown starts before the request is sent, so the button is locked immediately,
            // whatever the request's outcome.
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();

            mAuthenticationPresenterApi.onHttpFetchSmsCode();

            checkSubmitBtnEnableState();
        } else if (v == mSubmitBtn) {
            mAuthenticationPresenterApi.onHttpInstallCert();
        }
    }

    @Override
    public void onInstallCertSuccessfulDialog() {
        // Skips the dialog when the activity is already finishing, since it would be shown on a
        // closing window.
        if (!isFinishing()) {
            Alert2ChooseDialog alert2ChooseDialog = new Alert2ChooseDialog();

            alert2ChooseDialog.showMessage(this,
                    getString(R.string.wbx_sdk_biz_cert_installed_successfully_hint), "",
                    getString(R.string.wbx_sdk_sure));

            // Confirm for INSTALL advances to the next business and then disposes the controller;
            // for UPDATE it returns to the previous business and finishes this screen; for any
            // other status the confirm does nothing here.
            alert2ChooseDialog.setOnConfirmClickListener(v -> {
                if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
                    getWbxController().nextBusiness();
                    getWbxController().disposeBusinessController();
                } else if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.UPDATE) {
                    getWbxController().prevBusiness(false);
                    finish();
                }
            });
        }
    }

    /**
     * 根据证件号与短信验证码是否已输入，更新提交按钮的可用状态
     */
    private void checkSubmitBtnEnableState() {
        Editable numberEditText = mIdentificationNumberEdit.getText();

        Editable msgEditText = mSmsVerificationCodeEdit.getText();

        // TextUtils.isEmpty treats both null and zero length as empty, so a field holding only
        // spaces still counts as filled.
        boolean isEnable = !TextUtils.isEmpty(numberEditText) && !TextUtils.isEmpty(msgEditText);

        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, isEnable);
    }
}
