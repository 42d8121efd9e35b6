package com.fenretix.sdk.wepay.features.user;

import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The real-name screen as its presenter drives it. */
public interface UserInfoApi extends AbstractWbxMixinDelegateViewApi {
    void onRefreshUserInfo(UserInfoResultBean userInfoResultBean);
}
