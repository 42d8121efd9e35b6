/*
 * Verifies the bound phone number with an SMS code, plus the card's expiry date and security code
 * when the current payment has CVV binding set. Three text watchers push each edit to the
 * phone-number presenter and recompute whether submit is enabled; they and the click listener are
 * attached in onResume and detached in onPause. Clicks are routed by view: the fetch button and
 * the submit button pick an HTTP call by the evoke's check-password type and bind-card status, and
 * the two tip icons open an explanation dialog. A second injected presenter runs the SMS cooldown,
 * whose ticks reach onRefreshSmsCodeCoolTime and drive the fetch button's text and enabled state.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.kernel.biz.bo.BindCardStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatDateByCreditCard;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;

import java.util.Locale;

@ScanField
@InjectPresenter({
        AuthPhoneNumberPresenter.class,
        SmsAuthCodeCoolTimePresenter.class,
})
public class AuthPhoneNumberActivity extends WbxBizBaseAppCompatActivity implements AuthPhoneNumberApi, ViewX.OnClickRestrictedListener {

    //验证手机对应的9个变量
    private TextView mMobileTv;
    private TextView mCreditCardTv;
    private RelativeLayout mCreditCardEffectiveDateRl;
    private RelativeLayout mCreditCardSecurityCodeRl;
    private ClearEditTextView mSmsCodeEdit;
    private ClearEditTextView mCreditCardEffectiveDateEdit;
    private ClearEditTextView mCreditCardSecurityCodeEdit;
    private Button mFetchSmsCodeBtn;
    private Button mSubmitBtn;

    // The two tip icons open explanation dialogs for the expiry date and the security code.
    private ImageView mCreditCardEffectiveDateTipBtn;
    private ImageView mCreditCardSecurityCodeTipBtn;

    // Presenter for the SMS fetch and submit HTTP calls; it also receives every typed value.
    @InjectPresenterFiled
    private AuthPhoneNumberPresenterApi mAuthPhoneNumberPresenterApi;
    // Cooldown presenter; onInitViewData queries and disposes its timer.
    @InjectPresenterFiled
    private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;
    // The enabled check reads the edit views directly, not the presenter, so it does not depend on
    // setSmsCode having run first.
    private final TextWatcherAdapter mSmsCodeEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenterApi.setSmsCode(s);
        }
    };
    private final TextWatcherAdapter mCreditCardEffectiveDateEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenterApi.setCreditCardEffectiveDate(s);
        }
    };
    private final TextWatcherAdapter mCreditCardSecurityCodeEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenterApi.setCreditCardSecurityCode(s);
        }
    };

    //显示对话框
    private void showTipDialog(String title, String tip, int id) {
        // setContentView comes after show() so the custom layout replaces the content AlertDialog
        // installs when first shown; the views are then found on the window, not the activity.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.WbxSdkBottomAnimDialogStyle);
        window.setGravity(Gravity.CENTER);
        window.setContentView(View.inflate(this, R.layout.wbx_sdk_dialog_credit_cvv_tip, null));
        // Back and outside touches cannot close it, so dialog_btn, which dismisses, is the only
        // way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView dialogTitle = window.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        TextView dialogTip = window.findViewById(R.id.dialog_tip);
        dialogTip.setText(tip);
        ImageView dialogImg = window.findViewById(R.id.dialog_img);
        dialogImg.setImageResource(id);
        Button dialogBtn = window.findViewById(R.id.dialog_btn);
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable((TextView) window.findViewById(R.id.dialog_btn), true);
        dialogBtn.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void checkSubmitBtnEnableState() {
        //验证绑卡情况
        boolean currentPayment = getWbxBundle().getEvoke().getPlusBO().getCurrentPaymentBO().isBindCardCvv();
        // Because && binds tighter than ||, this reads SMS non-empty && (!cvv || (date non-empty
        // && code non-empty)); with CVV required, SMS "123456", a date and an empty security code
        // give false.
        boolean enabled
                = !TextUtils.isEmpty(mSmsCodeEdit.getText())
                && (!currentPayment || !TextUtils.isEmpty(mCreditCardEffectiveDateEdit.getText())
                && !TextUtils.isEmpty(mCreditCardSecurityCodeEdit.getText()));
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, enabled);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_authentication_phone;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWbxController().prevBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        if(!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        if (v == mFetchSmsCodeBtn) {
            // Only BIND_BANK_CARD uses the new-card SMS request; every other type uses the
            // already-bound one.
            if(getWbxBundle().getEvoke().getCheckPwdType() == CheckPasswordType.BIND_BANK_CARD) {
                mAuthPhoneNumberPresenterApi.onHttpFetchSmsCodeForNewBankCardBind();
            } else {
                mAuthPhoneNumberPresenterApi.onHttpFetchSmsCodeForAlreadyBoundBankCard();
            }
        } else if (v == mSubmitBtn) {
            EvokeBO evoke = getWbxBundle().getEvoke();
            CheckPasswordType checkPwdType = evoke.getCheckPwdType();
            BindCardStatus status = evoke.getPlusBO().getCurrentPaymentBO().getBindCardStatus();
            // New-card submit for BIND_BANK_CARD, or for FORGET_PAYMENT_PASSWORD with an UNBIND
            // card; forget-password with any other status submits for the bound card; any other
            // type only shows a long toast naming the type's description.
            if (CheckPasswordType.BIND_BANK_CARD == checkPwdType || (checkPwdType == CheckPasswordType.FORGET_PAYMENT_PASSWORD && status == BindCardStatus.UNBIND)) {
                mAuthPhoneNumberPresenterApi.onHttpSubmitNewBankCardBind();
            } else if(checkPwdType == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                mAuthPhoneNumberPresenterApi.onHttpSubmitAlreadyBoundBankCard();
            } else {
                AndroidX.showToast(this, String.format(Locale.CHINA, "身份认证不支持%s", checkPwdType.getDesc()), Toast.LENGTH_LONG);
            }
        }
        //有效期提示框
        else if (v == mCreditCardEffectiveDateTipBtn) {
            String title = getString(R.string.wbx_sdk_validity_statement);
            String tip = getString(R.string.wbx_sdk_validity_statement_tip);
            int id = R.drawable.wbx_sdk_bg_dialog_period_of_validity_tip;
            showTipDialog(title, tip, id);
        }
        //安全码提示框
        else if (v == mCreditCardSecurityCodeTipBtn) {
            String title = getString(R.string.wbx_sdk_safety_code_description);
            String tip = getString(R.string.wbx_sdk_safety_code_description_tip);
            int id = R.drawable.wbx_sdk_bg_dialog_security_code_tip;
            showTipDialog(title, tip, id);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mMobileTv = findViewById(R.id.mobile);
        mCreditCardTv = findViewById(R.id.tv_credit_card);
        mCreditCardEffectiveDateRl = findViewById(R.id.layout_period_of_validity);
        mCreditCardSecurityCodeRl = findViewById(R.id.layout_security_code);
        mSmsCodeEdit = findViewById(R.id.webox_edit_authentication_msg);
        mCreditCardEffectiveDateEdit = findViewById(R.id.webox_edit_authentication_period_of_validity);
        mCreditCardSecurityCodeEdit = findViewById(R.id.webox_edit_authentication_security_code);
        mFetchSmsCodeBtn = findViewById(R.id.fetchSmsCode);
        mSubmitBtn = findViewById(R.id.webox_btn_authentication_next);
        mCreditCardEffectiveDateTipBtn = findViewById(R.id.ic_period_of_validity_tip);
        mCreditCardSecurityCodeTipBtn = findViewById(R.id.ic_security_code_tip);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_verify_phone_number);

        EvokeBO evoke = getWbxBundle().getEvoke();
        String phone = evoke.getPlusBO().getCurrentPaymentBO().getBindCardPhone();

        // Masked only when longer than 4 characters: "13812345678" shows as "138****5678"; an
        // empty or shorter number leaves the text from the layout.
        if (!TextUtils.isEmpty(phone) && phone.length() > 4) {
            // 格式如：123****4567
            int length = phone.length();
            mMobileTv.setText(new StringBuilder()
                    .append(getString(R.string.wbx_sdk_accept_sms_code))
                    .append(":")
                    .append(phone.substring(0, 3))
                    .append("****")
                    .append(phone.substring(length - 4))
            );
        }

        CheckPasswordType checkPwdType = evoke.getCheckPwdType();

        // 新绑银行卡，或忘记支付密码且卡未绑定时
        if (checkPwdType == CheckPasswordType.BIND_BANK_CARD
                || (checkPwdType == CheckPasswordType.FORGET_PAYMENT_PASSWORD)
                && evoke.getPlusBO().getCurrentPaymentBO().getBindCardStatus() == BindCardStatus.UNBIND) {
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthPhoneNumberPresenterApi.startSmsCodeCoolTimer();
        } else if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
            mAuthPhoneNumberPresenterApi.startSmsCodeCoolTimer();
        }

        // The same CVV flag drives checkSubmitBtnEnableState, so hidden card fields never block
        // submit; the date formatter is installed only when the fields are shown.
        if (evoke.getPlusBO().getCurrentPaymentBO().isBindCardCvv()) {
            // 绑卡时验证
            ViewX.visible(mCreditCardTv, mCreditCardEffectiveDateRl, mCreditCardSecurityCodeRl);
            mCreditCardEffectiveDateEdit.setFilters(new InputFilter[]{new FormatDateByCreditCard(mCreditCardEffectiveDateEdit)});
        } else {
            ViewX.gone(mCreditCardTv, mCreditCardEffectiveDateRl, mCreditCardSecurityCodeRl);
        }

        // Computes the initial button state, since the watchers are not attached until onResume.
        checkSubmitBtnEnableState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed while paused so no edits reach the presenter; onResume adds the same instances
        // back, keeping one of each attached.
        mSmsCodeEdit.removeTextChangedListener(mSmsCodeEditWatcher);
        mCreditCardEffectiveDateEdit.removeTextChangedListener(mCreditCardEffectiveDateEditWatcher);
        mCreditCardSecurityCodeEdit.removeTextChangedListener(mCreditCardSecurityCodeEditWatcher);
        ViewX.setOnClickRestrictedListener(null, mFetchSmsCodeBtn, mSubmitBtn, mCreditCardEffectiveDateTipBtn, mCreditCardSecurityCodeTipBtn);
    }

    @Override
    public void onRefreshSmsCodeCoolTime(boolean isIdle, int countDownSeconds) {
        // The tick may arrive off the main thread, so the update is posted through the UI handler.
        // The button is enabled when idle or when the countdown is negative, and then reads "send
        // again"; otherwise it is disabled and shows the seconds, e.g. 42 gives "42s".
        AndroidX.runOnUiThread(getUIHandler(), () -> {
            mFetchSmsCodeBtn.setEnabled(isIdle || countDownSeconds < 0);
            if(isIdle || countDownSeconds < 0) {
                mFetchSmsCodeBtn.setText(R.string.wbx_sdk_send_kaptcha_again);
            } else {
                mFetchSmsCodeBtn.setText(String.format(Locale.CHINA, "%ds", countDownSeconds));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mSmsCodeEdit.addTextChangedListener(mSmsCodeEditWatcher);
        mCreditCardEffectiveDateEdit.addTextChangedListener(mCreditCardEffectiveDateEditWatcher);
        mCreditCardSecurityCodeEdit.addTextChangedListener(mCreditCardSecurityCodeEditWatcher);
        // The same four views detached in onPause; clicks on them only count while the activity is
        // resumed.
        ViewX.setOnClickRestrictedListener(this, mFetchSmsCodeBtn, mSubmitBtn, mCreditCardEffectiveDateTipBtn, mCreditCardSecurityCodeTipBtn);
    }
}
