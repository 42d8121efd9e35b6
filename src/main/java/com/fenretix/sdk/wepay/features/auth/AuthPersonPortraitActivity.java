/*
 * Runs the face-capture identity step of the auth flow. A click on the submit button, taken only
 * while the support bar allows business access, sets a "checking" hint and asks PermissionSettings
 * about the camera and storage permissions. The camera launch, WbxSilentLivenessActivity for a
 * result, is passed along as the blocker. A successful result hands the image path to the injected
 * presenter. Through the view interface, setPhotoImage then shows the bitmap and starts the HTTP
 * authentication, and onSuccessAuthWithCallback reports SUCCESS and closes the flow. The click
 * listener is attached in onResume and removed in onPause, so clicks only count while the screen
 * is in the foreground.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.StringRes;

import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.sensetime.SensetimeUtils;
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.WbxCircleImageView;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;

import java.util.Arrays;

@ScanField
@InjectPresenter(AuthPersonPortraitPresenter.class)
public class AuthPersonPortraitActivity extends WbxBizBaseAppCompatActivity implements AuthPersonPortraitApi, ViewX.OnClickRestrictedListener {

    /**
     * Request code that links the liveness launch in onClickRestricted to its handling in
     * onActivityResult.
     */
    private static final int START_PADDING_SENSETIME_REQUEST_CODE = 11101;
    private static final int SWITCH_NEXT_LAYOUT_SENSETIME_RESULT = 332211;
    public ViewSwitcher mViewSwitcher;
    public TextView mErrorTv;
    public WbxCircleImageView mPhotoImg;
    public TextView mStateTv;
    public TextView mSubmitBtn;

    /**
     * Filled through the injection annotation; the image path and the authentication request both
     * go through it.
     */
    @InjectPresenterFiled
    private AuthPersonPortraitPresenterApi mAuthPersonPortraitPresenterApi;


    /**
     * The camera launch rides in the blocker, so when it starts depends on how PermissionSettings
     * handles this permission check.
     */
    private void checkPermission(Blocker blocker) {
        PermissionSettings.INSTANCE.checkPermission(
                this,
                Arrays.asList(
                        Permission.CAMERA,
                        Permission.storage()
                ),
                blocker
        );
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_auth_portrait_face;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switcher always moves forward when a result arrives. Any other result steps it back
        // below, so only a successful capture leaves the next layout showing.
        mViewSwitcher.showNext();
        // Success needs all three of matching request code, RESULT_OK and a non-null intent; a
        // RESULT_OK with null data falls to the last branch and steps back with no error text.
        if(START_PADDING_SENSETIME_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            String imagePath = data.getStringExtra("IMAGE_PATH");
            mAuthPersonPortraitPresenterApi.setPortraitImageFile(imagePath);
        } else if(START_PADDING_SENSETIME_REQUEST_CODE == requestCode && Activity.RESULT_OK != resultCode){
            mViewSwitcher.showPrevious();
            // The result code is mapped to a string resource, where 0 means no message; for a code
            // that maps to 0, errorTv is hidden and its text cleared.
            @StringRes int messageNumber = SensetimeUtils.resultCodeToStringRes(resultCode);
            ViewX.visibleOrInvisible(mErrorTv, 0 != messageNumber);
            mErrorTv.setText(0 != messageNumber ? getString(messageNumber): "");
        } else {
            mViewSwitcher.showPrevious();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Entered as an auth item or evoked directly as AUTH_PERSON, going back abandons the whole
        // flow: FAIL is reported with the cancel text and the controller disposed; otherwise only
        // the previous business step is restored.
        if (getWbxBundle().isAuthItem() || getWbxBundle().getOriginEvokeCode() == EvokeCode.AUTH_PERSON) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
            return;
        }
        getWbxController().prevBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        if(!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        // The hint is set before the permission check, so "checking" shows while the check and
        // capture run.
        setStateHint(getString(R.string.wbx_sdk_txt_checking));
        checkPermission(() -> startActivityForResult(new Intent(AuthPersonPortraitActivity.this, WbxSilentLivenessActivity.class), START_PADDING_SENSETIME_REQUEST_CODE));
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mViewSwitcher = findViewById(R.id.viewSwitcher);
        mErrorTv = findViewById(R.id.errorTv);
        mPhotoImg = findViewById(R.id.photoImg);
        mStateTv = findViewById(R.id.stateTv);
        mSubmitBtn = findViewById(R.id.submitBtn);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_person_auth);
        // The submit button starts enabled, since this step needs no typed input.
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mSubmitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mSubmitBtn);
    }

    @Override
    public void onSuccessAuthWithCallback() {
        getWbxBizActivityDelegate().onCallback(Status.SUCCESS, null);
        getWbxController().disposeBusinessController();
        finish();
    }

    @Override
    public void setPhotoImage(Bitmap bitmap) {
        mPhotoImg.setImageBitmap(bitmap);
        // Each bitmap shown also sends the authentication request, so every call triggers one
        // request.
        mAuthPersonPortraitPresenterApi.onHttpAuthPerson();
    }

    @Override
    public void setStateHint(String hint) {
        mStateTv.setText(hint);
    }
}
