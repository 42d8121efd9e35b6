/*
 * Runs the bind-card screen, showing the user's real name, taking a card number and a phone number
 * through formatting filters, and enabling submit only when both have text and the agreement box
 * is ticked. Edits go to the add-bank-card presenter through watchers attached only between
 * onResume and onPause. The scan button opens a recognition page with request code 3, whose result
 * fills the card number. Returning from any activity started with NEED_REDIRECT_REQUEST makes the
 * presenter query the bind result. The ticked state lives in a view tag on the checkbox button,
 * and the agreement titles are rendered as tappable links that open a web page.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatNumberByFourDigits;
import com.fenretix.sdk.wepay.widget.FormatNumberByPhoneNumber;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;

import java.util.List;

@ScanField
@InjectPresenter(AddBankCardPresenter.class)
public class AddBankCardActivity extends WbxBizBaseAppCompatActivity implements AddBankCardApi, ViewX.OnClickRestrictedListener {

    /**
     * 需要跳转页面的请求码
     */
    public static final int NEED_REDIRECT_REQUEST = 100;

    /*
     * Presenter
     */

    @InjectPresenterFiled
    private AddBankCardPresenterApi mAddBankCardPresenterApi;

    /*
     * View
     */

    private TextView mAddBankNameTv;
    private ClearEditTextView mAddBankCardNumberEdit;
    private ClearEditTextView mAddBankPhoneEdit;
    private ImageButton mBankCardScanImageBtn;
    private LinearLayoutCompat mAgreementLl;
    private ImageButton mCheckAgreementBtn;
    private TextView mAgreementTv;
    private Button mSubmitBtn;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_add_bank;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInitView() {
        super.onInitView();

        mAddBankNameTv = (TextView) findViewById(R.id.webox_edit_add_bank_name);
        mAddBankCardNumberEdit = (ClearEditTextView) findViewById(R.id.webox_edit_add_bank_card_number);
        mAddBankPhoneEdit = (ClearEditTextView) findViewById(R.id.webox_edit_add_bank_phone);
        mBankCardScanImageBtn = (ImageButton) findViewById(R.id.webox_bankcard_scanImageId);
        mSubmitBtn = (Button) findViewById(R.id.webox_btn_add_bank_next);

        mAgreementLl = (LinearLayoutCompat) findViewById(R.id.layout_agreement);
        mCheckAgreementBtn = (ImageButton) findViewById(R.id.iv_check);
        mAgreementTv = (TextView) findViewById(R.id.tv_agreement);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        setToolbarLabel();

        // setFilters replaces every existing filter, including any set in the layout, with the
        // single formatter given here.
        mAddBankCardNumberEdit.setFilters(new InputFilter[]{
                new FormatNumberByFourDigits(mAddBankCardNumberEdit)
        });

        mAddBankPhoneEdit.setFilters(new InputFilter[]{
                new FormatNumberByPhoneNumber(mAddBankPhoneEdit)
        });

        // The real name comes from the evoke's user BO, and every link in that chain must be
        // non-null.
        mAddBankNameTv.setText(getWbxBundle().getEvoke().getPlusBO().getUserBO().getRealName());

        // No agreement tag exists yet at this point, so the agreement counts as unticked and
        // submit starts disabled.
        checkSubmitBtnEnableState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //跳转返回后查询绑卡结果
        if (NEED_REDIRECT_REQUEST == requestCode) {
            // This fires for any result code, cancel included, and the early return keeps the scan
            // branch below from also running.
            mAddBankCardPresenterApi.onHttpFetchBindCardResult(getClass());
            return;
        }

        // 银行卡扫描结果
        if (Activity.RESULT_OK == resultCode && 3 == requestCode) {
            // A null intent is ignored; a missing extra becomes an empty string before formatting,
            // so the field is cleared rather than left unchanged.
            if (null == data) {
                return;
            }
            mAddBankCardNumberEdit.setText(StringX.formatNumberByFourDigits(
                            StringX.orEmpty(data.getStringExtra("BANK_CARD_NUMBER"))
                    )
            );

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the watchers and passing a null listener keeps background edits and taps from
        // reaching the presenter.
        mAddBankCardNumberEdit.removeTextChangedListener(mAddBankCardNumberEditWatcher);
        mAddBankPhoneEdit.removeTextChangedListener(mAddBankPhoneEditWatcher);
        ViewX.setOnClickRestrictedListener(null,
                mBankCardScanImageBtn, mCheckAgreementBtn, mSubmitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();

        mAddBankCardNumberEdit.addTextChangedListener(mAddBankCardNumberEditWatcher);
        mAddBankPhoneEdit.addTextChangedListener(mAddBankPhoneEditWatcher);
        ViewX.setOnClickRestrictedListener(AddBankCardActivity.this,
                mBankCardScanImageBtn, mCheckAgreementBtn, mSubmitBtn);
    }

    private final TextWatcherAdapter mAddBankCardNumberEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAddBankCardPresenterApi.setAddBankCardNumber(s);
        }
    };

    private final TextWatcherAdapter mAddBankPhoneEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAddBankCardPresenterApi.setAddBankPhoneNumber(s);
        }
    };

    @Override
    public void onBackPressed() {
        // Outside the forget-payment-password flow, leaving needs confirmation: confirm finishes
        // the screen, removes the queued business for this evoke code and moves on, while
        // dismissing the dialog keeps the user here. In that flow, back just finishes and steps to
        // the previous business.
        if (getWbxBundle().getEvoke().getCheckPwdType() != CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
            Alert2ChooseDialog alert2MessageChooseDialog = new Alert2ChooseDialog();

            alert2MessageChooseDialog.showMessage(this,
                    getString(R.string.wbx_sdk_biz_give_up_bind_card_hint), getString(R.string.wbx_sdk_no), getString(R.string.wbx_sdk_yes));

            alert2MessageChooseDialog.setOnConfirmClickListener(v -> {
                super.onBackPressed();

                getWbxController()
                        .removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode())
                        .nextBusiness();
            });
        } else {
            super.onBackPressed();
            getWbxController().prevBusiness();
        }
    }

    @Override
    public void onClickRestricted(View v) {
        if (!getWbxSupportBar().isAllowBizAccessing()) return;

        if (mBankCardScanImageBtn == v) {
            // Request code 3 is the value onActivityResult matches to read the scanned card
            // number.
            Navigation.goORCSourcePageForResult(this, 3);
        } else if (mCheckAgreementBtn == v) {
            // Inverts the stored flag; no tag reads as false, so the first tap sets it true. The
            // icon and submit state are then read back from that same tag.
            setCheckAgreementState(!isCheckAgreementPassed());

            mCheckAgreementBtn.setImageResource(isCheckAgreementPassed() ?
                    R.drawable.wbx_sdk_icon_checkbox_selected2 : R.drawable.wbx_sdk_icon_checkbox_unselected2);

            checkSubmitBtnEnableState();
        } else if (mSubmitBtn == v) {
            mAddBankCardPresenterApi.onHttpSubmitBindCardData();
        }
    }

    /**
     * 根据卡号、手机号是否已输入及协议勾选状态，更新提交按钮的可用状态
     */
    private void checkSubmitBtnEnableState() {
        Editable bankCardNumber = mAddBankCardNumberEdit.getText();

        Editable phoneNumber = mAddBankPhoneEdit.getText();

        final boolean run = isCheckAgreementPassed();

        boolean isEnable = !TextUtils.isEmpty(bankCardNumber) && !TextUtils.isEmpty(phoneNumber) && run;

        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, isEnable);
    }

    /**
     * 设置toolbar标题内容
     */
    private void setToolbarLabel() {
        // The forget-payment-password flow uses the fixed add-card title; every other flow shows
        // the evoke code's own label.
        String label = getWbxBundle().getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD ?
                getString(R.string.wbx_sdk_page_label_for_add_bank_card) :
                getWbxBundle().getEvokeCode().getLabel();

        getWbxSupportBar().getLabelTextView().setText(label);
    }

    /**
     * 用户是否勾选协议
     *
     * @return 已勾选为true
     */
    private boolean isCheckAgreementPassed() {
        final Object hasCheckTagObj = mCheckAgreementBtn.getTag(R.id.wbx_sdk_tag_check_agreement_state);

        // Any tag value that is not a Boolean, including null before the first tap, counts as
        // unticked.
        return (hasCheckTagObj instanceof Boolean) ? (boolean) hasCheckTagObj : false;
    }

    /**
     * 设置用户勾选状态
     *
     * @param isCheck 用户勾选状态【√】为true，【×】为false
     */
    private void setCheckAgreementState(Boolean isCheck) {
        // The flag is stored under a dedicated tag key so it does not clash with other tags on the
        // button; a null argument would read back as unticked.
        mCheckAgreementBtn.setTag(R.id.wbx_sdk_tag_check_agreement_state, isCheck);
    }

    @Override
    public void onAgreementLayoutVisible(boolean visibility) {
        // Runs on the UI thread so the presenter can call it from any thread.
        AndroidX.runOnUiThread(() -> {
            ViewX.visibleOrInvisible(mAgreementLl, visibility);
        });
    }

    @Override
    public void onAgreementList(List<AgreementBean> agreementBeans) {
        // Posted to the decor view so the spans are built on the main thread once it runs; it
        // skips work if the activity is finishing, and an empty list leaves the current text
        // untouched, while a null list throws.
        getWindow().getDecorView().post(() -> {
            if (isFinishing()) {
                return;
            }
            if (agreementBeans.isEmpty()) {
                return;
            }
            SpannableStringBuilder spanB = new SpannableStringBuilder();

            spanB.append(new SpannableString(getString(R.string.wbx_sdk_agree)));

            // Builds the agree prefix followed by each title, separated by "、" with none after the
            // last; for titles A, B, C the text reads as the prefix then A、B、C.
            for (int i = 0; i < agreementBeans.size(); i++) {
                final AgreementBean bean = agreementBeans.get(i);
                final String t = bean.getTitle();
                final SpannableString e = new SpannableString(t);
                e.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        // Looks the bean up again by equals, so among equal beans the first one's
                        // title and URL are opened; a bean no longer in the list makes the tap do
                        // nothing.
                        final int index = agreementBeans.indexOf(bean);
                        if (index > -1) {
                            final AgreementBean agreementBean = agreementBeans.get(index);

                            Navigation.goWebPage(AddBankCardActivity.this,
                                    agreementBean.getTitle(), agreementBean.getUrl());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Removes the default link underline and shadow; the colour comes from the
                        // ForegroundColorSpan set next.
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, 0, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                e.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(this, R.color.wbx_sdk_agreement_color)),
                        0, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanB.append(e);

                if (i < agreementBeans.size() - 1)
                    spanB.append(new SpannableString("、"));
            }

            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
            mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());

            // A transparent highlight hides the background that would otherwise flash over a
            // tapped link.
            mAgreementTv.setHighlightColor(
                    getResources().getColor(android.R.color.transparent));

            mAgreementTv.setText(spanB);
        });


    }
}
