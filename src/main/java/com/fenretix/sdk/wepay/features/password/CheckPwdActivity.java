/*
 * Shows a payment-password prompt that verifies the user's identity. The title and prompt depend
 * on the check-password type carried in the business bundle's evoke. When the password input view
 * produces a password, the presenter checks it over HTTP, and its callback clears the input and
 * the keyboard cache. The generate callback is attached in onResume and detached in onPause, so
 * passwords are only delivered while the screen is in the foreground. Back steps the controller to
 * the previous business.
 */
package com.fenretix.sdk.wepay.features.password;

import android.os.Bundle;
import android.view.View;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.FenretixPasswordInputView;

@ScanField
@InjectPresenter(CheckPwdPresenter.class)
public class CheckPwdActivity extends WbxBizBaseAppCompatActivity implements AbstractWbxMixinDelegateViewApi, FenretixPasswordInputView.OnGeneratePasswordCallback {
    private FenretixPasswordInputView mPasswordInputView;

    @InjectPresenterFiled
    private CheckPwdPresenterApi mCheckPwdPresenterApi;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_check_pwd;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super finishes the activity, the controller steps back to the previous business
        // step instead of moving forward.
        getWbxController().prevBusiness();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mPasswordInputView = findViewById(R.id.webox_checkPwd_pwd_input);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        // The type comes from the evoke of the business bundle and decides both the screen title
        // and the prompt text below.
        CheckPasswordType checkPwdType = getWbxBundle().getEvoke().getCheckPwdType();
        // 页面标题
        String title = "";
        // Bank-card bind and unbind keep the empty title, while every other type, UNKNOWN
        // included, shows the identity-authentication title.
        if (checkPwdType != CheckPasswordType.BIND_BANK_CARD && checkPwdType != CheckPasswordType.UNBIND_BANK_CARD) {
            title = getString(R.string.wbx_sdk_title_identity_authentication);
        }
        getWbxSupportBar().getLabelTextView().setText(title);
        mPasswordInputView.setWalletId(KeyStorage.getInstance().getWallet().getWalletId());
        // 输入密码弹窗文字信息
        String hintText = checkPwdType != CheckPasswordType.UNKNOWN ?
                getString(R.string.wbx_sdk_hint_please_enter_payment_password) + ","
                        + getString(R.string.wbx_sdk_hint_verify_your_identity) : getString(R.string.wbx_sdk_hint_please_enter_payment_password);
        // 校验密码场景名称
        mPasswordInputView.setTitleText(checkPwdType.getDesc());
        // UNKNOWN shows only the enter-password prompt, and any other type adds a comma and the
        // verify-identity prompt.
        mPasswordInputView.setMessageText(hintText);
    }

    @Override
    public void onGenerate(View view, String password) {
        // The lambda is handed to the presenter. When the presenter runs it, it empties the
        // entered password and disposes the keyboard cache, so a retry starts from a blank input.
        mCheckPwdPresenterApi.onHttpCheckTradePassword(password, () -> {
            mPasswordInputView.setPassword("");
            mPasswordInputView.disposePasswordKeyboardCache();
        });
    }

    /**
     * Forbidden-attempt notifications from the input view are ignored on this screen.
     */
    @Override
    public void onInputForbiddenAttempt() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the callback here and setting it again in onResume keeps onGenerate from firing
        // while the activity is paused.
        mPasswordInputView.setOnGeneratePasswordCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPasswordInputView.setOnGeneratePasswordCallback(this);
    }
}
