/*
 * Collects both faces of an ID card before upload. Tapping a panel opens the source page with take
 * flag 1 for the portrait face or 2 for the national emblem face, and that flag comes back as the
 * request code in onActivityResult, which stores the returned image path and OCR bean in the
 * presenter. The presenter shows images through onDisplayOcrBitmap, and the submit button is
 * enabled only once both image views hold a drawable. Paths and beans survive recreation through
 * the saved-state methods, and click handling is attached only between onResume and onPause.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.staruct.Size;

@ScanField
@InjectPresenter(value = OcrIdCardUploadPresenter.class)
public class OcrIdCardUploadActivity extends WbxBizBaseAppCompatActivity implements OcrIdCardUploadApi, ViewX.OnClickRestrictedListener {

    /**
     * Public view references, all looked up in onInitView.
     */
    public ImageView mNationalEmblemImg;
    public ImageView mPortraitImg;
    public Button mSubmitBtn;
    public RelativeLayout mPortraitFaceRl;
    public RelativeLayout mNationalEmblemRl;

    @InjectPresenterFiled
    private OcrIdCardUploadPresenterApi mOcrIdCardUploadPresenterApi;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_upload_id_card;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are the take flags passed in onClickRestricted; a missing path
        // extra becomes the empty string.
        if (requestCode == 1 && resultCode == RESULT_OK) { // 人像面
            mOcrIdCardUploadPresenterApi.setPortraitImageFilePath(ObjectX.safeRun(data, bean -> bean.getStringExtra("PORTRAIT_FACE_ID_CARD_IMAGE_PATH"), StringX.empty()));
            mOcrIdCardUploadPresenterApi.setPortraitOcrResultBean(ObjectX.safeRun(data, bean -> (OcrResultBean) bean.getParcelableExtra("KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD")));
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 国徽面
            mOcrIdCardUploadPresenterApi.setNationalEmblemImageFilePath(ObjectX.safeRun(data, bean -> bean.getStringExtra("NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH"), StringX.empty()));
            mOcrIdCardUploadPresenterApi.setNationalEmblemOcrResultBean(ObjectX.safeRun(data, bean -> (OcrResultBean) bean.getParcelableExtra("KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD")));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from an auto certificate check reports success, back from an authentication item
        // reports a cancel failure, and both then dispose the business controller.
        if (getWbxBundle().getOriginEvokeCode() == EvokeCode.AUTO_CHECK_CER) {
            getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
        } else if (getWbxBundle().isAuthItem()) { // 认证项
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
        } else { // 其他选项
            // Any other case moves on to the next business and returns without disposing the
            // controller.
            getWbxController().nextBusiness();
            return;
        }
        getWbxController().disposeBusinessController();
    }

    @Override
    public void onClickRestricted(View view) {
        // Clicks are ignored entirely while the support bar disallows business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) return;
        // The initial 1 is always overwritten or the method returns; views other than the three
        // handled leave without navigating.
        int takeFlag = 1;
        if (view == mPortraitFaceRl) {
            takeFlag = 1;
        } else if (view == mNationalEmblemRl) {
            takeFlag = 2;
        } else if (view == mSubmitBtn) {
            // Submit starts the upload itself and does not open any page.
            mOcrIdCardUploadPresenterApi.onHttpOcrIdCardUpload();
            return;
        } else {
            return;
        }

        // The flag becomes the request code that onActivityResult switches on.
        Navigation.goORCSourcePageForResult(OcrIdCardUploadActivity.this, takeFlag);
    }

    @Override
    public void onDisplayOcrBitmap(Bitmap bitmapData, int takeFlag) {
        if (takeFlag == 1) { // 人像面
            mPortraitImg.setImageBitmap(bitmapData);
        } else if (takeFlag == 2) { // 国徽面
            mNationalEmblemImg.setImageBitmap(bitmapData);
        }
        // Every displayed image re-evaluates the submit state, so the button enables as soon as
        // the second face appears.
        checkEnableSubmit();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mPortraitFaceRl = findViewById(R.id.portraitFaceRl);
        mNationalEmblemRl = findViewById(R.id.nationalEmblemRl);

        mPortraitImg = findViewById(R.id.upload_id_card_portrait_img);
        mNationalEmblemImg = findViewById(R.id.upload_id_card_national_emblem_img);
        mSubmitBtn = findViewById(R.id.upload_id_card_submit);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_ocr_id_card_upload);

        Size screenSize = AndroidX.getScreenSize(this);
        int marginX = (int) AndroidX.dp2px(this, 10.0F);
        // Panel height is 0.618 of the width left after both side margins; for example a 1080 px
        // screen with a 30 px margin gives (1080 - 60) * 0.618 = 630.36, truncated to 630.
        int height = (int) ((screenSize.getWidth() - (marginX << 1)) * 0.618f);
        setOcrLayoutParams(mPortraitFaceRl, marginX, height);
        setOcrLayoutParams(mNationalEmblemRl, marginX, height);

        checkEnableSubmit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed while paused and attached again in onResume, so taps reach
        // onClickRestricted only while the page is in the foreground.
        ViewX.setOnClickRestrictedListener(null, mPortraitFaceRl, mNationalEmblemRl, mSubmitBtn);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored after super; a missing path key falls back to the empty string, matching
        // onActivityResult.
        mOcrIdCardUploadPresenterApi.setPortraitImageFilePath(ObjectX.safeRun(savedInstanceState, bundle -> bundle.getString("PORTRAIT_FACE_ID_CARD_IMAGE_PATH"), StringX.empty()));
        mOcrIdCardUploadPresenterApi.setPortraitOcrResultBean(ObjectX.safeRun(savedInstanceState, bundle -> (OcrResultBean) bundle.getParcelable("KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD")));

        mOcrIdCardUploadPresenterApi.setNationalEmblemImageFilePath(ObjectX.safeRun(savedInstanceState, bundle -> bundle.getString("NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH"), StringX.empty()));
        mOcrIdCardUploadPresenterApi.setNationalEmblemOcrResultBean(ObjectX.safeRun(savedInstanceState, bundle -> (OcrResultBean) bundle.getParcelable("KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD")));
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mPortraitFaceRl, mNationalEmblemRl, mSubmitBtn);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both faces are saved so that onRestoreInstanceState can hand them back to the presenter
        // after recreation.
        outState.putString("PORTRAIT_FACE_ID_CARD_IMAGE_PATH", mOcrIdCardUploadPresenterApi.getPortraitImageFilePath());
        outState.putParcelable("KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD", mOcrIdCardUploadPresenterApi.getPortraitOcrResultBean());

        outState.putString("NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH", mOcrIdCardUploadPresenterApi.getNationalEmblemImageFilePath());
        outState.putParcelable("KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD", mOcrIdCardUploadPresenterApi.getNationalEmblemOcrResultBean());
        super.onSaveInstanceState(outState);
    }

    private void checkEnableSubmit() {
        // The decision rests on the image views, not the presenter, so both faces must actually
        // have been displayed.
        boolean enable = mPortraitImg.getDrawable() != null && mNationalEmblemImg.getDrawable() != null;
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, enable);
    }

    private void setOcrLayoutParams(View view, int marginX, int reSetH) {
        // The cast assumes the parent gives the panel margin-capable layout params; other params
        // would throw here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.height = reSetH;
        layoutParams.setMarginStart(marginX);
        layoutParams.setMarginEnd(marginX);
        view.setLayoutParams(layoutParams);
    }
}
