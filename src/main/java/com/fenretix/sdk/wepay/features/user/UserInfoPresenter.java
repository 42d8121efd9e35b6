/*
 * Fetches the wallet owner's real-name record on request and passes it to the screen, turning the
 * loading state on before the request and off once it succeeds.
 */
package com.fenretix.sdk.wepay.features.user;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;

/** The wallet owner's real-name record from the wallet server. */
public class UserInfoPresenter extends AbstractWbxPresenter<UserInfoApi> implements UserInfoPresenterApi {
    private boolean alreadyFetchUserInfo;

    @Override
    public boolean isAlreadyFetchUserInfo() {
        return alreadyFetchUserInfo;
    }

    @Override
    public void onHttpFetchUserInfo() {
        UserInfoApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().queryUserInfo(view.getWbxBundle().getEvoke(), info -> {
            // Set only on success; a failed request goes to the failure handler and leaves this
            // false.
            alreadyFetchUserInfo = true;
            view.getWbxFailureHandler().handlerLoading(false);
            view.onRefreshUserInfo(info);
        }, view.getWbxFailureHandler()::handleFailure);
    }
}
