/*
 * Runs a two-step payment-password setup screen: the user types a new password, types it again to
 * confirm, and a match is handed to the presenter's onHttpPayPassword. The presenter's stored
 * password marks the step. When it is empty the screen is on the first entry, and when it is set
 * the screen is on the confirmation. When isEnableAgreement holds, the keypad is gated by an
 * agreement checkbox whose ticked state lives in a view tag. The agreement page's results are
 * folded back into the bundle's evoke through layered copies. Callbacks are attached only between
 * onResume and onPause.
 */
package com.fenretix.sdk.wepay.features.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.FenretixPasswordInputView;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.val;

/**
 * The activity is both the keypad's completion callback and the checkbox click listener, and it
 * implements the SetupPwdApi calls that the presenter makes back into the UI.
 */
@ScanField
@InjectPresenter(SetupPwdPresenter.class)
public class SetupPwdActivity extends WbxBizBaseAppCompatActivity implements SetupPwdApi,
    FenretixPasswordInputView.OnGeneratePasswordCallback, ViewX.OnClickRestrictedListener {
    /**
     * The keypad view; its password text is cleared between steps while the presenter keeps the
     * first entry.
     */
    public FenretixPasswordInputView mPasswordInputView;

    private LinearLayoutCompat mAgreementLayout;
    private AppCompatImageButton mCheckAgreementBtn;
    /**
     * Shows the clickable agreement titles built by setAgreementRichText.
     */
    private AppCompatTextView mAgreementTv;

    /**
     * Main-looper handler created on first use, so a screen that never reaches the confirm step
     * never allocates one.
     */
    private final Lazy<Handler> mUIHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));
    @InjectPresenterFiled
    private SetupPwdPresenterApi mSetupPwdPresenterApi;

    /**
     * False only when the flow started from EvokeCode.AUTO_CHECK_CER; in that case the toolbar up
     * arrow is hidden and back with no stored password does nothing.
     */
    private boolean allowHomeAsUp() {
        return getWbxBundle().getOriginEvokeCode() != EvokeCode.AUTO_CHECK_CER;
    }

    private boolean isCheckAgreementPassed() {
        // The tag is unset until the checkbox is first toggled or updated, so null counts as not
        // ticked.
        val state = mCheckAgreementBtn.getTag(R.id.wbx_sdk_tag_check_agreement_state);
        return state != null ? (boolean) state : false;
    }

    /**
     * Returns to the first-entry step: clearing the presenter password is what makes the next
     * onGenerate treat input as a fresh first entry.
     */
    private void resetUi() {
        ObjectX.safeRun(getSupportActionBar(), supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(allowHomeAsUp()));

        mPasswordInputView.setMessageText(getString(R.string.wbx_sdk_set_new_password_hint));
        mPasswordInputView.setWalletId(KeyStorage.getInstance().getWallet().getWalletId());
        mPasswordInputView.setTitleText(StringX.empty());
        mPasswordInputView.setPassword(StringX.empty());
        // Drops the keypad's cached keys so the next entry starts from an empty buffer.
        mPasswordInputView.disposePasswordKeyboardCache();

        mSetupPwdPresenterApi.setPassword(StringX.empty());

        // Uses invisible rather than gone when hidden, so the layout keeps its space and the
        // keypad does not shift.
        ViewX.visibleOrInvisible(mAgreementLayout, isEnableAgreement());
    }

    private void setCheckAgreementState(Boolean state) {
        mCheckAgreementBtn.setTag(R.id.wbx_sdk_tag_check_agreement_state, state);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_set_pwd;
    }

    @Override
    public boolean isEnableAgreement() {
        CheckPasswordType checkPwdType = getWbxBundle().getEvoke().getCheckPwdType();
        if (checkPwdType == null) {
            return true;
        }

        return checkPwdType == CheckPasswordType.UNKNOWN;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1231: result of the agreement page
        if (requestCode == 1231 && data != null) {
            AgreementBean agreement = data.getParcelableExtra("KEY_BEAN");
            if (agreement == null) {
                return;
            }

            // Rebuilds from the inside out: the list with the returned agreement swapped in by
            // equals, then the agreement result, then plusBO, then the evoke, each copied with one
            // named entry replaced, before the bundle's evoke is replaced.
            val agreementResultBean = getWbxBundle().getEvoke().getPlusBO().getAgreementResultBean();
            val list = ListX.map(agreementResultBean.getAgreementList(),
                it -> it.equals(agreement) ? agreement : it);
            val agreementResultBeanX = agreementResultBean
                .copy(MapX.toMap(new Pair<>("agreementList", list)));

            val sourcePlusBO = getWbxBundle().getEvoke().getPlusBO();
            val plusBO = sourcePlusBO
                .copy(MapX.toMap(new Pair<>("agreementResultBean", agreementResultBeanX)));

            val sourceEvoke = getWbxBundle().getEvoke();
            val evoke = sourceEvoke.copy(MapX.toMap(new Pair<>("plusBO", plusBO)));

            getWbxBundle().updateEvoke(evoke);

            // The checkbox mirrors whether every agreement is now confirmed, so returning from the
            // last unconfirmed one ticks it.
            boolean isAllConfirmed = agreementResultBeanX.isAllConfirmed();
            mCheckAgreementBtn.setImageResource(isAllConfirmed
                ? R.drawable.wbx_sdk_icon_checkbox_selected2
                : R.drawable.wbx_sdk_icon_checkbox_unselected2);
            setCheckAgreementState(isAllConfirmed);
        }
    }

    @Override
    public void onBackPressed() {
        // A stored first entry means the confirm step is showing, so back returns to the first
        // entry instead of leaving.
        if (!TextUtils.isEmpty(mSetupPwdPresenterApi.getPassword())) {
            resetUi();
            return;
        }

        // Authentication items report a FAIL status with the user-cancelled message and tear down
        // the business controller without asking.
        if (getWbxBundle().isAuthItem()) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
            return;
        }

        if (TextUtils.isEmpty(mSetupPwdPresenterApi.getPassword()) && allowHomeAsUp()) {
            getWbxFailureHandler().postShowAlertDialog(getString(R.string.wbx_sdk_whether_to_give_up_setting_password_hint),
                getString(R.string.wbx_sdk_no), getString(R.string.wbx_sdk_yes),
                alertController -> alertController.setOnConfirmClickListener(view -> {
                    // Only a confirmed dialog leaves the screen; the queue entry for this evoke
                    // code is removed before the next business starts.
                    super.onBackPressed();
                    getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode()).nextBusiness();
                }));
        }
    }

    @Override
    public void onClickRestricted(View view) {
        if (mCheckAgreementBtn == view) {
            // While any agreement is unconfirmed, tapping opens the confirmation pages instead of
            // toggling; their result comes back through onActivityResult.
            if (!getWbxBundle().getEvoke().getPlusBO().getAgreementResultBean().isAllConfirmed()) {
                mSetupPwdPresenterApi.startNeedConfirmAgreementsPage();
                return;
            }

            // Once all are confirmed, each tap flips the tag and the icon together, so
            // isCheckAgreementPassed and the picture stay in step.
            boolean state = isCheckAgreementPassed();
            mCheckAgreementBtn.setImageResource(!state
                ? R.drawable.wbx_sdk_icon_checkbox_selected2
                : R.drawable.wbx_sdk_icon_checkbox_unselected2);
            setCheckAgreementState(!state);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the window flags returned by WbxContext before any content is shown.
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking isInitialized avoids creating a handler just to clear it; clearing removes a
        // pending confirm-step switch that would otherwise touch views after destroy.
        if (mUIHandlerLazy.isInitialized()) {
            mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
        }

        mUIHandlerLazy.dispose();
    }

    /**
     * Clears the typed digits and swaps the hint; the presenter's stored password is left
     * unchanged here.
     */
    public void onFailureUi() {
        mPasswordInputView.setMessageText(getString(R.string.wbx_sdk_set_password_for_payment_verification_hint));
        mPasswordInputView.setPassword("");
    }

    /**
     * forgotText carries the finished keypad entry; an empty value is ignored.
     */
    public void onGenerate(View view, String forgotText) {
        if (TextUtils.isEmpty(forgotText)) {
            return;
        }

        // A rejected easy password resets to the first step with an error, whichever step was
        // showing.
        if (mPasswordInputView.isEasyPassword() && !WbxSdkConstants.GlobalConfig.isAllowEasyPassword()) {
            mSetupPwdPresenterApi.setPassword(StringX.empty());

            mPasswordInputView.setErrorText(getString(R.string.wbx_sdk_easy_password_hint));
            mPasswordInputView.setPassword(StringX.empty());
            mPasswordInputView.setMessageText(getString(R.string.wbx_sdk_set_new_password_hint));
            mPasswordInputView.disposePasswordKeyboardCache();

            ObjectX.safeRun(getSupportActionBar(), supportActionBar -> supportActionBar.setDisplayHomeAsUpEnabled(allowHomeAsUp()));
            return;
        }

        // First entry: a loading indicator shows for one second (TimeUnit turns 1 s into 1000 ms),
        // and then the entry is stored and the view switches to the confirm prompt.
        if (TextUtils.isEmpty(mSetupPwdPresenterApi.getPassword())) {
            long delayMs = TimeUnit.SECONDS.toMillis(1);
            getWbxFailureHandler().handlerLoading(true);

            mUIHandlerLazy.getValue().postDelayed(() -> {
                getWbxFailureHandler().handlerLoading(false);
                mSetupPwdPresenterApi.setPassword(forgotText);

                mPasswordInputView.setErrorText("");
                mPasswordInputView.setPassword("");
                mPasswordInputView.setMessageText(getString(R.string.wbx_sdk_confirm_the_new_password_again_hint));
                mPasswordInputView.disposePasswordKeyboardCache();

                // On the confirm step the up arrow is always shown, even for AUTO_CHECK_CER, and
                // the agreement row is hidden.
                ObjectX.safeRun(getSupportActionBar(), supportActionBar -> supportActionBar.setDisplayHomeAsUpEnabled(true));
                ViewX.invisible(mAgreementLayout);
            }, delayMs);
        } else if (!forgotText.equals(mSetupPwdPresenterApi.getPassword())) {
            mSetupPwdPresenterApi.setPassword(StringX.empty());

            mPasswordInputView.setErrorText(getString(R.string.wbx_sdk_please_enter_again_hint));
            mPasswordInputView.setPassword("");
            mPasswordInputView.setMessageText(getString(R.string.wbx_sdk_set_new_password_hint));
            mPasswordInputView.disposePasswordKeyboardCache();

            ObjectX.safeRun(getSupportActionBar(), supportActionBar -> supportActionBar.setDisplayHomeAsUpEnabled(allowHomeAsUp()));
        } else {
            // Match: the confirmed value is stored and submitted, and the keypad cache is cleared
            // only through the callback passed to onHttpPayPassword.
            mSetupPwdPresenterApi.setPassword(forgotText);

            mSetupPwdPresenterApi.onHttpPayPassword(() -> mPasswordInputView.disposePasswordKeyboardCache());
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mPasswordInputView = findViewById(R.id.webox_setPwd_pwd_input);
        mAgreementLayout = findViewById(R.id.layout_agreement);
        mCheckAgreementBtn = findViewById(R.id.iv_check);
        mAgreementTv = findViewById(R.id.tv_agreement);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_set_payment_password);

        resetUi();

        // The keypad checks this on each attempt: input is allowed when agreements are disabled or
        // the box is ticked, and otherwise onInputForbiddenAttempt fires.
        mPasswordInputView.setAllowInput(() -> !isEnableAgreement() || isCheckAgreementPassed());
    }

    @Override
    public void onInputForbiddenAttempt() {
        if (!isCheckAgreementPassed()) {
            // The presenter shakes the agreement row to point at the unticked box.
            mSetupPwdPresenterApi.showAgreementShakeAnimation(mAgreementLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, entered passwords and taps are not handled.
        mPasswordInputView.setOnGeneratePasswordCallback(null);
        ViewX.setOnClickRestrictedListener(null, mCheckAgreementBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the listeners that onPause removed; it pairs with onPause on every resume.
        mPasswordInputView.setOnGeneratePasswordCallback(this);
        ViewX.setOnClickRestrictedListener(this, mCheckAgreementBtn);
    }

    @Override
    public void setAgreementCheckboxChecked(boolean state) {
        // Posted to the decor view so presenter calls run on the UI thread, and skipped once the
        // activity is finishing.
        getWindow().getDecorView().post(() -> {
            if (!isFinishing()) {
                setCheckAgreementState(state);
                mCheckAgreementBtn.setImageResource(state
                    ? R.drawable.wbx_sdk_icon_checkbox_selected2
                    : R.drawable.wbx_sdk_icon_checkbox_unselected2);
            }
        });
    }

    @Override
    public void setAgreementRichText(List<AgreementBean> agreementList) {
        getWindow().getDecorView().post(() -> {
            if (isFinishing()) {
                return;
            }

            // An empty list removes the row entirely (gone), unlike resetUi's invisible.
            if (agreementList.isEmpty()) {
                ViewX.gone(mAgreementLayout);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The text is built as the agree prefix, then each title. For three titles A, B
                // and C it reads prefix + "A、B、C": the check at the end of the loop adds two
                // separators and none after the last title.
                builder.append(new SpannableString(getString(R.string.wbx_sdk_agree)));

                for (int i = 0; i < agreementList.size(); i++) {
                    AgreementBean bean = agreementList.get(i);
                    String agreementName = bean.getTitle();
                    SpannableString agreementSpannableString = new SpannableString(agreementName);
                    agreementSpannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Each tap reads the current evoke, so the node reflects any
                            // agreements already confirmed.
                            BusinessNode businessNode = new BusinessNode(EvokeCode.AGREEMENT_CONFIRM, getWbxBundle().getEvoke());
                            AgreementResultBean agreementResultBean = getWbxBundle().getEvoke().getPlusBO().getAgreementResultBean();
                            if (agreementResultBean != null
                                && agreementResultBean.getAgreementList() != null
                                && !agreementResultBean.getAgreementList().isEmpty()) {
                                val agreementList = agreementResultBean.getAgreementList();
                                // Prefers the bundle's current copy of this agreement, found by
                                // equals, so the page gets its latest state; it falls back to the
                                // bean captured when the text was built.
                                int i = agreementList.indexOf(bean);
                                if (i > -1) {
                                    val agreement = agreementList.get(i);
                                    Navigation.goAgreementPage(SetupPwdActivity.this, getWbxBundle().getOriginEvokeCode(),
                                        businessNode, 1231, new Intent().putExtra("KEY_BEAN", agreement));
                                    return;
                                }
                            }

                            Navigation.goAgreementPage(SetupPwdActivity.this, getWbxBundle().getOriginEvokeCode(),
                                businessNode, 1231, new Intent().putExtra("KEY_BEAN", bean));
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Removes the underline and shadow; the text colour comes from the
                            // ForegroundColorSpan added next.
                            ds.setUnderlineText(false);
                            ds.clearShadowLayer();
                        }
                    }, 0, agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                        R.color.wbx_sdk_agreement_color)), 0, agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(agreementSpannableString);

                    if (i < agreementList.size() - 1) {
                        builder.append(new SpannableString("、"));
                    }
                }

                // LinkMovementMethod is needed for the ClickableSpans to receive taps.
                mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight stops a tapped title from flashing a selection colour.
                mAgreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
                mAgreementTv.setText(builder);
            }
        });
    }
}
