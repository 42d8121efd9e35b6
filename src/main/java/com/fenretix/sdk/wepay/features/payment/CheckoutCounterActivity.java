/*
 * Drives a payment confirmation screen that collects a six-entry payment password, an
 * authorization code or a face scan, and lets the user pick or add a bank card or balance before
 * confirming. Clicks and keyboard events come into this activity, which rewrites the shared evoke
 * object in getWbxBundle() through copy-and-update and then hands the network work to the injected
 * presenter. Two mixin delegates, resolved lazily, own the visuals: the payment window layout and
 * the payment method drawer. Most transitions run as chained animations, and later steps go in
 * their completion callbacks. Listeners are attached only between onResume and onPause.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessDialog;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusBO;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Function1;
import com.fenretix.utils.property.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 支付密码校验|授权码扫码服务
 */
@ScanField
@WbxMixinActivityDelegate(
        append = true,
        value = {
                PaymentWindowLayoutDelegateImpl.class,
                PaymentMethodDrawerLayoutDelegateImpl.class
        }
)
@InjectPresenter(CheckoutCounterPresenter.class)
public class CheckoutCounterActivity extends WbxBizDialogBaseAppCompatActivity implements CheckoutCounterApi, ViewX.OnClickRestrictedListener, WbxNumberKeyboard.OnPasswordKeyChangeListener, PaymentMethodListAdapter.OnItemClickListener {

    // Each view field is filled by findViewById in onInitView. They are wired to onClickRestricted
    // only while the activity is resumed.
    public ViewGroup mAddCardBtn;
    /**
     * 收银台Activity关闭按钮
     */
    public ViewGroup mCloseCheckoutCounterActivityBtn;
    /**
     * 支付方式列表关闭按钮
     */
    public ImageButton mCloseBottomSelectPaymentMethodListBtn;
    /**
     * 展开支付方式列表按钮
     */
    public ViewGroup mOpenBottomSelectPaymentMethodListBtn;
    /**
     * 密码输入框
     */
    public EhkPasswordEditText mPasswordPaymentEdit;
    /**
     * 密码输入键盘
     */
    public WbxNumberKeyboard mPasswordPaymentKeyboard;
    /**
     * 根据用户支付安全策略判定，人脸支付提交
     */
    public Button mScanFacePaymentBtn;
    /**
     * 切换支付方式按钮
     */
    public TextView mSwitchPaymentModeBtn;


    // Filled by the presenter injection declared on the class. Every network call and the
    // last-used card state go through this object.
    @InjectPresenterFiled
    private CheckoutCounterPresenterApi mCheckoutCounterPresenterApi;

    /**
     * 收银台场景下选择银行卡支付时，校验是否已选定银行卡
     *
     * @return true表示校验成功
     */
    @Override
    public boolean isValidBankCard() {
        // Reads the current payment selection from the shared evoke. In the cash-counter flow,
        // bank-card mode with an empty bindCardId fails this check, shows a toast and returns
        // false. In every other flow, and in balance mode, it returns true.
        CurrentPaymentBO lastPaymentBO = getWbxBundle().getEvoke().getPlusBO().getCurrentPaymentBO();
        PaymentModel payModelEnum = lastPaymentBO.getPayType();
        if (getWbxBundle().getEvokeCode().isCashCounterBiz() // 仅限定收银台使用场景使用校验
                && payModelEnum == PaymentModel.BANK_CARD // 仅选择银行卡时候
                && TextUtils.isEmpty(lastPaymentBO.getBindCardId()) // 银行卡ID不存在时
        ) {
            AndroidX.showToast(this, R.string.wbx_sdk_text_please_select_mode_of_payment_hint);
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_payment;
    }

    // Resolved from the mixin delegates on first use, so getDelegate is not called before the
    // activity sets them up. onDestroy disposes this holder.
    private final Lazy<PaymentWindowLayoutDelegate> mCheckoutCounterWindowDelegateLazy = new Lazy<>(
            () -> (PaymentWindowLayoutDelegate) getDelegate(
                    PaymentWindowLayoutDelegate.class
            )
    );
    // Same lazy lookup for the drawer delegate that holds the payment method list adapter.
    private final Lazy<PaymentMethodDrawerLayoutDelegate> mCheckoutCounterDrawerDelegateLazy = new Lazy<>(
            () -> (PaymentMethodDrawerLayoutDelegate) getDelegate(
                    PaymentMethodDrawerLayoutDelegate.class
            )
    );

    @Override
    public PaymentWindowLayoutDelegate getPaymentWindowLayoutDelegate() {
        return mCheckoutCounterWindowDelegateLazy.getValue();
    }

    @Override
    public PaymentMethodDrawerLayoutDelegate getPaymentMethodDrawerLayoutDelegate() {
        return mCheckoutCounterDrawerDelegateLazy.getValue();
    }

    // Request code 100 is the code this class passes to goSilentLivenessPage. A call that returns
    // no data is ignored here.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: 人脸识别页面请求码
        if (100 == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            // On success, the image path from the result is posted to the presenter for face
            // payment.
            mCheckoutCounterPresenterApi.postScanFacePaymentPhoto(data.getStringExtra("IMAGE_PATH"));
        } else if (100 == requestCode && Activity.RESULT_CANCELED != resultCode && Integer.MIN_VALUE != resultCode && null != data) {
            // A result that is neither OK, CANCELED nor Integer.MIN_VALUE is treated as a failed
            // scan, and its CAUSE extra becomes the retry dialog title.
            showTryAgainScanFaceDialog(data.getStringExtra("CAUSE"), null);
        } else if (100 == requestCode && null != data && getWbxFailureHandler() != null) {
            // This branch catches the remaining results with data, such as a cancel. It stops
            // loading and brings the payment window back, which the face flow animated away before
            // launching the scan.
            getWbxFailureHandler().handlerLoading(false);
            getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes the activity directly. It hides the keyboard
        // and, if the window has left because the drawer is showing, swaps the drawer back out.
        getPaymentWindowLayoutDelegate().startPasswordKeyboardHideAnimate();
        if (getPaymentWindowLayoutDelegate().isWindowLayoutLeave()) {
            showPaymentWindowWithHidePaymentList(null);
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // In password-validation mode, the close button cancels at once with a user-cancelled
        // callback and no confirmation dialog.
        if (v == mCloseCheckoutCounterActivityBtn && getWbxBundle().getEvokeCode() == EvokeCode.VALIDATE_PASSWORD) {
            getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
            finish();
        } else if (v == mCloseCheckoutCounterActivityBtn) {
            // The keyboard is hidden only when the pay mode maps to the password type, because
            // only that layout shows it.
            if (getWbxBundle().getEvoke().getPayMode().toWbxHttpServerStandardEnum() == PayAuthTypeBizProxy.PAY_PASSWORD) {
                getPaymentWindowLayoutDelegate().startPasswordKeyboardHideAnimate();
            }
            getPaymentWindowLayoutDelegate().startWindowLayoutLeavePageAnimate(true, null, null);
            // 放弃支付确认弹窗
            final Function1<Integer, Integer, Integer> function = (withdrawRes, payRes) -> getWbxBundle().getEvokeCode() != EvokeCode.WITHHOLDING ? payRes : withdrawRes;
            getWbxFailureHandler().postShowAlertDialog(
                    getString(function.apply(R.string.wbx_sdk_whether_waive_withdraw, R.string.wbx_sdk_whether_waive_pay)),
                    getString(R.string.wbx_sdk_waive),
                    getString(function.apply(R.string.wbx_sdk_continue_withdraw, R.string.wbx_sdk_continue_pay)),
                    alert2ChooseDialog -> {
                        // The confirm button continues and restores the window and keyboard. The
                        // cancel button reports CANCEL and finishes.
                        alert2ChooseDialog.setNegativeTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_b3b3b3));
                        // 继续支付结果回调
                        alert2ChooseDialog.setOnConfirmClickListener(confirm -> {
                            if (getWbxBundle().getEvoke().getPayMode().toWbxHttpServerStandardEnum() == PayAuthTypeBizProxy.PAY_PASSWORD) {
                                getPaymentWindowLayoutDelegate().startPasswordKeyboardShowAnimate();
                            }
                            getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(null, null);
                        });
                        // 放弃支付结果回调
                        alert2ChooseDialog.setOnCancleClickListener(cancel -> {
                            getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
                            finish();
                        });
                    }
            );
        } else if (v == mOpenBottomSelectPaymentMethodListBtn) {
            // A fixed-card payment model never opens the list.
            if (getWbxBundle().getEvoke().getPlusBO().getPaymentAccountBO().getPaymentModel() == PaymentModel.FIX_CARD) {
                return;
            }
            // With no last-used card there is nothing to choose from, so the click goes straight
            // to binding a new card.
            if (mCheckoutCounterPresenterApi.getLastUsedCardBean() != null) {
                getPaymentWindowLayoutDelegate().startPasswordKeyboardHideAnimate();
                // The window is held still while the list syncs and released in the sync callback.
                getPaymentWindowLayoutDelegate().setStillness(true);
                mCheckoutCounterPresenterApi.onHttpSyncPaymentMethodListData(getWbxBundle().getEvoke().getPayMode(), false, false, () -> {
                    getPaymentWindowLayoutDelegate().setStillness(false);
                    // The adapter's data is cleared and refilled from the card list the sync wrote
                    // into the evoke, then the last-used card is marked as selected.
                    getPaymentMethodDrawerLayoutDelegate().getAdapter().getData().clear();
                    getPaymentMethodDrawerLayoutDelegate().getAdapter().setData(getWbxBundle().getEvoke().getPlusBO().getPaymentAccountBO().getCardList());
                    getPaymentMethodDrawerLayoutDelegate().getAdapter().setLastPosition(mCheckoutCounterPresenterApi.getLastUsedCardBean());
                    // The window animates out first and the drawer animates in afterwards. The
                    // item click listener is attached only once the drawer has finished entering,
                    // so a tap during the animation is not handled.
                    getPaymentWindowLayoutDelegate().startWindowLayoutLeavePageAnimate(true,
                            null,
                            () -> getPaymentMethodDrawerLayoutDelegate().startDrawerLayoutEnterPageAnimate(null, () -> getPaymentMethodDrawerLayoutDelegate().getAdapter().setOnItemClickListener(CheckoutCounterActivity.this))
                    );
                });
            } else {
                // 尚无可用卡时直接绑定新卡
                mCheckoutCounterPresenterApi.postBindNewBankCard(false);
            }
        } else if (v == mCloseBottomSelectPaymentMethodListBtn) {
            onBackPressed();
        } else if (v == mScanFacePaymentBtn) {
            // In authorization-code mode this button confirms the order. If the confirm leaves the
            // pay mode at NEED_KAPTCHA, the code input layout is shown.
            if (getWbxBundle().getEvoke().getPayMode() == PayAuthTypeBizProxy.KAPTCHA_AUTH) {
                // 授权码支付
                mCheckoutCounterPresenterApi.onHttpCheckoutCounterConfirm(() -> {
                    PayAuthTypeBizProxy payMode = getWbxBundle().getEvoke().getPayMode();
                    if (payMode == PayAuthTypeBizProxy.NEED_KAPTCHA) {
                        getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(PayAuthTypeBizProxy.NEED_KAPTCHA, null);
                    }
                });
            } else {
                // 人脸支付 - 检查权限再请求
                checkPermission(
                        () -> {
                            // Other modes check the storage and camera permissions, move the
                            // window away, then launch the liveness page with request code 100,
                            // which onActivityResult handles.
                            getPaymentWindowLayoutDelegate().startWindowLayoutLeavePageAnimate(
                                    true,
                                    null,
                                    () -> //轻量级人脸识别
                                            WbxSilentLivenessDialog.goSilentLivenessPage(
                                                    CheckoutCounterActivity.this,
                                                    100
                                            )
                            );
                        }
                );
            }
        } else if (v == mSwitchPaymentModeBtn) {
            // Password validation flips only the local layout between password and face scan, and
            // writes the new payMode into the evoke in the layout callback. The cash counter
            // instead re-syncs the method list with the other auth type. Any other combination
            // does nothing.
            EvokeCode evokeCode = getWbxBundle().getEvokeCode();
            PayAuthTypeBizProxy payAuthType = getWbxBundle().getEvoke().getPayMode();
            // 确认订单界面切换支付方式
            if (evokeCode == EvokeCode.VALIDATE_PASSWORD && PayAuthTypeBizProxy.PAY_PASSWORD == payAuthType) {
                getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(
                        PayAuthTypeBizProxy.FACE_SCAN,
                        () -> getWbxBundle().updateEvoke(
                                getWbxBundle().getEvoke().copy(
                                        MapX.toMap(
                                                new Pair<>("payMode", PayAuthTypeBizProxy.FACE_SCAN)
                                        )
                                )
                        )
                );
            } else if (evokeCode == EvokeCode.VALIDATE_PASSWORD && PayAuthTypeBizProxy.FACE_SCAN == payAuthType) {
                getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(
                        PayAuthTypeBizProxy.PAY_PASSWORD,
                        () -> getWbxBundle().updateEvoke(
                                getWbxBundle().getEvoke().copy(
                                        MapX.toMap(
                                                new Pair<>("payMode", PayAuthTypeBizProxy.PAY_PASSWORD)
                                        )
                                )
                        )
                );
            } else if (evokeCode.isCashCounterBiz() && PayAuthTypeBizProxy.PAY_PASSWORD == payAuthType) {
                mCheckoutCounterPresenterApi.onHttpSyncPaymentMethodListData(PayAuthTypeBizProxy.FACE_SCAN, false, false, null);
            } else if (evokeCode.isCashCounterBiz() && PayAuthTypeBizProxy.FACE_SCAN == payAuthType) {
                mCheckoutCounterPresenterApi.onHttpSyncPaymentMethodListData(PayAuthTypeBizProxy.PAY_PASSWORD, false, false, null);
            }
        } else if (v == mAddCardBtn) {
            mCheckoutCounterPresenterApi.postBindNewBankCard(false);
        } else if (v == mPasswordPaymentEdit) {
            // Tapping the password box shows the keyboard through the window delegate, after
            // calling its onPrimaryClipChanged.
            getPaymentWindowLayoutDelegate().onPrimaryClipChanged();
            getPaymentWindowLayoutDelegate().startPasswordKeyboardShowAnimate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup already finished the activity, the delegate is left unwired.
        if (isFinishing()) {
            return;
        }
        // The window delegate gets the injected presenter here, so presenter injection must be
        // complete before this line runs.
        getPaymentWindowLayoutDelegate().setCheckoutCounterPresenterApi(mCheckoutCounterPresenterApi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        mCheckoutCounterWindowDelegateLazy.dispose();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // 付款确认关闭按钮
        mCloseCheckoutCounterActivityBtn = findViewById(R.id.closeBtn);
        // 展开支付方式列表按钮
        mOpenBottomSelectPaymentMethodListBtn = findViewById(R.id.switchPaymentMethodBtn);
        // 支付方式列表关闭设置
        mCloseBottomSelectPaymentMethodListBtn = findViewById(R.id.closePaymentCardListLayoutBtn);
        // 密码校验|人脸支付提交
        mScanFacePaymentBtn = findViewById(R.id.submitBtn);
        // 支付密码输入键盘
        mPasswordPaymentKeyboard = findViewById(R.id.keyboardView);
        // 支付密码输入框
        mPasswordPaymentEdit = findViewById(R.id.passwordEdit);
        // 切换支付方式按钮
        mSwitchPaymentModeBtn = findViewById(R.id.switchPaymentModeBtn);
        // 绑定新卡
        mAddCardBtn = findViewById(R.id.addCardBtn);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        // The initial layout follows the evoke's pay mode, and the method label follows the
        // last-used card.
        getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(getWbxBundle().getEvoke().getPayMode(), null);
        getPaymentWindowLayoutDelegate().postUpdatePaymentMethodLabel(mCheckoutCounterPresenterApi.getLastUsedCardBean());
        // The keyboard flag is 3 when the business API reports a random keyboard and 2 otherwise.
        mPasswordPaymentKeyboard.setKeyboardFlag(
                ServiceManager.getBizApi().isRandomKeyboard() ? 3 : 2
        );

        // 查询码支付请求付款状态
        if (getWbxBundle().getOriginEvokeCode() == EvokeCode.ACCESS_OWN_PAYCODE) {
            // The decision is made on the original evoke code, not the current one. In the
            // own-paycode flow the presenter checks payment status and returns a card, which
            // updates the drawer selection, the label and the layout.
            mCheckoutCounterPresenterApi.checkOwnPaycodePaymentStatus(bankCardOption -> {
                getPaymentMethodDrawerLayoutDelegate().setLastPosition(bankCardOption);
                getPaymentWindowLayoutDelegate().postUpdatePaymentMethodLabel(bankCardOption);
                getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(getWbxBundle().getEvoke().getPayMode(), null);
            });
        }
    }

    @Override
    public void onInputForbiddenAttempt() {
        // 支付密码输入框 - 被输入限制时触发事件通知
    }

    @Override
    public void onItemClick(CardBean item) {
        // Builds the apply-and-close step for a tapped card. Balance runs it at once, and a bank
        // card hands it to the presenter's token query instead.
        Blocker activateHide = () -> getPaymentMethodDrawerLayoutDelegate()
                .startDrawerLayoutLeavePageAnimate(
                        () -> {
                            // Runs as the drawer's first callback and writes the chosen card into
                            // the current payment, as the payType and the card's id as bindCardId.
                            EvokeBO old = getWbxBundle().getEvoke();
                            CurrentPaymentBO bo = old.getPlusBO().getCurrentPaymentBO().copy(
                                    MapX.toMap(
                                            new Pair<>(
                                                    "payType",
                                                    item.getBankCardType() == CardType.BALANCE ?
                                                            PaymentModel.BALANCE :
                                                            PaymentModel.BANK_CARD
                                            ),
                                            new Pair<>("bindCardId", item.getId())
                                    )
                            );
                            EvokePlusBO evokePlusBO = old.getPlusBO().copy(
                                    MapX.toMap(new Pair<>("currentPaymentBO", bo)));
                            List<Pair<String, Object>> field = new ArrayList<>(
                                    Collections.singletonList(new Pair<>("plusBO", evokePlusBO))
                            );
                            // For balance, the pay mode is also carried over. An
                            // authorization-code mode, KAPTCHA_AUTH or NEED_KAPTCHA, falls back to
                            // the evoke's origin pay mode. Only in this branch is the item stored
                            // as the last-used card.
                            if (item.getBankCardType() == CardType.BALANCE) {
                                field.add(new Pair<>("payMode", old.getPayMode()));
                                PayAuthTypeBizProxy payMode = old.getPayMode();
                                if (payMode == PayAuthTypeBizProxy.KAPTCHA_AUTH || payMode == PayAuthTypeBizProxy.NEED_KAPTCHA) {
                                    payMode = old.getOriginPayMode();
                                }
                                field.add(new Pair<>("payMode", payMode));
                                mCheckoutCounterPresenterApi.setLastUsedCardBean(item);
                            }
                            // The updated evoke replaces the old one in the bundle, and the drawer
                            // moves its selection to the tapped item.
                            getWbxBundle().updateEvoke(old.copy(MapX.toMap(field)));
                            getPaymentMethodDrawerLayoutDelegate().setLastPosition(item);
                        },
                        () -> {
                            // After the drawer leaves, the window comes back, and its callback
                            // refreshes the label and the layout from the updated evoke.
                            getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(
                                    () -> {
                                        getPaymentWindowLayoutDelegate().postUpdatePaymentMethodLabel(mCheckoutCounterPresenterApi.getLastUsedCardBean());
                                        getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(getWbxBundle().getEvoke().getPayMode(), null);
                                    },
                                    null
                            );
                        }
                );
        if (item.getBankCardType() == CardType.BALANCE) {
            activateHide.block();
        } else {
            mCheckoutCounterPresenterApi.onHttpQueryBindCardByTokenApi(item, activateHide);
        }
    }

    @Override
    public void onKeyChange(Editable inputEditable, CharSequence secret, CharSequence original, LinkedList<String> queue) {
        // The handling runs on the presenter's UI handler, so edits to the Editable happen on the
        // main thread.
        AndroidX.runOnUiThread(
                mCheckoutCounterPresenterApi.getUIHandler(),
                () -> {
                    // The presenter pre-check and the bank-card check both gate input. If either
                    // fails, the key is dropped and the field is not changed.
                    if (!mCheckoutCounterPresenterApi.checkPreCheckoutCounterConfirm()) {
                        return;
                    }
                    // 密码安全控件输入前校验
                    if (!isValidBankCard()) {
                        return;
                    }
                    // An empty original with an empty queue means everything was removed, so the
                    // field is cleared.
                    if (TextUtils.isEmpty(original) && queue.isEmpty()) {
                        inputEditable.clear();
                    } else if (TextUtils.isEmpty(original) && !queue.isEmpty()) {
                        // An empty original with a non-empty queue is a deletion, so one character
                        // comes off the end.
                        inputEditable.delete(inputEditable.length() - 1, inputEditable.length());
                    } else if (!TextUtils.isEmpty(original) && queue.size() < 7) {
                        // 收银台授权码校验时显示明文，其余显示掩码
                        boolean isCheckoutCounterEvokeCode = getWbxBundle().getEvokeCode().isCashCounterBiz();
                        boolean isNeedKaptchaAuth = getWbxBundle().getEvoke().getPayMode() == PayAuthTypeBizProxy.NEED_KAPTCHA;
                        inputEditable.append((isCheckoutCounterEvokeCode && isNeedKaptchaAuth) ? secret : "*");
                        // The sixth entry completes input. The loop polls the queue until it is
                        // empty and joins the entries with ";" but adds none after the last, so
                        // entries a to f become "a;b;c;d;e;f" and the caller's queue is left
                        // empty.
                        if (queue.size() == 6) {
                            // 拼接用于校验的原始密码
                            StringBuilder originRawPayPassword = new StringBuilder();
                            String item;
                            while ((item = queue.poll()) != null) {
                                originRawPayPassword.append(item);
                                if (queue.size() != 0) {
                                    originRawPayPassword.append(";");
                                }
                            }
                            // The new password is written through copies of the current payment,
                            // plus object and evoke, and then stored in the bundle.
                            EvokeBO old = getWbxBundle().getEvoke();
                            CardBean card = mCheckoutCounterPresenterApi.getLastUsedCardBean();
                            CurrentPaymentBO bo;
                            // The cash counter also sets payType and bindCardId from the last-used
                            // card. With no card it uses BANK_CARD and an empty id. In
                            // NEED_KAPTCHA mode the password is the shown text, not the joined
                            // queue.
                            if (isCheckoutCounterEvokeCode) {
                                bo = getWbxBundle().getEvoke().getPlusBO().getCurrentPaymentBO().copy(
                                        MapX.toMap(
                                                new Pair<>("password", isNeedKaptchaAuth ? inputEditable.toString() : originRawPayPassword.toString()),
                                                new Pair<>("payType", card != null && card.getBankCardType() == CardType.BALANCE ? PaymentModel.BALANCE : PaymentModel.BANK_CARD),
                                                new Pair<>("bindCardId", card != null ? card.getId() : "")
                                        )
                                );
                            } else {
                                bo = getWbxBundle().getEvoke().getPlusBO().getCurrentPaymentBO().copy(
                                        MapX.toMap(new Pair<>("password", originRawPayPassword.toString()))
                                );
                            }

                            EvokePlusBO evokePlusBO = old.getPlusBO().copy(
                                    MapX.toMap(new Pair<>("currentPaymentBO", bo))
                            );
                            EvokeBO evokeBO = old.copy(
                                    MapX.toMap(new Pair<>("plusBO", evokePlusBO))
                            );
                            getWbxBundle().updateEvoke(evokeBO);

                            // The keyboard is hidden before the request. Each of the three
                            // requests clears the keyboard's cache in its callback.
                            getPaymentWindowLayoutDelegate().startPasswordKeyboardHideAnimate();
                            // 支付密码校验接口结果回调
                            if (isCheckoutCounterEvokeCode && isNeedKaptchaAuth) {
                                mCheckoutCounterPresenterApi.onHttpCheckoutCounterKaptchConfirm(() -> {
                                    mPasswordPaymentKeyboard.disposePasswordKeyboardCache();
                                });
                            } else if (isCheckoutCounterEvokeCode) {
                                mCheckoutCounterPresenterApi.onHttpCheckoutCounterConfirm(() -> {
                                    mPasswordPaymentKeyboard.disposePasswordKeyboardCache();
                                });
                            } else {
                                mCheckoutCounterPresenterApi.onHttpValidatePaymentPassword(() -> {
                                    mPasswordPaymentKeyboard.disposePasswordKeyboardCache();
                                });
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isFinishing()) {
            return;
        }
        // On a new intent the card list is refreshed with its tip flag on. If the drawer is
        // showing, the refresh waits until the window is back.
        if (getPaymentWindowLayoutDelegate().isWindowLayoutLeave()) {
            showPaymentWindowWithHidePaymentList(() -> postRefreshPaymentMethodList(true));
            return;
        }
        postRefreshPaymentMethodList(true);
    }

    // Re-syncs the methods for the current pay mode, then reloads the drawer adapter from the
    // evoke's card list and reselects the last-used card.
    private void postRefreshPaymentMethodList(boolean tip) {
        mCheckoutCounterPresenterApi.onHttpSyncPaymentMethodListData(getWbxBundle().getEvoke().getPayMode(), tip, false, () -> {
            getPaymentMethodDrawerLayoutDelegate().getAdapter().getData().clear();
            getPaymentMethodDrawerLayoutDelegate().getAdapter().setData(getWbxBundle().getEvoke().getPlusBO().getPaymentAccountBO().getCardList());
            getPaymentMethodDrawerLayoutDelegate().getAdapter().setLastPosition(mCheckoutCounterPresenterApi.getLastUsedCardBean());
        });
    }

    // Reverses the open-list transition: the drawer leaves, then the window enters. In the first
    // callback the hook runs and the item listener is removed, so the hidden list ignores taps.
    // onBackPressed passes null for the hook.
    private void showPaymentWindowWithHidePaymentList(Blocker newInstall) {
        getPaymentMethodDrawerLayoutDelegate().startDrawerLayoutLeavePageAnimate(
                null,
                () -> getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(
                        () -> {
                            ObjectX.safeRun(newInstall, Blocker::block);
                            getPaymentMethodDrawerLayoutDelegate().getAdapter().setOnItemClickListener(null);
                        },
                        () -> {
                            // The keyboard is raised again only for a password-type pay mode.
                            if (getWbxBundle().getEvoke().getPayMode().toWbxHttpServerStandardEnum() == PayAuthTypeBizProxy.PAY_PASSWORD) {
                                getPaymentWindowLayoutDelegate().startPasswordKeyboardShowAnimate();
                            }
                        }
                ));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Key and click listeners are removed while paused, so no payment step starts from a
        // background activity. onResume attaches the same set again.
        mPasswordPaymentKeyboard.setOnKeyChangeListener(null);
        ViewX.setOnClickRestrictedListener(null,
                mPasswordPaymentEdit,
                mSwitchPaymentModeBtn,
                mCloseCheckoutCounterActivityBtn,
                mOpenBottomSelectPaymentMethodListBtn,
                mCloseBottomSelectPaymentMethodListBtn,
                mScanFacePaymentBtn,
                mAddCardBtn
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        mPasswordPaymentKeyboard.setOnKeyChangeListener(this);
        ViewX.setOnClickRestrictedListener(this,
                mPasswordPaymentEdit,
                mSwitchPaymentModeBtn,
                mCloseCheckoutCounterActivityBtn,
                mOpenBottomSelectPaymentMethodListBtn,
                mCloseBottomSelectPaymentMethodListBtn,
                mScanFacePaymentBtn,
                mAddCardBtn
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFinishing()) {
            return;
        }
        // The refresh is skipped on the first start, because the flag is false until the line
        // below sets it. Later starts with the window showing refresh the list without a tip.
        if (mCheckoutCounterPresenterApi.isInitialized() && !getPaymentWindowLayoutDelegate().isWindowLayoutLeave()) {
            // 再次回到前台时刷新卡列表
            showPaymentWindowWithHidePaymentList(() -> postRefreshPaymentMethodList(false));
        }
        mCheckoutCounterPresenterApi.setInitialized(true);
    }

    @Override
    public void showTryAgainScanFaceDialog(String title, String errorInfo) {
        // The retry dialog's confirm action repeats the permission check and the liveness launch
        // with code 100. Its cancel action stops loading, brings the window back and dismisses
        // itself once the window has entered.
        ScanFacePaymentResultDialog dialog = new ScanFacePaymentResultDialog(
                this,
                title,
                errorInfo,
                confirm -> {
                    // 重新点击时，先检查权限再请求
                    checkPermission(
                            () -> {
                                getPaymentWindowLayoutDelegate().startWindowLayoutLeavePageAnimate(
                                        true,
                                        null,
                                        () -> //轻量级人脸识别
                                                WbxSilentLivenessDialog.goSilentLivenessPage(
                                                        CheckoutCounterActivity.this,
                                                        100
                                                )
                                );
                            }
                    );
                },
                cancel -> {
                    getWbxFailureHandler().handlerLoading(false);
                    getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(
                            () -> {
                                cancel.dismiss();
                            },
                            null
                    );
                }
        );
        dialog.show();
    }

    @Override
    public void checkPermission(Blocker blocker) {
        // The presenter pre-check is evaluated first. When it fails, the block is not run and no
        // permission is requested.
        if (!mCheckoutCounterPresenterApi.checkPreCheckoutCounterConfirm()) {
            return;
        }
        // Requests storage and camera, then runs the block on grant. A plain denial shows an alert
        // with the host's denied hints, and permanently denied permissions lead to the grant
        // settings with the never-ask hints.
        PermissionSettings.INSTANCE.requestPermission(
                this,
                Arrays.asList(Permission.storage(), Permission.CAMERA),
                blocker,
                denied -> {
                    PermissionSettings.INSTANCE.showAlertDialog(
                            this,
                            WbxSdkConstants.WbxCustomPermission.toHintMessage(
                                    denied,
                                    item -> WalletPay.getCustomPermission().getDeniedHint(item)
                            ),
                            null
                    );
                },
                neverShow -> {
                    PermissionSettings.INSTANCE.goGrant(
                            this,
                            WbxSdkConstants.WbxCustomPermission.toHintMessage(
                                    neverShow,
                                    item -> WalletPay.getCustomPermission().getNeverHint(item)
                            )
                    );
                }
        );
    }
}
