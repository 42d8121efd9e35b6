package com.fenretix.sdk.wepay.features.auth;

import android.graphics.Bitmap;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The face verification screen as its presenter drives it. */
public interface AuthPersonPortraitApi extends AbstractWbxMixinDelegateViewApi {
    void onSuccessAuthWithCallback();

    void setPhotoImage(Bitmap bitmap);

    void setStateHint(String hint);
}
