/*
 * Final page of the ID card upload: it shows an always-enabled complete button whose tap finishes
 * the page, and finishing, by that tap or by back, hands control to the next business in
 * onDestroy. The listener is attached only while the page is resumed.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.utils.extentions.ViewX;

public class OcrIdCardUploadResultActivity extends WbxBizBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {

    private Button mSubmitBtn;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_upload_id_card_result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static void goOcrIdCardUploadResultPage(Context context) {
        context.startActivity(new Intent(context, OcrIdCardUploadResultActivity.class));
    }

    @Override
    public void onDestroy() {
        // Closing this page, by the button or by back, advances to the next business; it does so
        // before super.onDestroy disposes the delegates, and not when the page is only recreated.
        if (isFinishing()) {
            getWbxController().nextBusiness();
        }
        super.onDestroy();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mSubmitBtn = findViewById(R.id.upload_id_card_result_complete);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_ocr_id_card_upload_result);
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached in onResume and removed in onPause, so a paused page ignores taps.
        ViewX.setOnClickRestrictedListener(this, mSubmitBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mSubmitBtn);
    }

    @Override
    public void onClickRestricted(View view) {
        // Any view reaching here simply finishes the page; onDestroy then sees isFinishing and
        // advances the business.
        finish();
    }
}
