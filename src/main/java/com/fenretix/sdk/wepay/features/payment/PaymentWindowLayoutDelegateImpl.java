/*
 * Drives the checkout counter's payment window: the label of what pays, the password field and
 * keyboard or the confirm button, and the button that switches between password and face. attach
 * must run first, since the cast activity gives the bundle and its evoke code. onActivityInitView
 * then finds the views, and only after it may setCheckoutCounterPresenterApi tie the keyboard's
 * input to the presenter's in-flight check. leave records whether the window has gone.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.fenretix.utils.function.Blocker;

/**
 * The payment window of the checkout counter. Its comings and goings are shown at once: start
 * runs, the window shows or hides, end runs.
 */
public class PaymentWindowLayoutDelegateImpl implements PaymentWindowLayoutDelegate {
    private WbxBizBaseAppCompatActivity activity;
    private View window;
    private TextView methodLabel;
    private EhkPasswordEditText passwordEdit;
    private WbxNumberKeyboard keyboard;
    private Button submitBtn;
    private TextView switchModeBtn;
    private boolean leave;

    @Override
    public void attach(Activity activity) {
        // The activity must be a WbxBizBaseAppCompatActivity, or this cast throws.
        this.activity = (WbxBizBaseAppCompatActivity) activity;
    }

    @Override
    public void onActivityInitView(Activity a) {
        window = a.findViewById(R.id.payment_window_layout);
        methodLabel = a.findViewById(R.id.payment_method_tv);
        passwordEdit = a.findViewById(R.id.passwordEdit);
        keyboard = a.findViewById(R.id.keyboardView);
        submitBtn = a.findViewById(R.id.submitBtn);
        switchModeBtn = a.findViewById(R.id.switchPaymentModeBtn);
    }

    @Override
    public void onActivityInitViewData(Activity a, Bundle savedInstanceState) {
        ((TextView) a.findViewById(R.id.payment_title_tv)).setText(activity.getWbxBundle().getEvokeCode().getLabel());
        keyboard.setSecret(KeyStorage.getInstance().getWallet().getWalletId());
    }

    @Override
    public void setCheckoutCounterPresenterApi(CheckoutCounterPresenterApi presenterApi) {
        // The presenter's check is passed as a function rather than a value, so its answer can
        // change after this call.
        keyboard.setAllowInput(presenterApi::checkPreCheckoutCounterConfirm);
    }

    @Override
    public boolean isWindowLayoutLeave() {
        return leave;
    }

    @Override
    public void setStillness(boolean stillness) {
        window.setEnabled(!stillness);
        window.setClickable(stillness);
    }

    @Override
    public void postUpdatePaymentMethodLabel(CardBean card) {
        // null shows the hint asking the payer to pick a way to pay.
        if (card != null) methodLabel.setText(card.getLabelName());
        else methodLabel.setText(R.string.wbx_sdk_text_please_select_mode_of_payment_hint);
    }

    @Override
    public void postVisibleLayoutByPayAuthType(PayAuthTypeBizProxy payMode, Blocker after) {
        // Password mode is tested on the server-standard form of the mode, while the face label
        // below compares the mode itself.
        boolean password = payMode.toWbxHttpServerStandardEnum() == PayAuthTypeBizProxy.PAY_PASSWORD;
        // The field is emptied on every call, so a refusal redrawn by the presenter starts with an
        // empty password.
        passwordEdit.setText("");
        passwordEdit.setVisibility(password ? View.VISIBLE : View.GONE);
        keyboard.setVisibility(password ? View.VISIBLE : View.GONE);
        submitBtn.setVisibility(password ? View.GONE : View.VISIBLE);
        // For example FACE_SCAN: no field or keyboard, the button visible and labelled to pay by
        // face; any other non-password mode gets a plain confirm label.
        submitBtn.setText(payMode == PayAuthTypeBizProxy.FACE_SCAN ? R.string.wbx_sdk_pay_by_face : R.string.wbx_sdk_confirm);
        // only a password check may switch between the password and the face
        boolean switchable = activity.getWbxBundle().getEvokeCode() == EvokeCode.VALIDATE_PASSWORD;
        switchModeBtn.setVisibility(switchable ? View.VISIBLE : View.GONE);
        // The switch label offers the other way: pay by face while in password mode, pay by
        // password otherwise.
        switchModeBtn.setText(password ? R.string.wbx_sdk_pay_by_face : R.string.wbx_sdk_pay_by_password);
        if (after != null) after.block();
    }

    @Override
    public void onPrimaryClipChanged() {
        passwordEdit.setCursorVisible(false);
    }

    @Override
    public void startPasswordKeyboardShowAnimate() {
        keyboard.showKeyboard();
    }

    @Override
    public void startPasswordKeyboardHideAnimate() {
        keyboard.setVisibility(View.GONE);
    }

    @Override
    public void startWindowLayoutEnterPageAnimate(Blocker start, Blocker end) {
        if (start != null) start.block();
        window.setVisibility(View.VISIBLE);
        // Reset here so isWindowLayoutLeave turns false once the window is back.
        leave = false;
        if (end != null) end.block();
    }

    @Override
    public void startWindowLayoutLeavePageAnimate(boolean hide, Blocker start, Blocker end) {
        if (start != null) start.block();
        if (hide) window.setVisibility(View.GONE);
        // Set even when hide is false: the window then stays visible yet counts as left.
        leave = true;
        if (end != null) end.block();
    }
}
