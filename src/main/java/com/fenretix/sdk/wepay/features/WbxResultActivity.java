/*
 * Shows the success screen at the end of a business step, using the evoke's cash-counter result
 * label or a default hint. The finish button's listener exists only while the screen is resumed,
 * and tapping it runs the same back handling as the system back key. That handling finishes the
 * screen, drops the current business from the controller's queue (plus the password check when the
 * flow began as ACCESS_SAFETY) and then starts the next business.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.utils.extentions.ViewX;

/**
 * @description: 达到成功状态界面
 */

@ScanField
public class WbxResultActivity extends WbxBizBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {

    private TextView mResultTv;
    private Button mSubmitBtn;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_result;
    }

    @Override
    public void onBackPressed() {
        // The ternary yields the object returned by removeLeftLinkedQueueWithBusiness, so
        // nextBusiness runs on whichever chain was taken. An ACCESS_SAFETY origin removes both the
        // current evoke code and CHECK_PASSWORD; any other origin removes only the current one.
        super.onBackPressed();
        (getWbxBundle().getOriginEvokeCode() == EvokeCode.ACCESS_SAFETY ?
                getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode())
                        .removeLeftLinkedQueueWithBusiness(EvokeCode.CHECK_PASSWORD)
                : getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode()))
                .nextBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        // Tapping the finish button ends the screen exactly as back does.
        onBackPressed();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mResultTv = findViewById(R.id.content);
        mSubmitBtn = findViewById(R.id.finish);
    }

    @Override
    public void onInitViewData(@Nullable Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        String successTxt = getWbxBundle().getEvoke().getCashCounterResultLabel();
        // A null or empty label falls back to the default success hint.
        mResultTv.setText(TextUtils.isEmpty(successTxt) ? getString(R.string.wbx_sdk_successful_operation_hint) : successTxt);
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached on pause and reattached in onResume, so taps register only while the screen is
        // in front.
        ViewX.setOnClickRestrictedListener(null, mSubmitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mSubmitBtn);
    }
}
