/*
 * Shows the user's identity profile and lets the user start the ID-photo upload step. onInitView
 * binds the text views and onInitViewData sets the title. onResume asks the injected presenter for
 * user data, but only if it has not fetched it yet, and enables clicks on the photo row, which
 * onPause disables again. The presenter hands results back through onRefreshUserInfo. The back
 * action removes the USER_INFO business from the controller before moving on.
 */
package com.fenretix.sdk.wepay.features.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.ViewX;

/**
 * Implements UserInfoApi so the presenter can push fetched data into onRefreshUserInfo, and the
 * restricted-click listener serves the photo row.
 */
@ScanField
@InjectPresenter(UserInfoPresenter.class)
public class UserInfoActivity extends WbxBizBaseAppCompatActivity implements UserInfoApi, ViewX.OnClickRestrictedListener {


    /**
     * Filled by presenter injection, and must be set before onResume or onNewIntent, since both
     * call it without a null check.
     */
    @InjectPresenterFiled
    private UserInfoPresenterApi mUserInfoPresenterApi;
    /**
     * These views stay null until onInitView binds them, so onRefreshUserInfo must not run before
     * that.
     */
    public TextView mUserNameTv;
    public TextView mUserNationalityTv;
    public TextView mUserPapersTypeTv;
    public TextView mUserIdCardNameTv;
    public TextView mUserIdCardPhotoTv;
    public TextView mUserIdCardPeriodOfValidity;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_user_info;
    }

    @Override
    public void onBackPressed() {
        // Super runs first, then USER_INFO is removed from the controller so that nextBusiness
        // continues with whatever business follows it.
        super.onBackPressed();
        this.getWbxController()
                .removeBusiness(EvokeCode.USER_INFO)
                .nextBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        // While the support bar disallows business access, the tap is ignored and nothing is
        // pushed.
        if (!this.getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        // Pushes the ID-photo business with this screen's evoke data, then nextBusiness starts it.
        this.getWbxController()
                .pushBusiness(EvokeCode.AUTH_IDCARD_PIC, this.getWbxBundle().getEvoke())
                .nextBusiness();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mUserNameTv = (TextView) this.findViewById(R.id.webox_tv_user_info_name);
        mUserNationalityTv = (TextView) this.findViewById(R.id.webox_tv_user_info_nationality);
        mUserPapersTypeTv = (TextView) this.findViewById(R.id.webox_tv_user_info_papers_type);
        mUserIdCardNameTv = (TextView) this.findViewById(R.id.webox_tv_user_info_id_card_name);
        mUserIdCardPhotoTv = (TextView) this.findViewById(R.id.webox_tv_user_info_id_card_photo);
        mUserIdCardPeriodOfValidity = (TextView) this.findViewById(R.id.webox_tv_user_info_id_card_period_of_validity);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        this.getWbxSupportBar()
                .getLabelTextView()
                .setText(R.string.wbx_sdk_title_realname_certification_center);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onResume, a newly delivered intent refetches whether or not data was already
        // loaded.
        mUserInfoPresenterApi.onHttpFetchUserInfo();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaching on pause stops the photo row from reacting while the screen is in the
        // background; onResume reattaches it.
        ViewX.setOnClickRestrictedListener(null, mUserIdCardPhotoTv);
    }

    @Override
    public void onRefreshUserInfo(UserInfoResultBean userInfoResultBean) {
        mUserNameTv.setText(userInfoResultBean.getNameDesc());
        mUserNationalityTv.setText(userInfoResultBean.getNationality());
        mUserPapersTypeTv.setText(userInfoResultBean.getIdCardType());
        mUserIdCardNameTv.setText(userInfoResultBean.getIdCardNoDesc());
        // Three cases on the photo status: the first literal is shown as is in black, the second
        // as is in FF504D, and anything else (null included) gets a fixed prompt in 888888. The
        // validity line always takes the same colour as the photo row.
        if ("已上传".equals(userInfoResultBean.getIdCardPicStatus())) {
            mUserIdCardPhotoTv.setText(userInfoResultBean.getIdCardPicStatus());
            mUserIdCardPhotoTv.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_black));
            mUserIdCardPeriodOfValidity.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_black));
        } else if ("已过期".equals(userInfoResultBean.getIdCardPicStatus())) {
            mUserIdCardPhotoTv.setText(userInfoResultBean.getIdCardPicStatus());
            mUserIdCardPhotoTv.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_color_FF504D));
            mUserIdCardPeriodOfValidity.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_color_FF504D));
        } else {
            mUserIdCardPhotoTv.setText("上传身份证照片");
            mUserIdCardPhotoTv.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_color_888888));
            mUserIdCardPeriodOfValidity.setTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_color_888888));
        }

        // A null or empty validity shows a placeholder instead of a blank line.
        if (TextUtils.isEmpty(userInfoResultBean.getIdCardValidity())) {
            mUserIdCardPeriodOfValidity.setText("待完善");

        } else {
            mUserIdCardPeriodOfValidity.setText(userInfoResultBean.getIdCardValidity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's flag keeps repeated resumes from refetching.
        if (!mUserInfoPresenterApi.isAlreadyFetchUserInfo()) {
            mUserInfoPresenterApi.onHttpFetchUserInfo();
        }
        ViewX.setOnClickRestrictedListener(this, mUserIdCardPhotoTv);
    }
}
