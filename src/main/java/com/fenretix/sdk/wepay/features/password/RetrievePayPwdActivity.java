/*
 * Collects an identification number to start recovering the payment password. A text watcher keeps
 * the submit button enabled only while the field has text, and it forwards each change to the
 * presenter, which keeps the number for its request. Pressing submit asks the presenter to run its
 * HTTP identity check, but only when the support bar allows business access. The watcher and the
 * restricted click listener are attached in onResume and removed in onPause. Back removes this
 * screen's business from the controller's queue and moves on to the next business.
 */
package com.fenretix.sdk.wepay.features.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatNumberByIdentificationNumber;
import com.fenretix.utils.extentions.ViewX;

@ScanField
@InjectPresenter(RetrievePayPwdPresenter.class)
public class RetrievePayPwdActivity extends WbxBizBaseAppCompatActivity implements AbstractWbxMixinDelegateViewApi, ViewX.OnClickRestrictedListener {

    private ClearEditTextView mIdentificationNumberEdit;
    private Button mSubmitBtn;

    @InjectPresenterFiled
    private RetrievePayPwdPresenterApi mRetrievePayPwdPresenterApi;

    /**
     * The button state is refreshed before the text is handed to the presenter, so both follow
     * every edit.
     */
    private final TextWatcherAdapter mIdentificationNumberEditWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mRetrievePayPwdPresenterApi.setIdentificationNumber(s);
        }
    };

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_find_password;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The controller calls removeLeftLinkedQueueWithBusiness with this screen's evoke code and
        // then advances with nextBusiness. It does not use prevBusiness.
        getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode()).nextBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        // The support bar can block the action, and then the click does nothing.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        mRetrievePayPwdPresenterApi.onHttpAuthID();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mIdentificationNumberEdit = findViewById(R.id.webox_edit_find_password);
        mSubmitBtn = findViewById(R.id.webox_btn_verify);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_retrieve_payment_password);
        // setFilters replaces any filters set in the layout, so the identification-number
        // formatter becomes the only one.
        mIdentificationNumberEdit.setFilters(new InputFilter[]{ new FormatNumberByIdentificationNumber(mIdentificationNumberEdit)});
        // This sets the starting button state, because the watcher only reacts to later edits.
        checkSubmitBtnEnableState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The click listener and the text watcher are active only between onResume and onPause.
        ViewX.setOnClickRestrictedListener(null, mSubmitBtn);
        mIdentificationNumberEdit.removeTextChangedListener(mIdentificationNumberEditWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mSubmitBtn);
        mIdentificationNumberEdit.addTextChangedListener(mIdentificationNumberEditWatcher);
    }

    private void checkSubmitBtnEnableState() {
        // The button is enabled only while the field is non-empty, and TextUtils.isEmpty counts a
        // null text as empty.
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, !TextUtils.isEmpty(mIdentificationNumberEdit.getText()));
    }
}
